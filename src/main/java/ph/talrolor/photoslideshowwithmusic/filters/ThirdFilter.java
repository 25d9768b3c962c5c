/*
 * Warms the image by scaling red by 1.15 and blue by 0.8.
 */
package ph.talrolor.photoslideshowwithmusic.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;

/** Warm: more red, less blue. */
public class ThirdFilter extends GPUImageColorMatrixFilter {
    public ThirdFilter(Context context) {
        // Green is untouched, so mid grey 0.5 becomes 0.575, 0.5, 0.4.
        super(1.0f, new float[]{
                1.15f, 0f, 0f, 0f,
                0f, 1.0f, 0f, 0f,
                0f, 0f, 0.8f, 0f,
                0f, 0f, 0f, 1f});
    }
}
