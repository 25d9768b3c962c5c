/*
 * Output red reads input blue and output blue reads input red, so pure red becomes pure blue;
 * green and alpha pass.
 */
package ph.talrolor.photoslideshowwithmusic.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;

/** Channel swap: red and blue exchanged. */
public class SixthFilter extends GPUImageColorMatrixFilter {
    public SixthFilter(Context context) {
        super(1.0f, new float[]{
                0f, 0f, 1f, 0f,
                0f, 1f, 0f, 0f,
                1f, 0f, 0f, 0f,
                0f, 0f, 0f, 1f});
    }
}
