/*
 * Cools the image by scaling red by 0.8 and blue by 1.2.
 */
package ph.talrolor.photoslideshowwithmusic.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;

/** Cool: less red, more blue. */
public class FourthFilter extends GPUImageColorMatrixFilter {
    public FourthFilter(Context context) {
        // Green is untouched, so mid grey 0.5 becomes 0.4, 0.5, 0.6.
        super(1.0f, new float[]{
                0.8f, 0f, 0f, 0f,
                0f, 1.0f, 0f, 0f,
                0f, 0f, 1.2f, 0f,
                0f, 0f, 0f, 1f});
    }
}
