/*
 * Each row is half the identity plus half of grey weights 0.3, 0.59, 0.11, so pure red becomes
 * 0.65, 0.15, 0.15.
 */
package ph.talrolor.photoslideshowwithmusic.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;

/** Faded: half desaturated. */
public class TenthFilter extends GPUImageColorMatrixFilter {
    public TenthFilter(Context context) {
        super(1.0f, new float[]{
                0.65f, 0.295f, 0.055f, 0f,
                0.15f, 0.795f, 0.055f, 0f,
                0.15f, 0.295f, 0.555f, 0f,
                0f, 0f, 0f, 1f});
    }
}
