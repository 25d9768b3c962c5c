/*
 * Scales blue by 1.4 and red and green by 0.9 through a GPUImage colour matrix.
 */
package ph.talrolor.photoslideshowwithmusic.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;

/** Blue boost. */
public class NinthFilter extends GPUImageColorMatrixFilter {
    public NinthFilter(Context context) {
        // Mid grey 0.5 becomes 0.45, 0.45, 0.7.
        super(1.0f, new float[]{
                0.9f, 0f, 0f, 0f,
                0f, 0.9f, 0f, 0f,
                0f, 0f, 1.4f, 0f,
                0f, 0f, 0f, 1f});
    }
}
