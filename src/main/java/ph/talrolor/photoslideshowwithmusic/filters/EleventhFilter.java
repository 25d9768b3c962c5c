/*
 * Saturation filter: each row sums to 1, so greys pass unchanged while differences from grey are
 * stretched.
 */
package ph.talrolor.photoslideshowwithmusic.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;

/** High saturation (1.6). */
public class EleventhFilter extends GPUImageColorMatrixFilter {
    public EleventhFilter(Context context) {
        // For example, 0.6, 0.4, 0.4 becomes 0.684, 0.364, 0.364.
        super(1.0f, new float[]{
                1.42f, -0.354f, -0.066f, 0f,
                -0.18f, 1.246f, -0.066f, 0f,
                -0.18f, -0.354f, 1.534f, 0f,
                0f, 0f, 0f, 1f});
    }
}
