/*
 * Finger-painting layer backed by a view-sized ARGB bitmap. Each touch sequence becomes a DrawPath
 * that is added to pathArr and painted into the bitmap as it grows; onDraw only copies the bitmap.
 * In state 1, a down starts a path with the current colour and the pen or eraser width. Moves add
 * quadratic segments through midpoints, and up ends the path. setPathArr replays a saved list and
 * getPathArr returns the live one.
 */
package ph.talrolor.photoslideshowwithmusic.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import ph.talrolor.photoslideshowwithmusic.model.DrawPath;

/**
 * Finger drawing layer. Strokes are painted into the view's own transparent bitmap, so the eraser
 * (colour 0) removes strokes only, never the photo below. State 0 is idle (touches pass through),
 * 1 draws.
 */
public class DrawView extends View {
    /**
     * Sized once at construction; it doesn't follow later size changes of the view.
     */
    private final Bitmap bitmap;
    private final Canvas bitmapCanvas;
    /**
     * Stroke history, in drawing order.
     */
    private ArrayList<DrawPath> pathArr = new ArrayList<>();
    private DrawPath currentPath;
    private int viewState;
    private int paintColor = Color.RED;
    /**
     * Default widths. setStroke changes the one that belongs to the current tool.
     */
    private int colorStroke = 10;
    private int eraserStroke = 30;
    private float lastX;
    private float lastY;

    public DrawView(Context context, int state, int width, int height) {
        super(context);
        this.viewState = state;
        this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        this.bitmapCanvas = new Canvas(this.bitmap);
    }

    /** Colour 0 selects the eraser. */
    public void setPaintColor(int color) {
        this.paintColor = color;
    }

    public void setViewState(int state) {
        this.viewState = state;
    }

    public int getColorStroke() {
        return this.colorStroke;
    }

    public int getEraserStroke() {
        return this.eraserStroke;
    }

    /** Sets the width of the current tool: the eraser when the colour is 0, else the pen. */
    public void setStroke(int width) {
        if (this.paintColor == 0) {
            this.eraserStroke = width;
        } else {
            this.colorStroke = width;
        }
    }

    public void clear() {
        // The bitmap and the list are reset together so they match, and any stroke in progress is
        // dropped.
        this.bitmap.eraseColor(Color.TRANSPARENT);
        this.pathArr = new ArrayList<>();
        this.currentPath = null;
        this.invalidate();
    }

    /** Replays the paths onto the layer and keeps a copy of the list as its own. */
    public void setPathArr(ArrayList<DrawPath> paths) {
        // The list is copied, but the DrawPath objects are shared with the caller. The paths are
        // drawn over what the bitmap already holds, so call clear first to replace the drawing.
        this.pathArr = new ArrayList<>(paths);
        for (DrawPath p : this.pathArr) {
            this.bitmapCanvas.drawPath(p.path, p.paint);
        }
        this.invalidate();
    }

    public ArrayList<DrawPath> getPathArr() {
        // Returns the live list, not a copy.
        return this.pathArr;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while idle lets touches reach the views below.
        if (this.viewState != 1) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The width is fixed when the stroke starts, so a later setStroke doesn't change a
                // stroke already in progress.
                this.currentPath = new DrawPath(this.paintColor, this.paintColor == 0 ? this.eraserStroke : this.colorStroke);
                this.currentPath.path.moveTo(x, y);
                // Drawing a line to the same point makes a tap without movement leave a dot.
                this.currentPath.path.lineTo(x, y);
                this.pathArr.add(this.currentPath);
                break;
            case MotionEvent.ACTION_MOVE:
                // The last point is the control point and the midpoint is the end. Example: last
                // (10,10) and now (20,0) give control (10,10) and end (15,5), which smooths the
                // curve.
                this.currentPath.path.quadTo(this.lastX, this.lastY, (x + this.lastX) / 2, (y + this.lastY) / 2);
                break;
            case MotionEvent.ACTION_UP:
                this.currentPath.path.lineTo(x, y);
                break;
            default:
                // Other actions, such as a second finger, are consumed but ignored.
                return true;
        }
        this.lastX = x;
        this.lastY = y;
        // The whole current path is painted again on each event. The bitmap is never cleared
        // between events, so earlier segments simply get painted over.
        this.bitmapCanvas.drawPath(this.currentPath.path, this.currentPath.paint);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // After up the path stays in pathArr; only the reference to the active stroke is
            // dropped.
            this.currentPath = null;
        }
        this.invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(this.bitmap, 0, 0, null);
    }
}
