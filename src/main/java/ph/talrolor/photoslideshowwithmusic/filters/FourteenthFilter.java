/*
 * Darkens toward purple: rows sum to 0.8 for red, 0.6 for green and 1.4 for blue, so white becomes
 * 0.8, 0.6, 1.
 */
package ph.talrolor.photoslideshowwithmusic.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;

/** Purple night. */
public class FourteenthFilter extends GPUImageColorMatrixFilter {
    public FourteenthFilter(Context context) {
        super(1.0f, new float[]{
                0.5f, 0.1f, 0.2f, 0f,
                0.1f, 0.4f, 0.1f, 0f,
                0.3f, 0.2f, 0.9f, 0f,
                0f, 0f, 0f, 1f});
    }
}
