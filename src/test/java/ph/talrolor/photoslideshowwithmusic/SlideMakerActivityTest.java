/*
 * Drives the slide maker screen under Robolectric with two photos already selected: a red 400x300
 * one and a blue 300x400 one. Frames render only when a test hands a recorded service start to the
 * single ImageCreatorService controller. Tests therefore choose when frames appear, and they count
 * them in the application's renderedFrames list. Private helpers click tabs, press keys, feed in a
 * music pick and answer the save dialog. Tests then check the views, the files written and the
 * ffmpeg arguments that save leaves in AppUtils. Each test starts from a fresh activity, built
 * after the shared AppUtils statics are reset.
 */
package ph.talrolor.photoslideshowwithmusic;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import ph.talrolor.photoslideshowwithmusic.Service.ImageCreatorService;
import ph.talrolor.photoslideshowwithmusic.model.SelectedImage;
import ph.talrolor.photoslideshowwithmusic.themes.ThemeType;
import ph.talrolor.photoslideshowwithmusic.utils.AppUtils;
import ph.talrolor.photoslideshowwithmusic.utils.FileUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ph.talrolor.photoslideshowwithmusic.TestSupport.near;
import static ph.talrolor.photoslideshowwithmusic.TestSupport.waitFor;

/** The slide maker as the arrange screen's Next opens it, with a red and a blue photo. */
@RunWith(RobolectricTestRunner.class)
public class SlideMakerActivityTest {
    /**
     * Background colours expected on the selected theme cell (LIT) and on every unselected cell
     * (PLAIN).
     */
    private static final int LIT = Color.parseColor("#159453"), PLAIN = Color.parseColor("#6b6363");
    private ExApplication app;
    private SlideMakerActivity activity;
    /**
     * Null until the first startService call, then reused so that later starts reach the same
     * service instance.
     */
    private ServiceController<ImageCreatorService> service;
    /**
     * Last start id handed out; each start gets the next one, so the first call passes 1 and the
     * second passes 2.
     */
    private int startId;

    @Before
    public void openFromArrangeScreen() throws Exception {
        app = (ExApplication) RuntimeEnvironment.getApplication();
        File dir = new File(AppUtils.appDir, "photos");
        // The selected photos live in a static list that outlives each test, so it is emptied
        // before exactly two photos are added.
        AppUtils.selectedImages.clear();
        AppUtils.selectedImages.add(new SelectedImage(TestSupport.writeImage(dir, "r.jpg", Color.RED, 400, 300).getPath()));
        AppUtils.selectedImages.add(new SelectedImage(TestSupport.writeImage(dir, "b.jpg", Color.BLUE, 300, 400).getPath()));
        // Puts the thumbnail and theme positions back on the first item.
        AppUtils.selectedThumbPosition = AppUtils.selectedThemePosition = 0;
        // Null, so a test can assert that a refused save built no command.
        AppUtils.ffmpegCommand = null;
        // setup() runs create, start and resume; the activity's start of the frame service is only
        // recorded at this point, not run, until startService hands it over.
        activity = Robolectric.buildActivity(SlideMakerActivity.class).setup().get();
    }

    /** Hands the next recorded start to the one IntentService, which queues it as Android does. */
    private void startService() {
        // Each call consumes one recorded start, oldest first, so calls must follow the order in
        // which the app made its starts.
        Intent intent = shadowOf(app).getNextStartedService();
        if (service == null) service = Robolectric.buildService(ImageCreatorService.class, intent).create();
        service.withIntent(intent).startCommand(0, ++startId);
    }

    private void renderAll() throws Exception {
        startService();
        // Two photos at 30 frames each give 60; waitFor polls until all 60 paths have been
        // recorded.
        waitFor(() -> app.renderedFrames.size() == 60);
    }

    /**
     * Pixel at the integer middle, for example (200,150) on a 400x300 bitmap.
     */
    private int centre(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private int frame(int i) {
        return centre(BitmapFactory.decodeFile(app.renderedFrames.get(i)));
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private boolean shows(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private Bitmap shown(int id) {
        return ((BitmapDrawable) ((ImageView) view(id)).getDrawable()).getBitmap();
    }

    private int color(View cell) {
        return ((ColorDrawable) cell.getBackground()).getColor();
    }

    private void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Opens a bottom panel and waits for its list's adapter. A layout pass is needed before
     * getChildAt returns rows. It then waits for the second row's thumbnail, which can load after
     * the adapter is set.
     */
    private RecyclerView openList(int tab, int list) throws Exception {
        view(tab).performClick();
        RecyclerView recycler = view(list);
        waitFor(() -> recycler.getAdapter() != null);
        TestSupport.layout(activity);
        ImageView thumbnail = recycler.getChildAt(1).findViewById(R.id.mcThummb);
        waitFor(() -> thumbnail.getDrawable() != null);
        return recycler;
    }

    private void press(int id, int keyCode, int times) {
        // Key events go straight to the view's onKeyDown, so a SeekBar moves one keyboard step per
        // press.
        for (int i = 0; i < times; i++) view(id).onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    private void pickFrame(int position) throws Exception {
        openList(R.id.lbtnFrame, R.id.rcFrame).getChildAt(position).performClick();
        // Waits until the overlay view has a drawable whose bitmap exists exactly when a real
        // frame (position above 0) was picked, so picking position 0 waits for the overlay to be
        // cleared.
        waitFor(() -> ((ImageView) view(R.id.idframe)).getDrawable() != null && (shown(R.id.idframe) != null) == (position > 0));
    }

    private void pickMusic(String path) {
        view(R.id.lbtnMusic).performClick();
        view(R.id.btnAddMusic).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Gives the fake media player a 60000 ms track for this path, which becomes the music
        // bar's maximum.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The pick is set through the AppUtils statics, and the result is delivered as RESULT_OK
        // with no data intent.
        AppUtils.selectedMusicPath = path;
        AppUtils.selectedMusicName = "Song";
        shadowOf(activity).receiveResult(picker, SlideMakerActivity.RESULT_OK, null);
    }

    private Dialog save(boolean space, String name) {
        // Registers 1000000 total blocks for the data directory, with 500000 free and available,
        // or only 10 when space is false, so the low-storage refusal can be reached.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, space ? 500000 : 10, space ? 500000 : 10);
        view(R.id.btnSave).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With a null name the dialog is left open and returned unanswered.
        if (name != null) {
            ((EditText) dialog.findViewById(R.id.edtInput)).setText(name);
            dialog.findViewById(R.id.btnOk).performClick();
        }
        return dialog;
    }

    /**
     * Expected command, compared joined with spaces: the concat list read at 'rate' fps, then
     * 'middle' with any extra inputs and maps. A middle containing -ss means music, which adds the
     * aac audio options and -shortest.
     */
    private void assertCommand(String rate, String middle) {
        assertEquals("-y -r " + rate + " -f concat -safe 0 -i " + new File(FileUtils.videoDir, "video.txt") + middle
                + " -vcodec libx264 " + (middle.contains("-ss") ? "-acodec aac -r 30 -pix_fmt yuv420p -strict experimental -shortest"
                : "-r 30 -pix_fmt yuv420p") + " -preset ultrafast " + AppUtils.appDir + "/trip.mp4", String.join(" ", AppUtils.ffmpegCommand));
    }

    @Test
    public void serviceRendersThirtyFramesPerPhotoWithTheTransitionBetween() throws Exception {
        renderAll();
        for (int i = 0; i < 60; i++) {
            assertTrue(app.renderedFrames.get(i).contains("/.frames/Mix/img_"));
            // Each path must sort strictly after the one before it.
            assertTrue(i == 0 || app.renderedFrames.get(i - 1).compareTo(app.renderedFrames.get(i)) < 0);
        }
        Bitmap first = BitmapFactory.decodeFile(app.renderedFrames.get(0));
        // Frame width is the app's image size, not the photo's own 400 px.
        assertEquals(AppUtils.getImageSize(app), first.getWidth());
        assertTrue(near(Color.RED, centre(first), 16));
        // Mix begins with Shine: half-way, a cross-fade under a white flash.
        assertTrue(near(Color.rgb(243, 230, 243), frame(34), 20));
        // The last frame is the blue photo alone.
        assertTrue(near(Color.BLUE, frame(59), 16));
    }

    @Test
    public void previewPlaysTheFramesWithProgressAndTimesAndStopsAtTheEnd() throws Exception {
        renderAll();
        waitFor(() -> ((ImageView) view(R.id.previewImageView)).getDrawable() != null);
        view(R.id.btnPlay).performClick();
        assertFalse(shows(R.id.btnPlay));
        assertTrue(shows(R.id.mainplayerlayout));
        // 45 ticks of 67 ms, about 3 s of play; each tick waits for a new bitmap, so every tick
        // shows one frame.
        for (int tick = 1; tick <= 45; tick++) {
            Bitmap before = shown(R.id.previewImageView);
            idleFor(67);
            waitFor(() -> shown(R.id.previewImageView) != before);
            assertTrue(tick > 1 || near(Color.RED, centre(shown(R.id.previewImageView)), 16));
        }
        assertTrue(near(Color.BLUE, centre(shown(R.id.previewImageView)), 16));
        SeekBar progress = view(R.id.seekBarplayer);
        // One progress step per frame shown, so 45 ticks give 45. 45 x 67 ms = 3015 ms, which
        // reads 00:03 of a 00:04 movie.
        assertEquals(45, progress.getProgress());
        assertEquals("00:03", text(R.id.tvLeftSeek));
        assertEquals("00:04", text(R.id.tvRightSeek));

        view(R.id.btnstop).performClick();
        assertTrue(shows(R.id.btnPlay));
        assertFalse(shows(R.id.mainplayerlayout));
        idleFor(1000);
        view(R.id.btnPlay).performClick();
        // 5 s runs past the end of the 4 s movie, so playback finishes, progress returns to 0 and
        // the play button comes back.
        idleFor(5000);
        assertEquals("00:04", text(R.id.tvLeftSeek));
        assertEquals(0, progress.getProgress());
        assertTrue(shows(R.id.btnPlay));
        assertFalse(shows(R.id.mainplayerlayout));
    }

    @Test
    public void pickingAThemeClearsTheOldFramesAndRendersAndPlaysTheNewOne() throws Exception {
        renderAll();
        File mixDir = new File(AppUtils.appDir, ".frames/Mix");
        RecyclerView list = openList(R.id.lbtnTheme, R.id.rctheme);
        // One row per theme value; the first row starts selected.
        assertEquals(ThemeType.values().length, list.getAdapter().getItemCount());
        assertEquals(LIT, color(list.getChildAt(0)));
        assertEquals(PLAIN, color(list.getChildAt(1)));

        // Slide, then Fade before Slide's frames began: Slide's queued run renders nothing.
        list.getChildAt(ThemeType.Slide.ordinal()).performClick();
        // A layout pass after each click rebinds the rows before their colours are read.
        TestSupport.layout(activity);
        list.getChildAt(ThemeType.Fade.ordinal()).performClick();
        TestSupport.layout(activity);
        assertEquals("Fade", app.getSavedTheme());
        assertEquals(LIT, color(list.getChildAt(ThemeType.Fade.ordinal())));
        assertEquals(PLAIN, color(list.getChildAt(0)));
        // Switching theme deletes the Mix frame folder and empties renderedFrames, while the
        // player stays shown for the new theme.
        waitFor(() -> !mixDir.exists());
        assertTrue(app.renderedFrames.isEmpty());
        assertTrue(shows(R.id.mainplayerlayout));

        // This first start is Slide's queued one, which renders nothing; renderAll then hands over
        // Fade's start.
        startService();
        renderAll();
        for (String frame : app.renderedFrames) assertTrue(frame.contains("/.frames/Fade/"));
        // Half-way through Fade, the red and blue photos blend to about purple (128,0,127).
        assertTrue(near(Color.rgb(128, 0, 127), frame(34), 20));
        // Playback of the new theme is already running, so one 67 ms tick moves progress to 1.
        idleFor(67);
        assertEquals(1, ((SeekBar) view(R.id.seekBarplayer)).getProgress());
    }

    @Test
    public void pickingAFrameOverlaysItAndWritesItForTheEncoderAndTheFirstRemovesIt() throws Exception {
        RecyclerView list = openList(R.id.lbtnFrame, R.id.rcFrame);
        // One row per file in the assets' frame folder.
        assertEquals(app.getAssets().list("frame").length, list.getAdapter().getItemCount());
        pickFrame(1);
        Bitmap written = BitmapFactory.decodeFile(AppUtils.appDir + "/.tempM/frame.png");
        Bitmap asset = BitmapFactory.decodeStream(app.getAssets().open("frame/f2.png"));
        assertEquals(AppUtils.getImageSize(app), written.getWidth());
        // The asset is scaled to the image size, so its pixel (4,256) lands at (2,160) of the
        // written frame. That edge stays opaque while the middle is fully transparent.
        assertTrue(near(asset.getPixel(4, 256), written.getPixel(2, 160), 8));
        assertEquals(255, Color.alpha(written.getPixel(2, 160)));
        assertEquals(0, Color.alpha(centre(written)));
        // The overlay view shows the same pixels that were written to frame.png.
        assertEquals(written.getPixel(2, 160), shown(R.id.idframe).getPixel(2, 160));
        // Position 0 is the no-frame choice and clears the overlay.
        pickFrame(0);
    }

    @Test
    public void timerSetsOneToFourSecondsPerSlide() {
        view(R.id.lbtnTimer).performClick();
        assertTrue(shows(R.id.timerLayout));
        assertEquals("Movie Length : 4 Sec.", text(R.id.txtMovieLength));
        // Five presses to the right stop at 4 s per slide; two slides make 8 s.
        press(R.id.sldTimer, KeyEvent.KEYCODE_DPAD_RIGHT, 5);
        assertEquals("Slide Change Duration : 4Sec.", text(R.id.txtSlideDuration));
        assertEquals("Movie Length : 8 Sec.", text(R.id.txtMovieLength));
        // Five presses to the left stop at 1 s per slide. At 30 frames a slide that is 30 fps,
        // hence rate 30.0 in the command.
        press(R.id.sldTimer, KeyEvent.KEYCODE_DPAD_LEFT, 5);
        assertEquals("Slide Change Duration : 1Sec.", text(R.id.txtSlideDuration));
        assertEquals("Movie Length : 2 Sec.", text(R.id.txtMovieLength));
        save(true, "trip");
        assertCommand("30.0", "");
    }

    @Test
    public void pickedMusicShowsItsPlayerWhoseBarSetsTheStartAndRemoveDropsIt() {
        pickMusic(AppUtils.appDir + "/song.mp3");
        assertEquals("Song", text(R.id.txtMName));
        assertTrue(shows(R.id.llMusicPlayerLayout));
        assertFalse(shows(R.id.llAddmusic));
        assertEquals(60000, ((SeekBar) view(R.id.sldMpPlayer)).getMax());
        // One key step moves the start to 3 s of the 60 s track.
        press(R.id.sldMpPlayer, KeyEvent.KEYCODE_DPAD_RIGHT, 1);
        assertEquals("Start : 00:00:03", text(R.id.txtStartDuration));

        // After removal, save builds the default 2 s slides at 15 fps with no audio inputs.
        view(R.id.llremoveMusic).performClick();
        assertFalse(shows(R.id.llMusicPlayerLayout));
        assertTrue(shows(R.id.llAddmusic));
        save(true, "trip");
        assertCommand("15.0", "");
    }

    @Test
    public void aTrackPickedAfterRemoveStartsAtTheStartItsBarShows() {
        pickMusic(AppUtils.appDir + "/song.mp3");
        press(R.id.sldMpPlayer, KeyEvent.KEYCODE_DPAD_RIGHT, 1);
        view(R.id.llremoveMusic).performClick();
        String other = AppUtils.appDir + "/other.mp3";
        pickMusic(other);
        // The new track's bar starts at 0 instead of keeping the removed track's 3 s, and the
        // command's -ss 0 matches it.
        assertEquals(0, ((SeekBar) view(R.id.sldMpPlayer)).getProgress());
        save(true, "trip");
        assertCommand("15.0", " -ss 0 -i " + other + " -map 0:0 -map 1:0");
    }

    @Test
    public void saveNeedsSpaceAndANameThenBuildsTheEncoderCommand() throws Exception {
        // With only 10 free blocks, save shows a plain alert instead of the name dialog.
        assertTrue(save(false, null) instanceof AlertDialog);
        // An empty name keeps the dialog open, turns the hint red and builds no command.
        EditText input = save(true, "").findViewById(R.id.edtInput);
        assertEquals("Plase enter the project name", input.getHint().toString());
        assertEquals(Color.RED, input.getHintTextColors().getDefaultColor());
        assertNull(AppUtils.ffmpegCommand);
        save(true, "trip");
        assertCommand("15.0", "");
        // A named save opens the encoding screen and finishes this one.
        assertEquals(StoryCreateActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A 60 s track from 3 s on (longer than the 4 s movie) under an overlay frame.
        activity = Robolectric.buildActivity(SlideMakerActivity.class).setup().get();
        String song = AppUtils.appDir + "/song.mp3";
        pickMusic(song);
        press(R.id.sldMpPlayer, KeyEvent.KEYCODE_DPAD_RIGHT, 1);
        // Back here leaves the activity running: pickFrame and save follow, and the command still
        // holds the music from 3 s.
        activity.onBackPressed();
        pickFrame(2);
        save(true, "trip");
        // The frame PNG is the second input, overlaid at 0:0, and the track from 3 s is the third;
        // the three maps pick the video, the overlay and the audio.
        assertCommand("15.0", " -i " + AppUtils.appDir + "/.tempM/frame.png -filter_complex overlay=0:0 -ss 3 -i " + song
                + " -map 0:0 -map 1:0 -map 2:0");
    }

    @Test
    public void backAsksToCancelNoStaysYesGoesHomeWithMixAndEndsTheSession() throws Exception {
        // A non-Mix theme, so the test can see Yes reset it.
        app.themeType = ThemeType.Wipe;
        app.saveTheme("Wipe");
        activity.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // idleFor(0) runs the work the button click posted before the dialog is checked.
        idleFor(0);
        assertFalse(ask.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertTrue(activity.isFinishing());
        assertEquals(HomeScreen.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(ThemeType.Mix, app.themeType);
        assertEquals("Mix", app.getSavedTheme());
        // The frame service asked for on open renders nothing once the session ended.
        startService();
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        assertTrue(app.renderedFrames.isEmpty());
    }
}
