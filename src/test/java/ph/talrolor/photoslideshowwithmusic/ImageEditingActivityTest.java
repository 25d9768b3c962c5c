/*
 * Tests the photo editor, opened as the app opens it. open writes one w x h JPEG to the temp
 * folder as the only pick and builds the arrange screen. It waits for its grid row, clicks edit
 * and builds ImageEditingActivity from the for-result intent, then waits for the edit frame and
 * filter adapter. Helpers build single- and multi-finger touch events, drags through a midpoint
 * and taps on bars. They also draw views into bitmaps so a pixel can be compared with a tolerance.
 * The tests cover fit, move, zoom and turn, filters, adjustments, drawing, text stickers, save and
 * back.
 */
package ph.talrolor.photoslideshowwithmusic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import ph.talrolor.photoslideshowwithmusic.customview.StickerView;
import ph.talrolor.photoslideshowwithmusic.model.SelectedImage;
import ph.talrolor.photoslideshowwithmusic.utils.AppUtils;
import ph.talrolor.photoslideshowwithmusic.utils.FileUtils;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ph.talrolor.photoslideshowwithmusic.TestSupport.near;

/** Editing a photo, opened from the arrange screen's edit button. */
@RunWith(RobolectricTestRunner.class)
public class ImageEditingActivityTest {
    private static final int PHOTO = Color.rgb(200, 60, 40);
    /**
     * Kept so the save test can hand the editor's result back to the same arrange screen.
     */
    private ArrangeImageScreen arrange;
    /**
     * The file both screens work on; the tests read it back to check what save or back left on
     * disk.
     */
    private File photo;

    /** Opens the editor on a w x h photo copy from the arrange screen. */
    private ImageEditingActivity open(int w, int h) throws Exception {
        AppUtils.selectedImages.clear();
        photo = TestSupport.writeImage(new File(FileUtils.tempFolderPath), "0_a.jpg", PHOTO, w, h);
        AppUtils.selectedImages.add(new SelectedImage(photo.getPath()));
        arrange = Robolectric.buildActivity(ArrangeImageScreen.class).setup().get();
        RecyclerView grid = arrange.findViewById(R.id.dynamic_rview);
        TestSupport.waitFor(() -> {
            TestSupport.layout(arrange);
            return grid.getChildCount() > 0;
        });
        grid.getChildAt(0).findViewById(R.id.imgedit).performClick();
        Intent intent = shadowOf(arrange).getNextStartedActivityForResult().intent;
        ImageEditingActivity e = Robolectric.buildActivity(ImageEditingActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> e.editFrame != null && e.filterAdapter != null);
        TestSupport.layout(e);
        return e;
    }

    /** One touch event with a finger at each (x, y) pair. */
    private static void touch(View v, int action, float... xy) {
        // Pointer ids run 0 to n-1; for example, four values give two fingers, 0 and 1.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].setAxisValue(MotionEvent.AXIS_X, xy[2 * i]);
            at[i].setAxisValue(MotionEvent.AXIS_Y, xy[2 * i + 1]);
        }
        // Both timestamps are 0; precision is 1 in x and y, and every other field is 0.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static void drag(View v, float x0, float y0, float x1, float y1) {
        touch(v, ACTION_DOWN, x0, y0);
        // The midpoint move makes the gesture travel before it reaches the end point.
        touch(v, ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(v, ACTION_MOVE, x1, y1);
        touch(v, ACTION_UP, x1, y1);
    }

    private static void slide(View bar, float at) {
        // A press and release at the same point, at that fraction of the bar's width and its
        // vertical middle; for a 320-wide bar, 0.3 is x 96.
        drag(bar, bar.getWidth() * at, bar.getHeight() / 2, bar.getWidth() * at, bar.getHeight() / 2);
    }

    private static Bitmap shot(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    private static void see(int colour, View v, int x, int y) {
        // JPEG and scaling shift colours a little, so TestSupport.near is used with tolerance 12.
        assertTrue(near(colour, shot(v).getPixel(x, y), 12));
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        TestSupport.layout(a);
    }

    @Test
    public void photoFitsAndFingersMoveZoomAndTurnItWithGrid() throws Exception {
        ImageEditingActivity e = open(400, 200);
        View f = e.editFrame;
        // 400x200 fits as 320x160, centred in the 320 square.
        see(Color.BLACK, f, 160, 70);
        see(PHOTO, f, 2, 85);
        see(PHOTO, f, 317, 235);
        see(Color.BLACK, f, 160, 250);

        touch(f, ACTION_DOWN, 100, 100);
        // A grid line near a third of the width (x 106) appears while a finger is down and
        // vanishes on release.
        assertTrue(Color.alpha(shot(e.gridLineView).getPixel(106, 50)) > 0);
        touch(f, ACTION_MOVE, 100, 160);
        touch(f, ACTION_UP, 100, 160);
        assertEquals(0, Color.alpha(shot(e.gridLineView).getPixel(106, 50)));
        // The 60-pixel drag down moves the photo band from 80-240 to 140-300.
        see(Color.BLACK, f, 160, 130);
        see(PHOTO, f, 160, 295);

        touch(f, ACTION_DOWN, 100, 220);
        // A second finger goes down at pointer index 1, shifted into the action's index bits.
        touch(f, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 220, 220, 220);
        // The fingers spread from 120 to 240 pixels apart, which doubles the fit scale 0.8 to 1.6.
        touch(f, ACTION_MOVE, 40, 220, 280, 220);
        float[] m = new float[9];
        e.imageView.getImageMatrix().getValues(m);
        assertEquals(1.6f, m[Matrix.MSCALE_X], 0.01f);
        // A quarter turn of the fingers turns the photo.
        touch(f, ACTION_MOVE, 160, 100, 160, 340);
        e.imageView.getImageMatrix().getValues(m);
        assertEquals(0f, m[Matrix.MSCALE_X], 0.01f);
        assertEquals(1.6f, Math.abs(m[Matrix.MSKEW_X]), 0.01f);
    }

    private static void openFilters(ImageEditingActivity e) throws Exception {
        click(e, R.id.btnaddfilter);
        TestSupport.waitFor(() -> {
            TestSupport.layout(e);
            return e.filterRecyclerView.getChildCount() > 1;
        });
    }

    @Test
    public void filterListShowsEachLookAndPickingOneAppliesIt() throws Exception {
        ImageEditingActivity e = open(200, 200);
        int c = shot(e.editFrame).getPixel(160, 160);
        openFilters(e);
        // The list holds 14 filters; row 0 should render grey and row 1 sepia.
        assertEquals(14, e.filterRecyclerView.getAdapter().getItemCount());
        // Each row shows its filter on the 96x96 fthumb picture: grey, then sepia.
        int g = shot(e.filterRecyclerView.getChildAt(0).findViewById(R.id.imgFilter)).getPixel(32, 32);
        int p = shot(e.filterRecyclerView.getChildAt(1).findViewById(R.id.imgFilter)).getPixel(32, 32);
        // Grey means equal red, green and blue at full alpha.
        assertTrue(Color.alpha(g) == 255 && Color.red(g) == Color.green(g) && Color.green(g) == Color.blue(g));
        assertTrue(Color.red(p) > Color.green(p) && Color.green(p) > Color.blue(p));

        e.filterRecyclerView.getChildAt(1).performClick();
        float r = Color.red(c), gr = Color.green(c), b = Color.blue(c);
        // Applies the sepia matrix to the unfiltered centre pixel; for a pixel of about (200, 60,
        // 40) it gives about (132, 117, 91).
        int sepia = Color.rgb((int) (.393f * r + .769f * gr + .189f * b),
                (int) (.349f * r + .686f * gr + .168f * b), (int) (.272f * r + .534f * gr + .131f * b));
        see(sepia, e.editFrame, 160, 160);
        // Back closes the filter panel but keeps the chosen filter.
        e.onBackPressed();
        assertEquals(View.GONE, e.filterPanel.getVisibility());
        see(sepia, e.editFrame, 160, 160);
    }

    @Test
    public void adjustmentsAreLiveCheckKeepsBackRestores() throws Exception {
        ImageEditingActivity e = open(200, 200);
        int c = shot(e.editFrame).getPixel(160, 160);
        // Full brightness adds 100 to each channel, and red is capped at 255: (200, 60, 40)
        // becomes (255, 160, 140).
        int bright = Color.rgb(Math.min(255, Color.red(c) + 100), Color.green(c) + 100, Color.blue(c) + 100);
        click(e, R.id.btnAdjustment);
        click(e, R.id.btnBrightness);
        slide(e.adjustmentSeekBar, 1);
        see(bright, e.editFrame, 160, 160);
        click(e, R.id.btnSaveEdit);
        assertEquals(View.GONE, e.adjustmentPanel.getVisibility());
        see(bright, e.editFrame, 160, 160);

        click(e, R.id.btnAdjustment);
        click(e, R.id.btnBrightness);
        slide(e.adjustmentSeekBar, 0);
        // While the bar moves, the frame shows the new value live; close then drops it and the
        // saved value returns.
        see(c, e.editFrame, 160, 160);
        click(e, R.id.btnCloseEdit);
        see(bright, e.editFrame, 160, 160);
        // The dropped value stays dropped (contrast 1..19 is neutral).
        click(e, R.id.btnAdjustment);
        click(e, R.id.btnContrast);
        slide(e.adjustmentSeekBar, 0.1f);
        assertTrue(e.adjustmentSeekBar.getProgress() > 0 && e.adjustmentSeekBar.getProgress() < 20);
        see(bright, e.editFrame, 160, 160);
    }

    @Test
    public void reopenedAdjustDrivesTheLabelledAdjustmentOnItsOwnRange() throws Exception {
        ImageEditingActivity e = open(200, 200);
        click(e, R.id.btnAdjustment);
        click(e, R.id.btnSaturation);
        slide(e.adjustmentSeekBar, 0.3f);
        int kept = e.adjustmentSeekBar.getProgress();
        click(e, R.id.btnSaveEdit);
        click(e, R.id.btnAdjustment);
        assertEquals("Saturation", e.adjustmentLabel.getText().toString());
        // Saturation runs on a 0 to 512 scale, and the bar returns to the kept value rather than a
        // default.
        assertEquals(512, e.adjustmentSeekBar.getMax());
        assertEquals(kept, e.adjustmentSeekBar.getProgress());
    }

    @Test
    public void drawingInPickedColourEraserCheckAndBack() throws Exception {
        ImageEditingActivity e = open(200, 200);
        View f = e.editFrame;
        click(e, R.id.btnDraw);
        click(e, R.id.lldrawcolorbtn);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Swatch 8 of the 12 hues is 240 degrees, blue.
        ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(8).performClick();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        slide(e.strokeSeekBar, 0.3f);
        // At 0.3 of the bar the stroke width lands between 20 and 40 pixels.
        int width = e.strokeSeekBar.getProgress();
        assertTrue(width > 20 && width < 40);

        drag(f, 40, 100, 280, 100);
        // Two pixels inside the line's lower edge are blue, and three beyond it are photo.
        see(Color.BLUE, f, 60, 100 + width / 2 - 2);
        see(PHOTO, f, 60, 100 + width / 2 + 3);
        click(e, R.id.btnErase);
        // The vertical erase crosses the blue line at x 160, so that spot shows the photo again.
        drag(f, 160, 40, 160, 160);
        see(PHOTO, f, 160, 100);
        click(e, R.id.btnSaveEdit);

        click(e, R.id.btnDraw);
        click(e, R.id.btnColor);
        drag(f, 40, 220, 280, 220);
        see(Color.BLUE, f, 60, 220);
        // Close drops only this session's line at y 220; the saved line at y 100 and its erased
        // gap stay.
        click(e, R.id.btnCloseEdit);
        see(PHOTO, f, 60, 220);
        see(Color.BLUE, f, 60, 100);
        see(PHOTO, f, 160, 100);
    }

    /** The box of a sticker's drawn pixels (with its handles while in edit), then its count of blue ones. */
    private static int[] box(View sticker) {
        Bitmap b = shot(sticker);
        // The fields are min x, min y, max x, max y and blue count. The scan reads 320x320 pixels,
        // so the sticker view must be at least that large; when nothing is drawn, the starting
        // values come back.
        int[] r = {320, 320, -1, -1, 0};
        for (int i = 0; i < 320 * 320; i++) {
            int x = i % 320, y = i / 320, c = b.getPixel(x, y);
            if (Color.alpha(c) > 0) {
                r = new int[]{Math.min(r[0], x), Math.min(r[1], y), Math.max(r[2], x), Math.max(r[3], y),
                        r[4] + (near(Color.BLUE, c, 40) ? 1 : 0)};
            }
        }
        return r;
    }

    private static void lay(Dialog d) {
        // The dialog's window gets an exact 320x320 size, so the font list has rows to click and
        // the colour bar has a width to slide on.
        int spec = View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY);
        d.getWindow().getDecorView().measure(spec, spec);
        d.getWindow().getDecorView().layout(0, 0, 320, 320);
    }

    /** Types the text, picks the font row and the colour at that place of the bar, saves. */
    private static StickerView addText(ImageEditingActivity e, String text, int font, float colourAt) {
        click(e, R.id.btnAddText);
        Dialog d = e.textDialog;
        lay(d);
        e.stickerEditText.setText(text);
        ((RecyclerView) d.findViewById(R.id.rcfont)).getChildAt(font).performClick();
        d.findViewById(R.id.btnChangeTextColor).performClick();
        lay(d);
        slide(d.findViewById(R.id.colorText), colourAt);
        // The frame holds the photo, the grid, the drawing and then the stickers.
        int count = e.editFrame.getChildCount();
        d.findViewById(R.id.btnSaveText).performClick();
        assertFalse(d.isShowing());
        TestSupport.layout(e);
        // The new sticker is the child at the old count, appended after the photo, grid and
        // drawing; when no child is added, null comes back.
        return e.editFrame.getChildCount() > count ? (StickerView) e.editFrame.getChildAt(count) : null;
    }

    @Test
    public void textStickerInFontAndColourMovesScalesTopsDeletes() throws Exception {
        ImageEditingActivity e = open(200, 200);
        ViewGroup f = e.editFrame;
        // Font row 1 with the colour at 5/8 of the bar, which the assertions below expect to be
        // blue.
        StickerView first = addText(e, "Hi", 1, 5 / 8f);
        assertEquals(Typeface.createFromAsset(e.getAssets(), e.fontPaths.get(1)), e.typeface);
        assertEquals(Color.BLUE, e.textColor);
        int[] b = box(first);
        assertTrue(b[4] > 20);
        int x = (b[0] + b[2]) / 2, y = (b[1] + b[3]) / 2;
        drag(f, x, y, x + 30, y + 20);
        int[] moved = box(first);
        // A 30 x 20 drag from the centre shifts the box exactly that far, with the same count of
        // blue pixels.
        assertArrayEquals(new int[]{b[0] + 30, b[1] + 20, b[2] + 30, b[3] + 20, b[4]}, moved);
        // The bottom-right handle scales.
        drag(f, moved[2] - 13, moved[3] - 13, moved[2] + 27, moved[3] + 3);
        int[] scaled = box(first);
        assertTrue(scaled[2] - scaled[0] > moved[2] - moved[0] + 30);

        // The second sticker becomes child 4, after the photo, grid, drawing and the first
        // sticker.
        assertEquals(addText(e, "Yo", 0, 0), f.getChildAt(4));
        // A press-and-release on the first sticker brings it back to the top, index 4.
        drag(f, scaled[0] + 20, (scaled[1] + scaled[3]) / 2, scaled[0] + 20, (scaled[1] + scaled[3]) / 2);
        assertEquals(first, f.getChildAt(4));
        // The top-left handle deletes.
        drag(f, scaled[0] + 13, scaled[1] + 13, scaled[0] + 13, scaled[1] + 13);
        assertEquals(-1, f.indexOfChild(first));
        assertEquals(4, f.getChildCount());
        // Saving empty text adds no sticker.
        assertNull(addText(e, "", 0, 0));
    }

    @Test
    public void saveWritesEditedSquareAndGridShowsIt() throws Exception {
        ImageEditingActivity e = open(300, 200);
        openFilters(e);
        // Filter row 0 is the grey one, so the saved photo should come out grey.
        e.filterRecyclerView.getChildAt(0).performClick();
        e.onBackPressed();
        click(e, R.id.btnDraw);
        drag(e.editFrame, 40, 160, 280, 160);
        click(e, R.id.btnSaveEdit);
        click(e, R.id.btnSave);
        TestSupport.waitFor(e::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());

        Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
        // The saved file is the 320x320 edit square, whatever the photo's own size.
        assertEquals(320, saved.getWidth());
        assertEquals(320, saved.getHeight());
        int grey = saved.getPixel(160, 100);
        assertEquals(Color.red(grey), Color.blue(grey), 6);
        assertFalse(near(PHOTO, grey, 40));
        assertTrue(near(Color.RED, saved.getPixel(160, 160), 30));
        // The scale 320 / 300 makes the 300x200 photo about 213 high, with 53 black rows above, so
        // row 20 is black; row 160 lies on the red stroke.
        assertTrue(near(Color.BLACK, saved.getPixel(160, 20), 10));

        shadowOf(arrange).receiveResult(new Intent(arrange, ImageEditingActivity.class), Activity.RESULT_OK, null);
        RecyclerView grid = arrange.findViewById(R.id.dynamic_rview);
        TestSupport.waitFor(() -> {
            TestSupport.layout(arrange);
            Bitmap cell = shot(grid.getChildAt(0).findViewById(R.id.thumbnail));
            // Row h/4 sits above the stroke across the middle, so the thumbnail should show the
            // grey photo.
            return near(grey, cell.getPixel(cell.getWidth() / 2, cell.getHeight() / 4), 10);
        });
    }

    @Test
    public void backLeavesThePhotoUnchanged() throws Exception {
        ImageEditingActivity e = open(200, 200);
        byte[] before = Files.readAllBytes(photo.toPath());
        click(e, R.id.btnDraw);
        drag(e.editFrame, 40, 160, 280, 160);
        click(e, R.id.btnSaveEdit);
        click(e, R.id.btnBack);
        assertTrue(e.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(e).getResultCode());
        // Back after drawing writes nothing, so the file bytes are unchanged.
        assertArrayEquals(before, Files.readAllBytes(photo.toPath()));
    }
}
