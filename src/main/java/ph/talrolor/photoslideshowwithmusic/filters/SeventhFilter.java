/*
 * Scales red by 1.4 and green and blue by 0.9 through a GPUImage colour matrix.
 */
package ph.talrolor.photoslideshowwithmusic.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;

/** Red boost. */
public class SeventhFilter extends GPUImageColorMatrixFilter {
    public SeventhFilter(Context context) {
        // Mid grey 0.5 becomes 0.7, 0.45, 0.45.
        super(1.0f, new float[]{
                1.4f, 0f, 0f, 0f,
                0f, 0.9f, 0f, 0f,
                0f, 0f, 0.9f, 0f,
                0f, 0f, 0f, 1f});
    }
}
