// Stand-in for GPUImage 1.x (not served here; the host has no OpenGL): filters are colour matrices applied on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

/** A filter is a colour transform; the base one leaves colours unchanged. */
public class GPUImageFilter {
    private final ColorMatrix colorMatrix = new ColorMatrix();

    public GPUImageFilter() {
    }

    ColorMatrix getColorMatrix() {
        return colorMatrix;
    }
}
