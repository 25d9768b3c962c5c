/*
 * Renders slide show frames on IntentService's single worker thread. It takes a theme name from
 * the intent and fits each selected photo into a size-by-size black square. It writes 30 JPEGs per
 * photo; for each photo after the first, frames 0 to 9 blend from the previous photo through the
 * theme's transition. Every finished file's path is appended to the shared renderedFrames list,
 * and the count of that list is how a consumer can tell the work is complete.
 */
package ph.talrolor.photoslideshowwithmusic.Service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import ph.talrolor.photoslideshowwithmusic.ExApplication;
import ph.talrolor.photoslideshowwithmusic.themes.ThemeType;
import ph.talrolor.photoslideshowwithmusic.utils.AppUtils;
import ph.talrolor.photoslideshowwithmusic.utils.FileUtils;

/**
 * Renders the slide show frames of the theme in "selected_theme": 30 JPEG squares per selected
 * photo, the first 10 of each photo after the first being the theme's transition from the photo
 * before. Each path is appended to app.renderedFrames once written. Stops when
 * ExApplication.stopImageCreation is set or the saved theme changes.
 */
public class ImageCreatorService extends IntentService {

    public ImageCreatorService() {
        super("ImageCreatorService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ExApplication app = ExApplication.getInstance();
        // valueOf throws if the extra is missing or names no ThemeType constant.
        ThemeType theme = ThemeType.valueOf(intent.getStringExtra("selected_theme"));
        int size = AppUtils.getImageSize(this);
        File dir = FileUtils.getThemeDir(theme.name());
        // One reusable buffer that receives the transition frames. Frames without blending are
        // compressed straight from the fitted photo.
        Bitmap frame = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        // previous keeps the last photo for the next transition. Both bitmaps are released in
        // finally if the loop ends early.
        Bitmap previous = null, photo = null;
        try {
            for (int i = 0; i < AppUtils.selectedImages.size(); i++) {
                photo = loadFitted(AppUtils.selectedImages.get(i).path, size);
                for (int k = 0; k < 30; k++) {
                    // The cancel flag is checked before every frame, so a stop or a theme change
                    // ends the work within one frame. The return still runs finally, and frames
                    // already written stay in renderedFrames.
                    if (ExApplication.stopImageCreation || !app.getSavedTheme().equals(theme.name())) return;
                    Bitmap out = photo;
                    if (previous != null && k < 10) {
                        // Progress runs from (0+1)/10 = 0.1 at k = 0 to 1.0 at k = 9, so the last
                        // blended frame is fully the new photo. Transition i - 1 covers the step
                        // from photo i - 1 to photo i.
                        theme.getTransition(i - 1).draw(canvas, previous, photo, (k + 1) / 10f);
                        out = frame;
                    }
                    // Example: photo 2, frame 7 gives img_002_07.jpg. The zero padding keeps names
                    // in order up to 1000 photos.
                    File file = new File(String.format(Locale.US, "%s/img_%03d_%02d.jpg", dir.getAbsolutePath(), i, k));
                    FileOutputStream stream = new FileOutputStream(file);
                    out.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                    stream.close();
                    // The path is added only after the stream is closed, so every listed path
                    // names a complete file.
                    app.renderedFrames.add(file.getAbsolutePath());
                }
                // The old previous is released once photo i's transitions are done. photo becomes
                // previous and is nulled so finally doesn't release it a second time.
                if (previous != null) previous.recycle();
                previous = photo;
                photo = null;
            }
        } catch (IOException e) {
            // An IO failure ends rendering, leaving renderedFrames with fewer than 30 entries per
            // photo.
            Log.e("ImageCreatorService", "frame not written", e);
        } finally {
            frame.recycle();
            if (previous != null) previous.recycle();
            if (photo != null) photo.recycle();
        }
    }

    /**
     * Decodes the photo at about the frame size and draws it centred, whole, on black.
     */
    private static Bitmap loadFitted(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the dimensions into outWidth and outHeight and allocates no
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size while the halved long side still reaches size. Example: long
        // side 4000 and size 720 give 4000/2 = 2000 ≥ 720, so 2; 4000/4 = 1000 ≥ 720, so 4; 4000/8
        // = 500 < 720, so it stops. The image decodes at 1000 px, never smaller than size.
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap source = BitmapFactory.decodeFile(path, options);
        Bitmap fitted = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(fitted);
        canvas.drawColor(Color.BLACK);
        // The smaller ratio fits the whole image. Example: 1000×750 into 720 gives min(0.72, 0.96)
        // = 0.72, so the image is 720×540 with 90 px of black above and below.
        float scale = Math.min(size / (float) source.getWidth(), size / (float) source.getHeight());
        float w = source.getWidth() * scale, h = source.getHeight() * scale;
        canvas.drawBitmap(source, null, new RectF((size - w) / 2, (size - h) / 2, (size + w) / 2, (size + h) / 2),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        // The decoded source is released because only the fitted copy is returned.
        source.recycle();
        return fitted;
    }
}
