/* Stand-in for Facebook Audience Network (not the real SDK): the view that shows a native ad's media. */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A native ad's media area; a registered NativeAd fills it with a solid placeholder. */
public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
