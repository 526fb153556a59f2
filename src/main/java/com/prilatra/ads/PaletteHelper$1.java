package com.prilatra.ads;

import androidx.palette.graphics.Palette;

/**
 * Delivers the four swatches of a generated palette to one callback.
 */
public final class PaletteHelper$1 implements Palette.PaletteAsyncListener {
    public final PaletteHelper.PaletteCallback val$callback;

    public PaletteHelper$1(PaletteHelper.PaletteCallback paramPaletteCallback) {
        this.val$callback = paramPaletteCallback;
    }

    public final void onGenerated(Palette palette) {
        Palette.Swatch vibrantSwatch = palette.getVibrantSwatch();
        Palette.Swatch lightVibrantSwatch = palette.getLightVibrantSwatch();
        Palette.Swatch mutedSwatch = palette.getMutedSwatch();
        Palette.Swatch lightMutedSwatch = palette.getLightMutedSwatch();
        PaletteHelper.PaletteCallback paletteCallback = this.val$callback;
        PaletteHelper.SwatchInfo obj = null;
        // Each missing swatch is passed as null, not as the green default SwatchInfo provides.
        PaletteHelper.SwatchInfo swatchInfo = vibrantSwatch == null ? null : new PaletteHelper.SwatchInfo(vibrantSwatch);
        PaletteHelper.SwatchInfo swatchInfo2 = lightVibrantSwatch == null ? null : new PaletteHelper.SwatchInfo(lightVibrantSwatch);
        PaletteHelper.SwatchInfo swatchInfo3 = mutedSwatch == null ? null : new PaletteHelper.SwatchInfo(mutedSwatch);
        if (lightMutedSwatch != null) {
            obj = new PaletteHelper.SwatchInfo(lightMutedSwatch);
        }
        // Runs on whatever thread the palette library calls onGenerated.
        paletteCallback.onPalette(swatchInfo, swatchInfo2, swatchInfo3, obj);
    }
}
