package com.prilatra.ads;

import androidx.palette.graphics.Palette;

/**
 * Converts palette swatches into plain colour values for callers.
 */
public final class PaletteHelper {

    public interface PaletteCallback {

        void onPalette(SwatchInfo vibrant, SwatchInfo vibrantLight, SwatchInfo muted, SwatchInfo mutedLight);

    }

    public static final class SwatchInfo {
        public final int rgb;
        public final int titleTextColor;

        public SwatchInfo(Palette.Swatch swatch) {
            // A null swatch falls back to a fixed opaque green with white title text.
            if (swatch != null) {
                rgb = swatch.getRgb();
                titleTextColor = swatch.getTitleTextColor();
            } else {
                rgb = 0xff44db5e;
                titleTextColor = 0xffffffff;
            }
        }
    }

}
