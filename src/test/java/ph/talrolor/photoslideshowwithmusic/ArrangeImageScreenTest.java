/*
 * Tests the arrange screen against the pick the picker leaves behind. Before each test, four
 * solid-colour 40x40 JPEGs are written to FileUtils.tempFolderPath, and AppUtils.selectedImages
 * and selectedImageIds are filled in that order. open builds the screen, waits for its adapter and
 * lays it out, and cell reads laid-out grid items by adapter position. The tests cover the grid's
 * order and drag reordering, delete down to empty, edit, next, and the first-visit guide.
 */
package ph.talrolor.photoslideshowwithmusic;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ph.talrolor.photoslideshowwithmusic.model.SelectedImage;
import ph.talrolor.photoslideshowwithmusic.utils.AppUtils;
import ph.talrolor.photoslideshowwithmusic.utils.FileUtils;
import quanomex.ImagesSelectorActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The arrange screen, given the pick as the picker leaves it (copies in the scratch folder). */
@RunWith(RobolectricTestRunner.class)
public class ArrangeImageScreenTest {
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
    /**
     * Keeps the SelectedImage objects in their original order; the screen gets its own copy, so
     * the expected orders can be built from this list.
     */
    private final List<SelectedImage> picked = new ArrayList<>();
    private ArrangeImageScreen screen;

    @Before
    public void pick() throws Exception {
        AppUtils.selectedImageIds.clear();
        for (int i = 0; i < COLORS.length; i++) {
            File f = TestSupport.writeImage(new File(FileUtils.tempFolderPath), i + ".jpg", COLORS[i], 40, 40);
            picked.add(new SelectedImage(f.getPath()));
            AppUtils.selectedImageIds.add("" + i);
        }
        // A new list rather than the picked one, so the screen's reordering and deletes never
        // change picked.
        AppUtils.selectedImages = new ArrayList<>(picked);
    }

    private void open() throws Exception {
        screen = Robolectric.buildActivity(ArrangeImageScreen.class).setup().get();
        // The screen sets its adapter asynchronously, so the test waits before touching cells.
        TestSupport.waitFor(() -> screen.adapter != null);
        TestSupport.layout(screen);
    }

    private View cell(int position) {
        return screen.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Every touch is followed by a layout, so cell positions reflect the drag as it goes.
        screen.recyclerView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        TestSupport.layout(screen);
    }

    @Test
    public void gridShowsThePhotosNumberedInPickOrderAndALongPressDragReorders() throws Exception {
        open();
        // Cells 0 and 2 share a row while cell 3 starts a new one, so the grid has three columns.
        assertEquals(cell(0).getTop(), cell(2).getTop());
        assertTrue(cell(3).getTop() > cell(0).getTop());
        for (int i = 0; i < 4; i++) {
            final int k = i;
            assertEquals(String.valueOf(i + 1), ((TextView) cell(i).findViewById(R.id.number)).getText().toString());
            TestSupport.waitFor(() -> {
                ImageView thumb = (ImageView) cell(k).findViewById(R.id.thumbnail);
                // The thumbnails load asynchronously and JPEG shifts colours, so each is polled
                // and compared with a tolerance of 40.
                return thumb.getDrawable() instanceof BitmapDrawable && TestSupport.near(COLORS[k],
                        ((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(5, 5), 40);
            });
        }

        // Long press photo 1, drag it two cells right.
        float x = cell(0).getLeft() + cell(0).getWidth() / 2f, y = cell(0).getTop() + cell(0).getHeight() / 2f;
        // The distance between two neighbouring cells' left edges, so two steps land on the third
        // column.
        int step = cell(1).getLeft() - cell(0).getLeft();
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Idling for a second with the finger down turns the press into a long press, which starts
        // the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(MotionEvent.ACTION_MOVE, x + 2, y);
        // The extra 5 pixels take the finger past the neighbour's centre, so each step swaps one
        // place.
        touch(MotionEvent.ACTION_MOVE, x + step + 5, y);
        touch(MotionEvent.ACTION_MOVE, x + 2 * step + 5, y);
        touch(MotionEvent.ACTION_UP, x + 2 * step + 5, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Photo 0 is dragged from position 0 to 2, so the others shift left: 1, 2, 0, 3.
        assertEquals(Arrays.asList(picked.get(1), picked.get(2), picked.get(0), picked.get(3)), AppUtils.selectedImages);
    }

    @Test
    public void deleteRemovesOneAndAfterTheLastTheAddPanelOpensThePicker() throws Exception {
        open();
        cell(1).findViewById(R.id.imgedelete).performClick();
        TestSupport.layout(screen);
        assertEquals(Arrays.asList(picked.get(0), picked.get(2), picked.get(3)), AppUtils.selectedImages);
        // The id list shrinks in step with the images, so index 1 ("1") is gone from both.
        assertEquals(Arrays.asList("0", "2", "3"), AppUtils.selectedImageIds);
        assertEquals(View.GONE, screen.addPhotoLayout.getVisibility());
        for (int i = 0; i < 3; i++) {
            // After each delete the next photo moves into position 0, so three clicks there empty
            // the grid.
            cell(0).findViewById(R.id.imgedelete).performClick();
            TestSupport.layout(screen);
        }
        assertTrue(AppUtils.selectedImages.isEmpty());
        assertEquals(View.VISIBLE, screen.addPhotoLayout.getVisibility());
        screen.addPhotoLayout.performClick();
        assertEquals(ImagesSelectorActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editOpensTheEditorOnThatPhoto() throws Exception {
        open();
        cell(2).findViewById(R.id.imgedit).performClick();
        // The edit button records the tapped position before it opens the editor for a result.
        assertEquals(2, AppUtils.selectedImagePosition);
        assertEquals(ImageEditingActivity.class.getName(),
                shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void nextOpensTheSlideMakerOnlyWithPhotos() throws Exception {
        open();
        screen.nextButton.performClick();
        assertEquals(SlideMakerActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // This reopens with an empty pick; getNextStartedActivity has already taken the first
        // start, so the null below covers only the second screen.
        AppUtils.selectedImages.clear();
        open();
        screen.nextButton.performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void handGuideShowsOnTheFirstVisitOnlyAndOkHidesIt() throws Exception {
        open();
        View guide = screen.findViewById(R.id.panel_import);
        assertEquals(View.VISIBLE, guide.getVisibility());
        screen.findViewById(R.id.ivBtnOk).performClick();
        assertEquals(View.GONE, guide.getVisibility());
        // The first visit counts itself in the default shared preferences under showcasecount.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(screen).getInt("showcasecount", 0));

        open();
        // Once the count is stored, the guide's view is no longer in the layout at all.
        assertNull(screen.findViewById(R.id.panel_import));
    }
}
