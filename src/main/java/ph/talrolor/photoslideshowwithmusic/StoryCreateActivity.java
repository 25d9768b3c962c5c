/*
 * Progress screen that hands all work to a worker thread. The worker polls the shared
 * renderedFrames list until it holds 30 entries per selected photo. It writes the concat list from
 * that list's order and runs the encoder as a child process. It turns the encoder's time= output
 * into a percentage against the expected length. At the end it posts either the preview or the
 * failure path to the UI thread.
 */
package ph.talrolor.photoslideshowwithmusic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ph.talrolor.photoslideshowwithmusic.utils.AppUtils;
import ph.talrolor.photoslideshowwithmusic.utils.FileUtils;

/**
 * Progress screen of the encoding: waits for every frame, writes the concat list videoDir/video.txt,
 * runs the encoder on AppUtils.ffmpegCommand, then opens the preview (or goes home on failure).
 */
public class StoryCreateActivity extends AppCompatActivity {

    /**
     * Matches "time=H:MM:SS.ss" in the encoder's progress lines. The groups are hours, minutes and
     * seconds with an optional fraction.
     */
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    ProgressBar progressBar;
    TextView progressText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_create);
        progressBar = findViewById(R.id.progressBar);
        progressText = findViewById(R.id.txtProgress);
        // The worker blocks on sleep and on the process output, so it runs off the main thread.
        // Every UI change goes through runOnUiThread.
        new Thread() {
            @Override
            public void run() {
                encode();
            }
        }.start();
    }

    /**
     * Runs on the worker thread.
     */
    private void encode() {
        ExApplication app = ExApplication.getInstance();
        int frames = AppUtils.selectedImages.size() * 30;
        try {
            // Polls every 100 ms until the renderer has appended every expected frame.
            while (app.renderedFrames.size() < frames) {
                Thread.sleep(100);
            }
            PrintWriter list = new PrintWriter(new File(FileUtils.videoDir, "video.txt"));
            // Exactly frames entries are written in list order, and the order of renderedFrames
            // becomes the video's frame order.
            for (int i = 0; i < frames; i++) {
                list.println("file '" + app.renderedFrames.get(i) + "'");
            }
            list.close();

            List<String> command = new ArrayList<>();
            command.add("ffmpeg");
            command.addAll(Arrays.asList(AppUtils.ffmpegCommand));
            // Expected length: frames at the input rate, the value after the first "-r".
            float seconds = frames / Float.parseFloat(command.get(command.indexOf("-r") + 1));
            // Merging stderr, where the encoder prints progress, into the stream read below makes
            // the time= lines visible. Draining that one stream also keeps the child from stalling
            // on a full pipe.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = output.readLine()) != null) {
                Matcher m = TIME.matcher(line);
                if (m.find()) {
                    // Example: "time=00:00:02.50" is 2.5 s, which against an expected 5 s shows
                    // 50%. The value is capped at 100 if the output runs past the expected length.
                    float done = Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
                            + Float.parseFloat(m.group(3));
                    showProgress((int) Math.min(100, done * 100 / seconds));
                }
            }
            // Success needs both a zero exit code and the output file present on disk.
            final boolean ok = process.waitFor() == 0 && new File(AppUtils.outputPath).exists();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ok) openPreview();
                    else fail();
                }
            });
        } catch (Exception e) {
            // Any failure, whether interruption, IO or a parse error, ends in fail() on the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fail();
                }
            });
        }
    }

    /**
     * Called from the worker thread, so the update is posted to the UI thread.
     */
    private void showProgress(final int percent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(percent);
                progressText.setText(percent + "%");
            }
        });
    }

    private void openPreview() {
        Intent intent = new Intent(this, VideoPreviewActivity.class);
        intent.putExtra("videopath", AppUtils.outputPath);
        intent.putExtra("fromactivity", "Slide");
        startActivity(intent);
        finish();
    }

    private void fail() {
        Toast.makeText(this, "Video creation failed", Toast.LENGTH_SHORT).show();
        // On failure the user goes back to the home screen and this screen closes.
        startActivity(new Intent(this, HomeScreen.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Ignored while the video is being made.
    }
}
