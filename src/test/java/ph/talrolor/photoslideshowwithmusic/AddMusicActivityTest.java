/*
 * Robolectric tests of AddMusicActivity, opened the way the slide maker opens it. Before each
 * test, ffmpeg writes three real MP3 files. One goes in the app's music folder and two in external
 * Music, and these two are also served as rows of a fake "media" content provider. Each file's
 * duration is registered with the shadow player and the shadow metadata retriever. A single picked
 * picture lets the slide maker start. Its add-music click is captured as a for-result request, and
 * that request's intent builds the activity under test. The tests then check the row texts,
 * search, the player dialog, how an add returns its result, and unreadable tracks.
 */
package ph.talrolor.photoslideshowwithmusic;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ph.talrolor.photoslideshowwithmusic.model.SelectedImage;
import ph.talrolor.photoslideshowwithmusic.utils.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Picking music from the slide maker's add-music button. */
@RunWith(RobolectricTestRunner.class)
public class AddMusicActivityTest {

    /**
     * The expected rows as name plus duration in HH:MM:SS; for example, the 3-second beach track
     * reads 00:00:03.
     */
    private static final List<String> ALL = Arrays.asList("Ocean Waves.mp3 00:00:02",
            "Beach Party.mp3 00:00:03", "city lights.mp3 00:00:01");

    private SlideMakerActivity slideMaker;
    private ShadowActivity.IntentForResult request;
    private AddMusicActivity activity;
    private RecyclerView list;
    private File ocean;

    /** A real MP3 of a 440 Hz tone; its track info is registered as the host's media framework would read it. */
    private static File mp3(File dir, String name, int seconds) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        // Uses ffmpeg's lavfi sine source for the given seconds, so ffmpeg must be on the PATH.
        // Its output is sent to /dev/null and only the exit code is checked.
        Process p = new ProcessBuilder("ffmpeg", "-nostdin", "-y", "-loglevel", "error", "-f", "lavfi",
                "-i", "sine=frequency=440:duration=" + seconds, file.getPath())
                .redirectErrorStream(true).redirectOutput(new File("/dev/null")).start();
        assertEquals(0, p.waitFor());
        // The shadow player and retriever have no decoder, so the duration in milliseconds
        // (seconds * 1000) is registered under the file's path; without this, prepare and metadata
        // reads would find nothing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(seconds * 1000));
        return file;
    }

    @Before
    public void openFromSlideMaker() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This track goes under the app's files folder, not external Music, and is not in the
        // provider rows below, yet it is expected as the first row.
        ocean = mp3(new File(app.getFilesDir(), "music"), "Ocean Waves.mp3", 2);
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        File beach = mp3(dir, "Beach Party.mp3", 3);
        File city = mp3(dir, "city lights.mp3", 1);
        // Routes queries on the "media" authority, such as
        // MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, to the test provider. The rows given below
        // list only the two external tracks, with durations in milliseconds.
        Robolectric.setupContentProvider(TestSupport.MediaProvider.class, "media");
        TestSupport.MediaProvider.put(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "_display_name", "_data", "duration", "date_added"},
                new Object[]{7, "Beach Party.mp3", beach.getPath(), 3000, 200},
                new Object[]{3, "city lights.mp3", city.getPath(), 1000, 100});

        // The pick and music are shared static state, so they are reset here; otherwise an earlier
        // test's add would already fill selectedMusicName and selectedMusicPath.
        AppUtils.selectedImages.clear();
        AppUtils.selectedImages.add(new SelectedImage(TestSupport.writeImage(
                new File(Environment.getExternalStorageDirectory(), "DCIM"), "a.jpg", Color.RED, 64, 64).getPath()));
        AppUtils.selectedMusicName = null;
        AppUtils.selectedMusicPath = null;
        slideMaker = Robolectric.buildActivity(SlideMakerActivity.class).setup().get();
        slideMaker.findViewById(R.id.btnAddMusic).performClick();
        // The request is kept so its intent can open AddMusicActivity and so a result can later be
        // delivered back to the slide maker.
        request = shadowOf(slideMaker).getNextStartedActivityForResult();
        assertEquals(AddMusicActivity.class.getName(), request.intent.getComponent().getClassName());

        activity = Robolectric.buildActivity(AddMusicActivity.class, request.intent).setup().get();
        list = activity.findViewById(R.id.rcMusicList);
        // The list fills asynchronously, so the test polls until all three tracks show.
        TestSupport.waitFor(() -> rows().size() == 3);
    }

    /** Name and duration of each row on the screen. */
    private List<String> rows() {
        // Layout comes first so the RecyclerView has attached its rows; only rows that are laid
        // out are read.
        TestSupport.layout(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.txtMname)).getText() + " "
                    + ((TextView) row.findViewById(R.id.txtMdurattion)).getText());
        }
        return rows;
    }

    private View rowButton(int row, int id) {
        return list.getChildAt(row).findViewById(id);
    }

    /**
     * Reads a private field by reflection, for example the activity's MediaPlayer, which the tests
     * cannot reach otherwise.
     */
    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static void advance(int ms) {
        // Moves the paused main looper's clock forward by ms and runs every task due in that time,
        // such as the seek bar's progress updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void listsDownloadedAndMediaStoreTracksWithDurations() {
        assertEquals(ALL, rows());
        // Row 1 is the beach track, whose button reads ADD.
        assertEquals("ADD", ((TextView) rowButton(1, R.id.btnAMusic)).getText().toString());
    }

    @Test
    public void searchFiltersCaseInsensitivelyAndClearShowsAll() {
        EditText search = activity.findViewById(R.id.edtMname);
        search.setText("BEACH");
        assertEquals(Arrays.asList("Beach Party.mp3 00:00:03"), rows());

        activity.findViewById(R.id.btnClear).performClick();
        assertEquals("", search.getText().toString());
        assertEquals(ALL, rows());
    }

    @Test
    public void playerSeekBarFollowsAndSeeksPlaybackAndCloseStopsIt() throws Exception {
        // Row 1 is the 3-second beach track, so the bar's maximum is 3000.
        rowButton(1, R.id.btnMPlay).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        MediaPlayer player = (MediaPlayer) field(AddMusicActivity.class, activity, "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        SeekBar bar = dialog.findViewById(R.id.sldFMpPlayer);
        assertEquals(3000, bar.getMax()); // the 3 s track of that row

        advance(500);
        // After 500 ms of playback the progress lands between 400 and 500, leaving room for the
        // update interval.
        assertTrue(bar.getProgress() >= 400 && bar.getProgress() <= 500);

        // The user drags the thumb to three quarters of the bar: playback jumps there.
        assertTrue(bar.getWidth() > 0);
        // Three quarters of the bar's track between its paddings; on the 3000 ms bar that seeks to
        // 2250, and the 300 ms played afterwards gives the expected 2550.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.75f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        advance(300);
        assertEquals(2550, player.getCurrentPosition(), 60);
        assertEquals(2550, bar.getProgress(), 100);

        dialog.findViewById(R.id.btnClosePDialog).performClick();
        assertFalse(dialog.isShowing());
        // Closing leaves the player IDLE, and the progress then stays where it was.
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player).getState());
        int stopped = bar.getProgress();
        advance(500);
        assertEquals(stopped, bar.getProgress());
    }

    @Test
    public void addReturnsTheTrackToTheSlideMakerAndBackCancels() {
        rowButton(0, R.id.btnAMusic).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertEquals("Ocean Waves.mp3", AppUtils.selectedMusicName);
        assertEquals(ocean.getPath(), AppUtils.selectedMusicPath);
        // The result is delivered by hand, because the two activities were built separately and
        // are not linked.
        shadowOf(slideMaker).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals("Ocean Waves.mp3", ((TextView) slideMaker.findViewById(R.id.txtMName)).getText().toString());

        // A second AddMusicActivity is built from the same request to show that back cancels
        // without picking.
        AddMusicActivity again = Robolectric.buildActivity(AddMusicActivity.class, request.intent).setup().get();
        again.findViewById(R.id.btnBack).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        assertTrue(again.isFinishing());
    }

    @Test
    public void aTrackWithoutADurationListsAtTenSecondsAndOneThatWontOpenClosesThePlayer() throws Exception {
        // A 3-byte file in the same folder as the downloaded track, with no duration registered,
        // so its row shows the 10-second fallback.
        File broken = new File(ocean.getParentFile(), "Broken.mp3");
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        // Makes setDataSource on this path throw IOException, so play cannot open it.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken.getPath()), new IOException("unreadable"));
        activity = Robolectric.buildActivity(AddMusicActivity.class, request.intent).setup().get();
        list = activity.findViewById(R.id.rcMusicList);
        TestSupport.waitFor(() -> rows().contains("Broken.mp3 00:00:10"));

        MediaPlayer player = (MediaPlayer) field(AddMusicActivity.class, activity, "mediaPlayer");
        // As on a device, a player used in the wrong state throws.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        rowButton(rows().indexOf("Broken.mp3 00:00:10"), R.id.btnMPlay).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Can't play this music", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlineCatalogueIsNotDecodedSoTheListStaysLocal() throws Exception {
        // The network reports itself available, yet after a second the rows are still the three
        // local tracks and ExApplication never created its requestQueue.
        assertTrue(AppUtils.isNetworkAvailable(activity));
        advance(1000);
        assertEquals(ALL, rows());
        assertNull(field(ExApplication.class, ExApplication.getInstance(), "requestQueue"));
    }
}
