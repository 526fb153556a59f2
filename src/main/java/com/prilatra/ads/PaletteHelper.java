/*
 * Turns a generated Palette into four colour summaries and hands them to a PaletteCallback.
 * PaletteAdapter is the listener for Palette's asynchronous generation. In onGenerated it reads
 * the vibrant, light vibrant, muted and light muted swatches and wraps each one that is present in
 * a SwatchInfo.
 */
package com.prilatra.ads;

import androidx.palette.graphics.Palette;

public final class PaletteHelper {

    public interface PaletteCallback {

        void onPalette(SwatchInfo vibrant, SwatchInfo vibrantLight, SwatchInfo muted, SwatchInfo mutedLight);

    }

    public static final class SwatchInfo {
        public final int rgb;
        public final int titleTextColor;

        /**
         * A null swatch gets fixed opaque fallback colours, but PaletteAdapter never calls this
         * with null and passes a null SwatchInfo for a missing swatch.
         */
        public SwatchInfo(Palette.Swatch swatch) {
            if (swatch != null) {
                rgb = swatch.getRgb();
                titleTextColor = swatch.getTitleTextColor();
            } else {
                rgb = 0xff44db5e;
                titleTextColor = 0xffffffff;
            }
        }
    }

    public static final class PaletteAdapter implements Palette.PaletteAsyncListener {
        public final PaletteHelper.PaletteCallback callback;

        public PaletteAdapter(PaletteHelper.PaletteCallback callback) {
            this.callback = callback;
        }

        public final void onGenerated(Palette palette) {
            Palette.Swatch vibrantSwatch = palette.getVibrantSwatch();
            Palette.Swatch lightVibrantSwatch = palette.getLightVibrantSwatch();
            Palette.Swatch mutedSwatch = palette.getMutedSwatch();
            Palette.Swatch lightMutedSwatch = palette.getLightMutedSwatch();
            PaletteHelper.SwatchInfo mutedLight = null;
            PaletteHelper.SwatchInfo vibrant = vibrantSwatch == null ? null : new PaletteHelper.SwatchInfo(vibrantSwatch);
            PaletteHelper.SwatchInfo vibrantLight = lightVibrantSwatch == null ? null : new PaletteHelper.SwatchInfo(lightVibrantSwatch);
            PaletteHelper.SwatchInfo muted = mutedSwatch == null ? null : new PaletteHelper.SwatchInfo(mutedSwatch);
            if (lightMutedSwatch != null) {
                mutedLight = new PaletteHelper.SwatchInfo(lightMutedSwatch);
            }
            // Each argument is null when the palette lacks that swatch, so the callback must
            // handle nulls.
            callback.onPalette(vibrant, vibrantLight, muted, mutedLight);
        }
    }

}
