/*
 * Draws a rule-of-thirds grid of semi-transparent white 2 px lines over the view, only while
 * visible.
 */
package ph.talrolor.photoslideshowwithmusic.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Rule-of-thirds grid (two vertical and two horizontal lines), drawn only while visible.
 */
public class GridLineView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean gridVisible;

    public GridLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint.setColor(0x99FFFFFF);
        this.paint.setStrokeWidth(2.0F);
    }

    public void setGridVisible(boolean visible) {
        this.gridVisible = visible;
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!this.gridVisible) {
            return;
        }
        float w = this.getWidth();
        float h = this.getHeight();
        for (int i = 1; i < 3; i++) {
            // The lines sit at one and two thirds; for example, a width of 900 puts the vertical
            // lines at x = 300 and x = 600.
            canvas.drawLine(w * i / 3, 0, w * i / 3, h, this.paint);
            canvas.drawLine(0, h * i / 3, w, h * i / 3, this.paint);
        }
    }
}
