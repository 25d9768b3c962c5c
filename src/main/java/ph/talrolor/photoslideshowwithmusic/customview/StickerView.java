/*
 * Shows one bitmap through a single Matrix and turns touches into edits of it. In edit mode, a
 * down on the top-left handle calls onDelete, and a down on the bottom-right handle starts a drag
 * that scales and rotates around the centre. A down inside the bitmap starts a move, calls onEdit
 * and onTop, and brings the view to the front. Other touches return false so views beneath can
 * take them. The listener must be set before a down hits a handle or the bitmap.
 */
package ph.talrolor.photoslideshowwithmusic.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bitmap sticker placed by one Matrix. In edit mode it shows a border, a delete handle at the
 * top-left corner and a scale/rotate handle at the bottom-right corner.
 */
public class StickerView extends View {
    /**
     * Drag modes. They are chosen on down and read on each move.
     */
    private static final int NONE = 0;
    private static final int MOVE = 1;
    private static final int SCALE = 2;
    private final Matrix matrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12 dp in pixels. A touch within 1.5 times this counts as a hit; at density 2 that is 24 px,
     * so a hit lies within 36 px.
     */
    private final float handleRadius;
    private Bitmap bitmap;
    /**
     * Stays false until a layout gives the view a size, so the first placement waits for it.
     */
    private boolean placed;
    private boolean inEdit;
    private int mode = NONE;
    private float lastX;
    private float lastY;
    /**
     * Distance and angle of the last touch from the sticker's centre, used for the
     * scale-and-rotate drag.
     */
    private float lastDistance;
    private float lastAngle;
    private OperationListener operationListener;

    public interface OperationListener {
        void onDelete();

        void onEdit(StickerView view);

        void onTop(StickerView view);
    }

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.handleRadius = 12 * context.getResources().getDisplayMetrics().density;
        this.linePaint.setColor(Color.WHITE);
        this.linePaint.setStyle(Paint.Style.STROKE);
        // Lines are one sixth of the handle radius wide.
        this.linePaint.setStrokeWidth(this.handleRadius / 6);
        this.linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // setScale in place() replaces the whole matrix, so each new bitmap is centred again and
        // earlier moves are lost.
        this.placed = false;
        this.place();
        this.invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        this.invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        this.operationListener = listener;
    }

    /** Centres the bitmap, scaled to fit half the view. Waits for the first layout. */
    private void place() {
        // The width is 0 before the first layout; onSizeChanged tries again.
        if (this.placed || this.bitmap == null || this.getWidth() == 0) {
            return;
        }
        // Example: a 1000×800 view and a 400×400 bitmap give min(500/400, 400/400) = 1.0, so the
        // bitmap sits at (300,200).
        float s = Math.min(this.getWidth() / 2.0F / this.bitmap.getWidth(), this.getHeight() / 2.0F / this.bitmap.getHeight());
        this.matrix.setScale(s, s);
        this.matrix.postTranslate((this.getWidth() - this.bitmap.getWidth() * s) / 2, (this.getHeight() - this.bitmap.getHeight() * s) / 2);
        this.placed = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Once placed is true, later size changes don't move the sticker.
        this.place();
    }

    /** Corners on screen: top-left, top-right, bottom-right, bottom-left, then the centre. */
    private float[] points() {
        float w = this.bitmap.getWidth();
        float h = this.bitmap.getHeight();
        // Ten floats as x,y pairs. Index 0-1 is top-left, 4-5 is bottom-right and 8-9 is the
        // centre.
        float[] p = {0, 0, w, 0, w, h, 0, h, w / 2, h / 2};
        this.matrix.mapPoints(p);
        return p;
    }

    private boolean near(float x, float y, float px, float py) {
        return Math.hypot(x - px, y - py) <= this.handleRadius * 1.5F;
    }

    private boolean inside(float x, float y) {
        Matrix inverse = new Matrix();
        // Mapping the touch back into bitmap coordinates lets the hit test follow rotation and
        // scale.
        this.matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= this.bitmap.getWidth() && p[1] <= this.bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        // Computed before this event is applied, so the drag works around the centre as it stood
        // at the previous event.
        float[] p = this.points();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Delete is tested first, so on a sticker small enough for the handles to overlap,
                // delete wins.
                if (this.inEdit && this.near(x, y, p[0], p[1])) {
                    this.mode = NONE;
                    // With mode NONE, later moves in this gesture do nothing.
                    this.operationListener.onDelete();
                } else if (this.inEdit && this.near(x, y, p[4], p[5])) {
                    this.mode = SCALE;
                    this.lastDistance = (float) Math.hypot(x - p[8], y - p[9]);
                    this.lastAngle = (float) Math.toDegrees(Math.atan2(y - p[9], x - p[8]));
                } else if (this.inside(x, y)) {
                    this.mode = MOVE;
                    this.operationListener.onEdit(this);
                    this.operationListener.onTop(this);
                    // bringToFront moves this sticker to the top of its siblings, so it draws over
                    // them.
                    this.bringToFront();
                } else {
                    // Returning false on down means the rest of this gesture isn't delivered to
                    // this view.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.mode == MOVE) {
                    // The delta from the previous event's point pans the sticker.
                    this.matrix.postTranslate(x - this.lastX, y - this.lastY);
                } else if (this.mode == SCALE) {
                    float distance = (float) Math.hypot(x - p[8], y - p[9]);
                    float angle = (float) Math.toDegrees(Math.atan2(y - p[9], x - p[8]));
                    // Example: the touch moves from 100 px to 150 px from the centre, so the scale
                    // is 1.5. A change of angle from 0° to 30° turns the sticker 30° clockwise on
                    // screen.
                    float s = distance / this.lastDistance;
                    this.matrix.postScale(s, s, p[8], p[9]);
                    // Both scale and rotation pivot on the centre, which stays fixed.
                    this.matrix.postRotate(angle - this.lastAngle, p[8], p[9]);
                    this.lastDistance = distance;
                    this.lastAngle = angle;
                }
                this.invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.mode = NONE;
                break;
        }
        // Stored on every event, including down, so the first move's delta starts from the down
        // point.
        this.lastX = x;
        this.lastY = y;
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.bitmap == null) {
            return;
        }
        canvas.drawBitmap(this.bitmap, this.matrix, this.bitmapPaint);
        if (!this.inEdit) {
            return;
        }
        float[] p = this.points();
        // i takes 0, 2, 4 and 6, joining each corner to the next; % 8 wraps bottom-left back to
        // top-left.
        for (int i = 0; i < 8; i += 2) {
            canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], this.linePaint);
        }
        float r = this.handleRadius;
        // Half the radius sets the arm length of both handle icons.
        float a = r / 2;
        // Delete handle: a red circle with an X.
        this.handlePaint.setColor(Color.RED);
        canvas.drawCircle(p[0], p[1], r, this.handlePaint);
        canvas.drawLine(p[0] - a, p[1] - a, p[0] + a, p[1] + a, this.linePaint);
        canvas.drawLine(p[0] - a, p[1] + a, p[0] + a, p[1] - a, this.linePaint);
        // Scale handle: a blue circle with a diagonal double arrow.
        this.handlePaint.setColor(Color.BLUE);
        canvas.drawCircle(p[4], p[5], r, this.handlePaint);
        canvas.drawLine(p[4] - a, p[5] - a, p[4] + a, p[5] + a, this.linePaint);
        // Each of these pairs draws an arrowhead at one end of the diagonal.
        canvas.drawLine(p[4] + a, p[5] + a, p[4], p[5] + a, this.linePaint);
        canvas.drawLine(p[4] + a, p[5] + a, p[4] + a, p[5], this.linePaint);
        canvas.drawLine(p[4] - a, p[5] - a, p[4], p[5] - a, this.linePaint);
        canvas.drawLine(p[4] - a, p[5] - a, p[4] - a, p[5], this.linePaint);
    }
}
