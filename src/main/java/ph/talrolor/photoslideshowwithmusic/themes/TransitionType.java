package ph.talrolor.photoslideshowwithmusic.themes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * The change from one photo to the next. Each constant draws one step of it; both bitmaps are
 * squares of the canvas size and progress runs from just above 0 to 1.
 */
public enum TransitionType {
    /** Cross-fade with a white flash peaking half-way. */
    Shine {
        @Override
        public void draw(Canvas canvas, Bitmap from, Bitmap to, float progress) {
            Fade.draw(canvas, from, to, progress);
            canvas.drawColor(Color.argb((int) (230 * (1 - Math.abs(2 * progress - 1))), 255, 255, 255));
        }
    },
    Fade {
        @Override
        public void draw(Canvas canvas, Bitmap from, Bitmap to, float progress) {
            canvas.drawBitmap(from, 0, 0, null);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setAlpha((int) (255 * progress));
            canvas.drawBitmap(to, 0, 0, paint);
        }
    },
    /** to slides in from the right, pushing from out to the left. */
    SlideLeft {
        @Override
        public void draw(Canvas canvas, Bitmap from, Bitmap to, float progress) {
            float offset = canvas.getWidth() * progress;
            canvas.drawBitmap(from, -offset, 0, null);
            canvas.drawBitmap(to, canvas.getWidth() - offset, 0, null);
        }
    },
    /** to grows from the centre over from. */
    Zoom {
        @Override
        public void draw(Canvas canvas, Bitmap from, Bitmap to, float progress) {
            float half = canvas.getWidth() / 2f, r = half * progress;
            canvas.drawBitmap(from, 0, 0, null);
            canvas.drawBitmap(to, null, new RectF(half - r, half - r, half + r, half + r),
                    new Paint(Paint.FILTER_BITMAP_FLAG));
        }
    },
    /** to is revealed from left to right. */
    Wipe {
        @Override
        public void draw(Canvas canvas, Bitmap from, Bitmap to, float progress) {
            canvas.drawBitmap(from, 0, 0, null);
            canvas.save();
            canvas.clipRect(0, 0, canvas.getWidth() * progress, canvas.getHeight());
            canvas.drawBitmap(to, 0, 0, null);
            canvas.restore();
        }
    };

    public abstract void draw(Canvas canvas, Bitmap from, Bitmap to, float progress);
}
