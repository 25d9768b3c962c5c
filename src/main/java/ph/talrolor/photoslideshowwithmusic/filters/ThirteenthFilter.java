/*
 * Computes grey L = 0.3 red + 0.59 green + 0.11 blue and outputs 1.1 L, 0.6 L and L, so white
 * becomes 1, 0.6, 1.
 */
package ph.talrolor.photoslideshowwithmusic.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;

/** Magenta tone. */
public class ThirteenthFilter extends GPUImageColorMatrixFilter {
    public ThirteenthFilter(Context context) {
        super(1.0f, new float[]{
                0.33f, 0.649f, 0.121f, 0f,
                0.18f, 0.354f, 0.066f, 0f,
                0.3f, 0.59f, 0.11f, 0f,
                0f, 0f, 0f, 1f});
    }
}
