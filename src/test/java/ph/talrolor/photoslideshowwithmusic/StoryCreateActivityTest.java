/*
 * Runs the slide maker's save through to a real encoding. encode() calls encodeVideo, builds the
 * StoryCreateActivity it starts, and only then runs the frame service that screen asked for, so a
 * test can check that encoding waits for frames. The run helper launches the ffmpeg and ffprobe
 * programs found on the path and requires each to exit with 0. Tests then inspect the output MP4's
 * streams, length, sound and first frame, the concat list, the toast and the next screen.
 */
package ph.talrolor.photoslideshowwithmusic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import ph.talrolor.photoslideshowwithmusic.Service.ImageCreatorService;
import ph.talrolor.photoslideshowwithmusic.model.SelectedImage;
import ph.talrolor.photoslideshowwithmusic.utils.AppUtils;
import ph.talrolor.photoslideshowwithmusic.utils.FileUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The slide maker's save encodes the frames with ffmpeg and opens the preview. */
@RunWith(RobolectricTestRunner.class)
public class StoryCreateActivityTest {
    /**
     * Tests set its music and frame fields directly before calling encodeVideo.
     */
    SlideMakerActivity maker;

    /** The slide maker with two picked photos (red, blue), saved as "My show". */
    @Before
    public void openSlideMaker() throws Exception {
        File photos = new File(AppUtils.appDir, "photos");
        AppUtils.selectedImages.clear();
        AppUtils.selectedImages.add(new SelectedImage(TestSupport.writeImage(photos, "a.jpg", Color.RED, 320, 320).getPath()));
        AppUtils.selectedImages.add(new SelectedImage(TestSupport.writeImage(photos, "b.jpg", Color.BLUE, 320, 320).getPath()));
        maker = Robolectric.buildActivity(SlideMakerActivity.class).setup().get();
        // File that the encoder writes and whose path is handed to the preview.
        AppUtils.outputPath = AppUtils.appDir + "/My show.mp4";
    }

    /** Saves; the encoding screen, then the frame service. */
    private StoryCreateActivity encode() throws Exception {
        maker.encodeVideo();
        Intent story = shadowOf(maker).getNextStartedActivity();
        assertEquals(StoryCreateActivity.class.getName(), story.getComponent().getClassName());
        final StoryCreateActivity activity = Robolectric.buildActivity(StoryCreateActivity.class, story).setup().get();
        // Gives the encoding screen time to act; video.txt must still be absent because no frames
        // have been rendered yet.
        Thread.sleep(300);
        assertFalse("waits for the frames", new File(FileUtils.videoDir, "video.txt").exists());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Runs the frame service once with start id 1; once its frames exist, encoding can go on
        // until the screen finishes.
        Robolectric.buildService(ImageCreatorService.class, service).create().startCommand(0, 1);
        TestSupport.waitFor(() -> activity.isFinishing());
        return activity;
    }

    private static void opensPreview(StoryCreateActivity activity) {
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(AppUtils.outputPath, preview.getStringExtra("videopath"));
    }

    private static String run(String... command) throws Exception {
        // Merges stderr into stdout so that all of a tool's output is captured.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        // The output is the assertion message, so a non-zero exit shows what the tool printed.
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    /** Stream types and sizes, then the duration. */
    private static String probe() throws Exception {
        // csv=p=0 prints bare values, one line per stream and then the duration; joined with
        // spaces this gives, for example, "video,320,320 4.000000".
        return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,height:format=duration",
                "-of", "csv=p=0", AppUtils.outputPath).trim().replace("\n", " ");
    }

    @Test
    public void withoutMusicTheFramesBecomeAVideoOnlyMp4AndThePreviewOpens() throws Exception {
        StoryCreateActivity activity = encode();
        opensPreview(activity);
        assertTrue(((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress() >= 90);
        // 60 frames at 15 fps (2 s a slide): 4 s of video, no sound.
        assertTrue(probe(), probe().matches("video,320,320 (4\\.0|3\\.9)\\d+"));
        List<String> lines = Files.readAllLines(new File(FileUtils.videoDir, "video.txt").toPath());
        List<String> frames = ExApplication.getInstance().renderedFrames;
        // One "file '...'" line per rendered frame, in render order.
        assertEquals(60, lines.size());
        for (int i = 0; i < 60; i++) assertEquals("file '" + frames.get(i) + "'", lines.get(i));
    }

    @Test
    public void musicFromTheChosenStartAndTheFrameOverlayAreInTheVideo() throws Exception {
        // 2 s of silence, then a tone: started at 2 s, the video's sound is loud from its start.
        File music = new File(AppUtils.appDir, "song.mp3");
        // An 8 s, 440 Hz sine whose volume is 0 while t is below 2 s.
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "sine=f=440:d=8", "-af", "volume=enable='lt(t,2)':volume=0", music.getPath());
        maker.hasMusic = true;
        maker.musicPath = music.getPath();
        // An 8000 ms track started at 2000 ms, exactly where the tone begins.
        maker.totalDuration = 8000;
        maker.playbackPositionMs = 2000;
        // A frame: a 20 px yellow border around a clear middle, saved where the frame panel saves it.
        Bitmap border = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        border.eraseColor(Color.YELLOW);
        // A zero array is transparent black, so this clears the 280x280 middle from (20,20),
        // leaving a 20 px opaque yellow edge.
        border.setPixels(new int[280 * 280], 0, 280, 20, 20, 280, 280);
        // The path the frame panel writes, set on the activity together with hasFrameOverlay.
        maker.framePath = AppUtils.appDir + "/.tempM/frame.png";
        try (FileOutputStream out = new FileOutputStream(maker.framePath)) {
            border.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        maker.hasFrameOverlay = true;

        opensPreview(encode());
        // Now there is an audio stream as well, and the length is still about 4 s.
        assertTrue(probe(), probe().matches("video,320,320 audio (4\\.0|3\\.9)\\d+"));
        // volumedetect runs over the first second, and max_volume is pulled from its log.
        String volume = run("ffmpeg", "-t", "1", "-i", AppUtils.outputPath, "-af", "volumedetect", "-f", "null", "-");
        // Above -30 dB only if the silent first 2 s of the track were skipped.
        assertTrue(volume, Float.parseFloat(volume.replaceAll("(?s).*max_volume: (\\S+) dB.*", "$1")) > -30);
        File first = new File(AppUtils.appDir, "first.png");
        run("ffmpeg", "-y", "-i", AppUtils.outputPath, "-frames:v", "1", first.getPath());
        Bitmap frame = BitmapFactory.decodeFile(first.getPath());
        // (6,6) lies inside the 20 px border, and (160,160) lies in the clear middle over the red
        // first photo.
        assertTrue(TestSupport.near(Color.YELLOW, frame.getPixel(6, 6), 40));
        assertTrue(TestSupport.near(Color.RED, frame.getPixel(160, 160), 40));
    }

    @Test
    public void aFailedRunSaysSoAndGoesHome() throws Exception {
        // A folder that does not exist, so the encoder cannot write its output.
        AppUtils.outputPath = AppUtils.appDir + "/no such folder/My show.mp4";
        StoryCreateActivity activity = encode();
        assertEquals("Video creation failed", ShadowToast.getTextOfLatestToast());
        assertEquals(HomeScreen.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
