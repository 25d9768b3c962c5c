/*
 * Sepia matrix whose rows sum to 1.351, 1.203 and 0.937, so mid grey 0.5 becomes about 0.676,
 * 0.602, 0.469.
 */
package ph.talrolor.photoslideshowwithmusic.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;

/** Sepia. */
public class SecondFilter extends GPUImageColorMatrixFilter {
    public SecondFilter(Context context) {
        super(1.0f, new float[]{
                0.393f, 0.769f, 0.189f, 0f,
                0.349f, 0.686f, 0.168f, 0f,
                0.272f, 0.534f, 0.131f, 0f,
                0f, 0f, 0f, 1f});
    }
}
