/*
 * Writes 31 real JPEGs to external storage, lists them as MediaStore image rows through the Media
 * provider, and opens the picker with the intent that HomeScreen's start button sends. setUp waits
 * until SelectionManager holds all 31 images before laying the window out. The tests cover listing
 * order and folders, the selection limit and its rewarded-video offer, copying to
 * FileUtils.tempFolderPath on Next, emptying .tempM, a caller's preselection and minimum size, and
 * Back. tap() scrolls and re-lays out before clicking, because RecyclerView binds view holders
 * only for visible rows. SelectionManager, FolderManager, AppUtils and SelectorConfig are static
 * state that the tests read directly.
 */
package quanomex;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.ads.reward.RewardItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import ph.talrolor.photoslideshowwithmusic.ArrangeImageScreen;
import ph.talrolor.photoslideshowwithmusic.HomeScreen;
import ph.talrolor.photoslideshowwithmusic.R;
import ph.talrolor.photoslideshowwithmusic.TestSupport;
import ph.talrolor.photoslideshowwithmusic.utils.AppUtils;
import ph.talrolor.photoslideshowwithmusic.utils.FileUtils;
import quanomex.model.FolderManager;
import quanomex.model.SelectionManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The picker lists MediaStore's images, selects up to its limit and hands over. */
@RunWith(RobolectricTestRunner.class)
public class ImagesSelectorTest {

    /** The host's MediaStore, recording the order and arguments asked for. */
    public static class Media extends TestSupport.MediaProvider {
        /**
         * Static, so a test can read what the picker's background query asked for after it has
         * run.
         */
        static String order;
        static String[] args;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            order = sortOrder;
            Media.args = args;
            // The parent ignores sort order and selection, so every row is returned in the order
            // it was put.
            return super.query(uri, projection, selection, args, sortOrder);
        }
    }

    private final List<File> files = new ArrayList<>();
    private ImagesSelectorActivity picker;
    private RecyclerView grid;

    /** 31 JPEGs (21 in DCIM/Camera, 10 in Pictures/Trip), answered newest first. */
    @Before
    public void setUp() throws Exception {
        // Granted up front so that the picker loads without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File root = Environment.getExternalStorageDirectory();
        Object[][] rows = new Object[31][];
        for (int i = 0; i < 31; i++) {
            // i % 3 == 2 holds for i = 2, 5, … 29, giving 10 files in Trip and 21 in Camera.
            File dir = new File(root, i % 3 == 2 ? "Pictures/Trip" : "DCIM/Camera");
            // The red channel of 8 * i (0 to 240) gives each file different bytes, which the copy
            // check relies on.
            File f = TestSupport.writeImage(dir, "img" + i + ".jpg", Color.rgb(8 * i, 100, 200), 16, 16);
            files.add(f);
            // date_added 1000 - i makes row 0 the newest, so the rows are already in the order the
            // picker requests.
            rows[i] = new Object[]{f.getPath(), f.getName(), 1000L - i, "image/jpeg", f.length(), (long) i};
        }
        // The Media subclass shares these static maps, so rows put through the parent are what it
        // answers.
        TestSupport.MediaProvider.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                "_data", "_display_name", "date_added", "mime_type", "_size", "_id"}, rows);
        Robolectric.setupContentProvider(Media.class, "media");

        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        home.findViewById(R.id.btnStart).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        // Opening with the start button's own intent keeps its extras as the app sets them.
        picker = Robolectric.buildActivity(ImagesSelectorActivity.class, open).setup().get();
        grid = (RecyclerView) picker.findViewById(R.id.image_recycerview);
        // Loading is asynchronous, and waitFor keeps idling the main looper until all 31 images
        // have arrived.
        TestSupport.waitFor(() -> SelectionManager.images.size() == 31);
        TestSupport.layout(picker);
    }

    private void tap(int position) {
        grid.scrollToPosition(position);
        TestSupport.layout(picker);
        // Throws if the position has no bound holder, hence the scroll and layout first.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private String count() {
        return ((TextView) picker.findViewById(R.id.selText)).getText().toString();
    }

    @Test
    public void listsNewestFirstInAllAndPerDirectoryFoldersAndThePopupSwitches() {
        assertEquals("date_added DESC", Media.order);
        assertEquals(files.get(0).getPath(), SelectionManager.images.get(0).path);
        // There are three folders: all images first, then Camera, then Trip.
        assertEquals(3, FolderManager.folders.size());
        assertEquals(31, FolderManager.folders.get(0).images.size());
        assertEquals("Camera", FolderManager.folders.get(1).name);
        assertTrue(grid.getChildCount() > 0);

        Button folderButton = (Button) picker.findViewById(R.id.selector_image_folder_button);
        folderButton.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView().findViewById(R.id.folder_list);
        // Position 2 is Trip; its newest image is file 2, the first Trip file made.
        list.performItemClick(null, 2, 2);
        assertFalse(popup.isShowing());
        assertEquals("Trip", folderButton.getText().toString());
        assertEquals(10, grid.getAdapter().getItemCount());
        assertEquals(files.get(2).getPath(), SelectionManager.images.get(0).path);

        folderButton.performClick();
        // Position 0 brings back the full list of 31.
        list.performItemClick(null, 0, 0);
        assertEquals(31, grid.getAdapter().getItemCount());
    }

    @Test
    public void tapsSelectAndUnselectUpToTheLimitWhereTheVideoOfferAppearsAndARewardAddsTen() {
        tap(0);
        tap(1);
        assertEquals("Selected (2)", count());
        // A second tap unselects, leaving only file 1.
        tap(0);
        assertEquals("Selected (1)", count());
        assertEquals(files.get(1).getPath(), AppUtils.selectedImages.get(0).path);
        // File 1 is already selected, so 29 more taps bring the count to 30.
        for (int i = 0; i < 30; i++) {
            if (i != 1) {
                tap(i);
            }
        }
        // The 31st tap is refused, the count stays at 30, and the offer dialog appears.
        tap(30);
        assertEquals("Selected (30)", count());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());

        ConnectivityManager cm = (ConnectivityManager) picker.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Without a network, OK only shows a toast, and the dialog stays registered under id 1.
        shadowOf(cm).setActiveNetworkInfo(null);
        offer.findViewById(R.id.btnOk).performClick();
        assertEquals("Connect Internet for Show Video", ShadowToast.getTextOfLatestToast());
        assertEquals(offer, shadowOf(picker).getDialogById(1));
        shadowOf(cm).setActiveNetworkInfo(online);
        // With the network back, OK removes dialog 1.
        offer.findViewById(R.id.btnOk).performClick();
        assertNull(shadowOf(picker).getDialogById(1));
        tap(0);
        // Dropping below the limit does not bring the offer back.
        assertEquals("Selected (29)", count());
        assertNull(shadowOf(picker).getDialogById(1));
        tap(0);
        // Reaching 30 again and tapping once more shows the offer again.
        tap(30);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // A reward of 10 raises the limit from 30 to 40, so the next tap is accepted.
        AppUtils.rewardedVideoAd.reward(new RewardItem("photos", 10));
        assertEquals(40, SelectorConfig.maxImageNumber);
        tap(30);
        assertEquals("Selected (31)", count());
    }

    @Test
    public void nextNeedsASelectionThenCopiesThePhotosAndOpensArrange() throws Exception {
        // Next with nothing selected only shows a toast and starts no activity.
        picker.findViewById(R.id.btnNext).performClick();
        assertEquals("Please select at least one or more images", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(picker).getNextStartedActivity());

        // Files are copied in tap order, so the first copy is file 3, not file 0.
        tap(3);
        tap(0);
        picker.findViewById(R.id.btnNext).performClick();
        // Copying runs off the main thread; the picker finishes once it is done.
        TestSupport.waitFor(() -> picker.isFinishing());
        assertEquals(ArrangeImageScreen.class.getName(),
                shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        String copy = AppUtils.selectedImages.get(0).path;
        assertEquals(new File(FileUtils.tempFolderPath).getPath(), new File(copy).getParent());
        // The copy must match the source file byte for byte.
        assertArrayEquals(Files.readAllBytes(files.get(3).toPath()), Files.readAllBytes(new File(copy).toPath()));
        assertTrue(AppUtils.selectedImages.get(1).path.startsWith(FileUtils.tempFolderPath));
    }

    @Test
    public void openingEmptiesTheFrameFolderAndLeavesItInPlace() throws Exception {
        // setUp's picker opened while .tempM, made at the app's start, existed; a deletion still
        // running would end within this wait.
        File tempM = new File(AppUtils.appDir, ".tempM");
        Thread.sleep(300);
        assertTrue(tempM.isDirectory());
        File stale = new File(tempM, "frame.png");
        Files.write(stale.toPath(), new byte[]{1});
        Robolectric.buildActivity(ImagesSelectorActivity.class).setup();
        // Opening another picker deletes the stale frame file in the background.
        TestSupport.waitFor(() -> !stale.exists());
        Thread.sleep(300);
        // After the deletion has had time to end, .tempM must still exist.
        assertTrue(tempM.isDirectory());
    }

    @Test
    public void aCallersPreselectionAndMinimumSizeAreKept() throws Exception {
        Intent open = new Intent(picker, ImagesSelectorActivity.class);
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(files.get(2).getPath());
        open.putStringArrayListExtra("selector_initial_selected_list", chosen);
        open.putExtra("selector_min_image_size", 500);
        try {
            picker = Robolectric.buildActivity(ImagesSelectorActivity.class, open).setup().get();
            TestSupport.waitFor(() -> SelectionManager.images.size() == 31);
            // The minimum size reaches the query as its first selection argument; the provider
            // ignores it, so all 31 rows still load.
            assertEquals("500", Media.args[0]);
            assertEquals("Selected (1)", count());
            assertEquals(chosen, SelectionManager.selectedPaths);
        } finally {
            // minImageSize is static, so it is reset even if an assertion fails, keeping other
            // tests at 0.
            SelectorConfig.minImageSize = 0;
        }
    }

    @Test
    public void backGoesHome() {
        picker.findViewById(R.id.selector_button_back).performClick();
        // The picker starts HomeScreen through the application, so the application's queue is
        // checked.
        assertEquals(HomeScreen.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
        assertTrue(picker.isFinishing());
    }
}
