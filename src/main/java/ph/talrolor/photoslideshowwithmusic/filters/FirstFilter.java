/*
 * Every output channel gets the same sum 0.299 red + 0.587 green + 0.114 blue, so pure red becomes
 * grey 0.299.
 */
package ph.talrolor.photoslideshowwithmusic.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;

/** Grayscale. */
public class FirstFilter extends GPUImageColorMatrixFilter {
    public FirstFilter(Context context) {
        super(1.0f, new float[]{
                0.299f, 0.587f, 0.114f, 0f,
                0.299f, 0.587f, 0.114f, 0f,
                0.299f, 0.587f, 0.114f, 0f,
                0f, 0f, 0f, 1f});
    }
}
