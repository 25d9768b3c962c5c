/*
 * Mutes colour by mixing all three inputs into each channel; blue's row sums to 0.9, so white
 * becomes 1, 1, 0.9.
 */
package ph.talrolor.photoslideshowwithmusic.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;

/** Vintage: muted, yellowed. */
public class FifthFilter extends GPUImageColorMatrixFilter {
    public FifthFilter(Context context) {
        super(1.0f, new float[]{
                0.6f, 0.3f, 0.1f, 0f,
                0.2f, 0.7f, 0.1f, 0f,
                0.2f, 0.2f, 0.5f, 0f,
                0f, 0f, 0f, 1f});
    }
}
