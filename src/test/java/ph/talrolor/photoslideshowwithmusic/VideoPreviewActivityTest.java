/*
 * Each test encodes a real two-second MP4 with ffmpeg, opens VideoPreviewActivity on it through an
 * intent, and drives its play area, seek bar, delete, share, rating prompt and back buttons under
 * Robolectric. Time moves only through advance(), which idles the main looper over a simulated
 * span, so delayed posts such as seek-bar updates and the prompt run only then. open() stores the
 * uptime of each opening in opened, and prompt() measures the prompt's 1.5 s delay from that
 * value. wentHome() checks that HomeScreen was started and the preview is finishing.
 */
package ph.talrolor.photoslideshowwithmusic;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import ph.talrolor.photoslideshowwithmusic.utils.AppUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The preview of the made video. */
@RunWith(RobolectricTestRunner.class)
public class VideoPreviewActivityTest {
    /**
     * Application context, used to build intents and to read colours, strings and the "rate"
     * preferences.
     */
    Context app = RuntimeEnvironment.getApplication();
    File video;
    /**
     * Uptime of the latest open(); each new opening moves the point that prompt() counts from.
     */
    long opened;

    /** A real 2 s MP4 in the app's output folder, as the encoder leaves it. */
    @Before
    public void encode() throws Exception {
        video = new File(AppUtils.appDir, "My show.mp4");
        // The lavfi colour source makes a 320x320 solid green clip lasting 2 s, and yuv420p is a
        // widely decoded pixel format; any non-zero ffmpeg exit fails setup.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i", "color=green:s=320x320:d=2",
                "-pix_fmt", "yuv420p", video.getPath()).inheritIO().start().waitFor());
    }

    private VideoPreviewActivity open() {
        opened = SystemClock.uptimeMillis();
        // The intent carries only the path and the "fromactivity" value.
        Intent intent = new Intent(app, VideoPreviewActivity.class)
                .putExtra("videopath", video.getPath()).putExtra("fromactivity", "Slide");
        // setup() takes the activity through create, start and resume, so its views exist when the
        // test reads them.
        return Robolectric.buildActivity(VideoPreviewActivity.class, intent).setup().get();
    }

    private static void advance(long ms) {
        // Advances the simulated clock and runs every main-looper task that falls due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void wentHome(VideoPreviewActivity activity) {
        // getNextStartedActivity takes the intent off the queue, so a second call would not see
        // the same one.
        assertEquals(HomeScreen.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePlayAreaTogglesPlaybackAndTheSeekBarFollowsAndSeeks() throws Exception {
        VideoPreviewActivity activity = open();
        // The seek bar needs a real width so that touch x positions map to progress values.
        TestSupport.layout(activity);
        VideoView videoView = activity.findViewById(R.id.videoview);
        SeekBar bar = activity.findViewById(R.id.seekBar);
        TextView left = activity.findViewById(R.id.tvLeftSeek);
        View play = activity.findViewById(R.id.btnPlay);
        View area = activity.findViewById(R.id.btnPlayContent);
        // The host's player prepares the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(video.getPath());
        player.prepare();
        // Calls the VideoView's prepared listener directly, standing in for the real view once its
        // player is prepared.
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
        // A duration of 2000 ms is shown as whole seconds: 00:00:02.
        assertEquals("00:00:02", ((TextView) activity.findViewById(R.id.tvRightSeek)).getText().toString());
        assertEquals(100, bar.getProgress());

        area.performClick();
        assertTrue(videoView.isPlaying());
        assertEquals(View.GONE, play.getVisibility());
        // Setting the position stands in for playback having moved on.
        videoView.seekTo(1500); // the host's player has played on
        // The test relies on the activity posting its progress update within 100 ms.
        advance(100);
        // Progress is kept in milliseconds, while the label drops the remainder: 1500 ms reads
        // 00:00:01.
        assertEquals(1500, bar.getProgress());
        assertEquals("00:00:01", left.getText().toString());

        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // DOWN lands at half the width, then MOVE and UP at a tenth, so the drag ends near a
            // tenth of the range; with 2000 ms that is about 200, under 1000 and shown as
            // 00:00:00.
            float x = bar.getWidth() / (action == MotionEvent.ACTION_DOWN ? 2f : 10f);
            bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, bar.getHeight() / 2f, 0));
        }
        assertTrue(bar.getProgress() < 1000);
        // The drag also seeks the video to the bar's new value.
        assertEquals(bar.getProgress(), videoView.getCurrentPosition());
        assertEquals("00:00:00", left.getText().toString());

        // A second click on the same area pauses playback and brings the play button back.
        area.performClick();
        assertFalse(videoView.isPlaying());
        assertEquals(View.VISIBLE, play.getVisibility());
    }

    @Test
    public void deleteAsksFirstThenDeletesAndGoesHome() {
        VideoPreviewActivity activity = open();
        activity.findViewById(R.id.btnDelete).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // Robolectric's removeDialog only forgets the dialog (Android's also dismisses it).
        ask.findViewById(R.id.btnCancle).performClick();
        assertTrue(video.exists());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.btnDelete).performClick();
        // Confirming deletes the file first, then returns home.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertFalse(video.exists());
        wentHome(activity);
    }

    @Test
    public void shareOffersTheVideoThroughTheFileProvider() {
        VideoPreviewActivity activity = open();
        activity.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority is the app's FileProvider, so the URI's resolution runs through it.
        assertEquals("ph.talrolor.photoslideshowwithmusic.provider", uri.getAuthority());
        // FileProvider answers OpenableColumns queries, and the reported size must match the file
        // on disk.
        Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(video.length(), cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));

        // Android 6.0 and older get the file's own URI.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT 23 is Android 6.0; the finally block restores the real value so later tests are
        // unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            activity.findViewById(R.id.btnShare).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(video), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** The prompt shown 1.5 s after the last opening, or null. */
    private Dialog prompt() {
        int shown = ShadowDialog.getShownDialogs().size();
        // Steps to 1499 ms after the opening, for example opened 1000 and now 1050 advances 1449
        // ms. No new dialog may appear yet, and one more millisecond must bring it.
        advance(opened + 1499 - SystemClock.uptimeMillis());
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        advance(1);
        return ShadowDialog.getShownDialogs().size() > shown ? ShadowDialog.getLatestDialog() : null;
    }

    /** The last view with the text ("Rate" is also in the message). */
    private static TextView view(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        // The match is a case-insensitive substring match, which is why the last hit, the button,
        // is taken.
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return (TextView) found.get(found.size() - 1);
    }

    private static int color(View view) {
        // Fails with a ClassCastException if the background is not a plain ColorDrawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void theRatingPromptShowsUntilAnswered() {
        int primary = app.getColor(R.color.colorPrimary);
        int dark = app.getColor(R.color.colorPrimaryDark);
        open();
        Dialog dialog = prompt();
        TextView title = view(dialog, app.getString(R.string.app_name));
        // The title's own background is the dark primary colour, while its container uses the
        // primary colour.
        assertEquals(dark, color(title));
        assertEquals(primary, color((View) title.getParent()));
        TextView later = view(dialog, "Later");
        assertEquals(primary, later.getCurrentTextColor());
        // Later only closes the dialog; the loop below still gets a prompt on its first opening.
        later.performClick();
        assertFalse(dialog.isShowing());

        String[][] answers = {{"Rate", "market://details?id=ph.talrolor.photoslideshowwithmusic"},
                {"Feedback", "mailto:support@apps.example"}};
        for (String[] answer : answers) {
            VideoPreviewActivity activity = open();
            view(prompt(), answer[0]).performClick();
            // Each answer starts an intent carrying exactly that URI.
            assertEquals(Uri.parse(answer[1]), shadowOf(activity).getNextStartedActivity().getData());
            open();
            // Once answered, a later opening shows no prompt.
            assertNull(prompt());
            // Clearing the "rate" preferences lets the next answer start from a fresh prompt.
            app.getSharedPreferences("rate", 0).edit().clear().commit();
        }
    }

    @Test
    public void backGoesHome() {
        VideoPreviewActivity activity = open();
        // Playback is started first, so Back is checked while the video plays.
        activity.findViewById(R.id.btnPlayContent).performClick();
        activity.findViewById(R.id.btnBack).performClick();
        wentHome(activity);
    }
}
