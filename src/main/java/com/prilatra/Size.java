/*
 * Wraps an ad size object: when adObject is an AdSize, each getter delegates to it; otherwise the
 * public width and height fields are returned unchanged, including from the pixel getters, which
 * ignore the context.
 */
package com.prilatra;

import android.content.Context;

import com.google.android.gms.ads.AdSize;

public class Size {
    public Object adObject;
    public int width;
    public int height;

    public Size(Object o) {
        this.adObject = o;
    }

    /**
     * Returns s from index i to its end; substring throws if i is negative or past the length.
     */
    public static String isS(String s, int i) {
        return s.substring(i);
    }

    public static String isS(String s, int i, int i1) {
        return s.substring(i, i1);
    }

    public int getHeight() {
        if (adObject instanceof AdSize) {
            return ((AdSize) adObject).getHeight();
        }
        return height;
    }

    public int getHeightInPixels(Context context) {
        if (adObject instanceof AdSize) {
            return ((AdSize) adObject).getHeightInPixels(context);
        }
        return height;
    }

    public int getWidth() {
        if (adObject instanceof AdSize) {
            return ((AdSize) adObject).getWidth();
        }
        return width;
    }

    public int getWidthInPixels(Context context) {
        if (adObject instanceof AdSize) {
            return ((AdSize) adObject).getWidthInPixels(context);
        }
        return width;
    }

}
