package ph.talrolor.photoslideshowwithmusic.model;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * One stroke of DrawView: its path and the paint it is drawn with. Colour 0 makes an eraser
 * stroke, which clears the layer (PorterDuff CLEAR).
 */
public class DrawPath {
    public final Path path = new Path();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DrawPath(int color, int strokeWidth) {
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStrokeWidth(strokeWidth);
        if (color == 0) {
            this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            this.paint.setColor(color);
        }
    }
}
