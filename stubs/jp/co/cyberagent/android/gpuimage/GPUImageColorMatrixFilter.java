// Stand-in for GPUImage 1.x (not served here; the host has no OpenGL): filters are colour matrices applied on the CPU.
package jp.co.cyberagent.android.gpuimage;

/**
 * Applies a row-major 4x4 matrix M to (r, g, b, a) as out = M x in, mixed with the original as
 * intensity * out + (1 - intensity) * in.
 */
public class GPUImageColorMatrixFilter extends GPUImageFilter {
    public GPUImageColorMatrixFilter(float intensity, float[] colorMatrix) {
        float[] m = new float[20];
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                m[row * 5 + col] = intensity * colorMatrix[row * 4 + col] + (row == col ? 1 - intensity : 0);
            }
        }
        getColorMatrix().set(m);
    }
}
