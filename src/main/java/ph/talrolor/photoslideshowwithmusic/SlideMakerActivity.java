/*
 * Lets the user preview a slideshow built from AppUtils.selectedImages, set its slide timing,
 * music and frame overlay, and then save it. onCreate clears the shared app.renderedFrames list
 * and starts ImageCreatorService with the saved theme. The preview reads frame paths from
 * app.renderedFrames: PlaybackController reposts itself on playbackHandler every frameIntervalMs,
 * and each tick runs updatePlaybackFrame to load the next path through Glide. The timer bar
 * changes slideSeconds and the tick interval, and a track chosen through AddMusicActivity plays in
 * a single MediaPlayer from the offset set on the music bar. Saving checks free storage, asks for
 * a name, stores an ffmpeg-style argument array in AppUtils.ffmpegCommand and hands over to
 * StoryCreateActivity.
 */
package ph.talrolor.photoslideshowwithmusic;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import ph.talrolor.photoslideshowwithmusic.Service.ImageCreatorService;
import ph.talrolor.photoslideshowwithmusic.adapters.ThemeAdapter;
import ph.talrolor.photoslideshowwithmusic.adapters.ThumbnailAdapter;
import ph.talrolor.photoslideshowwithmusic.themes.ThemeType;
import ph.talrolor.photoslideshowwithmusic.utils.AppUtils;
import ph.talrolor.photoslideshowwithmusic.utils.FileUtils;
import ph.talrolor.photoslideshowwithmusic.utils.WrapContentLinearLayoutManager;

public class SlideMakerActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, OnSeekChangeListener {
    /**
     * Set in onCreate and reset to null in onDestroy, so it is non-null only between those two
     * calls.
     */
    public static SlideMakerActivity instance;
    /**
     * Request code for AddMusicActivity. onActivityResult acts only on this code, so the settings
     * screen opened with code 0 from the storage dialog is ignored when it returns.
     */
    static int musicRequestCode = 1;
    private static final String TAG = "SlideMakerActivity";
    RecyclerView themeRecycler;
    /**
     * Built lazily by FrameLoadTask from the "frame" asset folder. Entry 0 is always f1.png, and
     * loadPreviewFrame treats position 0 as "no overlay".
     */
    ArrayList<String> framePaths;
    ThumbnailAdapter frameAdapter;
    ThemeAdapter themeAdapter;

    /**
     * The dialog most recently built by onCreateDialog. Unknown ids get this same object back,
     * which is null if no dialog has been built yet.
     */
    Dialog currentDialog;
    /**
     * Built once in createProgressDialog and shown outside the showDialog mechanism. While it is
     * showing, playMusicIfIdle will not start music. updatePlaybackFrame dismisses it from the
     * second tick onward.
     */
    Dialog progressDialog;

    Button backButton, playButton, saveButton;

    FrameLayout frameContainer;

    SeekBar musicSeekBar;
    IndicatorSeekBar timerSeekBar;


    TextView musicNameText, startDurationText, slideDurationText, movieLengthText, leftSeekText, rightSeekText;

    ImageView frameImage;
    ImageView previewImage;

    /**
     * musicPath is taken from AppUtils.selectedMusicPath when a track is picked. framePath is the
     * PNG written by loadPreviewFrame, which encodeVideo passes as the overlay input.
     */
    String musicPath, framePath;

    /**
     * movieLength is in seconds: seconds per slide times the image count. It is compared with the
     * remaining audio in encodeVideo.
     */
    int movieLength, slideDurationSeconds;

    Button frameButton, musicButton, timerButton, addMusicButton, stopButton;

    LinearLayout themeTabLayout, frameTabLayout, timerTabLayout, musicTabLayout;
    LinearLayout addMusicLayout, musicPlayerLayout, musicLayout, frameLayout, themeLayout, timerLayout, removeMusicLayout, buttonLayout;
    LinearLayout closeThemeLayout, closeTimerLayout, closeMusicLayout, closeFrameLayout, mainPlayerLayout;
    SeekBar progressSeekBar;
    /**
     * Written on the AsyncTask worker thread in loadImage and read on the main thread in
     * onImageLoaded.
     */
    Bitmap frameBitmap;
    View adView;
    View pendingView;
    RecyclerView frameRecycler;

    /**
     * Both values are in milliseconds. totalDuration is the track length from
     * MediaPlayer.getDuration. encodeVideo sets remainingDuration to totalDuration minus the
     * chosen start offset.
     */
    int remainingDuration, totalDuration;
    /**
     * Becomes true when a track is picked and false when it is removed, including when the picked
     * track fails to open.
     */
    boolean hasMusic = false;

    /**
     * Set by loadPreviewFrame as soon as a non-zero frame is picked, before its PNG is written.
     * encodeVideo uses it to choose the arrays that have an overlay input.
     */
    boolean hasFrameOverlay = false;

    Handler uiHandler = new Handler();

    /**
     * Start offset into the track in milliseconds. It follows the music bar, and encodeVideo
     * truncates it to whole seconds for the audio seek.
     */
    int playbackPositionMs = 0;

    /**
     * Created once in onCreate and reused for every track. reset() returns it to idle when music
     * is removed, and it is released and nulled both in onDestroy and on the exit confirmation.
     */
    private MediaPlayer mediaPlayer;

    private ExApplication app;

    private RequestManager glideManager;

    /**
     * One Runnable instance serves every tick. removeCallbacks is passed this same instance, which
     * is how pending ticks are cancelled.
     */
    private PlaybackController playbackController = new PlaybackController();

    /**
     * Tick counter, with 30 ticks per slide. play() and pause() both reset it to 0, and
     * updatePlaybackFrame wraps it by the number of rendered frames.
     */
    int playbackIndex = 0;

    /**
     * These defaults apply only until onCreate replaces them from app.getScaleFactor().
     */
    private float slideSeconds = 2, slideDurationMs = 2000;

    /**
     * While this is true, ticks still advance playbackIndex but leave the progress bar where it
     * is.
     */
    boolean userSeeking = false;

    /**
     * One tick is one thirtieth of a slide. With the 2000 ms default this is 2000 / 30 = 66.67,
     * which rounds to 67 ms. It is recomputed in onCreate and when the timer bar changes.
     */
    private long frameIntervalMs = Math.round(slideDurationMs / 30);

    /**
     * Turns milliseconds into "H:MM:SS" text. Hours are always printed, and shouldUseHours only
     * adds their leading zero. For example, 65000 ms gives hours 0, minutes 1 and seconds 65,
     * shown as "00:01:05" with the flag and "0:01:05" without it.
     */
    public static String formatTime(long duration, boolean shouldUseHours) {
        long seconds = duration / 1000;

        long minutes = duration / 1000 / 60;
        long hours = duration / 1000 / 60 / 60;
        String formattedTime = "";

        String hourString = "", secondsString = "", minutesString = "";

        // Keeps only the seconds inside the current minute, so 65 seconds becomes 5. Minutes are
        // reduced with % 60 only when they are printed.
        seconds = seconds - (minutes * 60);

        if (seconds < 10) {
            // we need 0 before seconds
            secondsString = "0";
        }

        if (minutes < 10) {
            // we need 0 before minutes
            minutesString = "0";
        }

        if (hours < 10 && shouldUseHours) {
            // we need 0 before hours
            hourString = "0";
        }

        // Calculate time
        formattedTime += hourString + hours + ":";
        formattedTime += minutesString + (minutes % 60) + ":";
        formattedTime += secondsString + seconds;

        return formattedTime;
    }

    /**
     * Binds the assets of a loaded native ad to the child views of adView, then attaches the ad.
     * The icon collapses with GONE when it is missing. A missing body or call-to-action becomes
     * INVISIBLE and so keeps its space in the layout.
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);

        LinearLayout llbg = adView.findViewById(R.id.llbg);
        llbg.setBackgroundColor(Color.parseColor("#FFFFFF"));


        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));

        // The icon view is registered on adView before this check, so it can be hidden or filled
        // here.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }


        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getHeadlineView()).setTextColor(Color.parseColor("#000000"));


        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            ((TextView) adView.getBodyView()).setTextColor(Color.parseColor("#FFFFFF"));
        }


        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

            // The call-to-action shakes once now. The listener below restarts the same animation 5
            // seconds after each run ends, so it repeats for as long as the activity is alive.
            final Animation shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
            ((Button) adView.getCallToActionView()).startAnimation(shakeAnimation);

            shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Animation callbacks arrive on the main thread, so this Handler posts the
                    // restart back to the main looper.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((Button) adView.getCallToActionView()).startAnimation(shakeAnimation);
                        }
                    }, 5000);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });


        }

        // Runs last, after every asset view has been registered on adView and filled.
        adView.setNativeAd(nativeAd); // add native ad to view

    }

    /**
     * Expands v from zero height to its natural height at the parent's width, and ends on
     * WRAP_CONTENT. v's parent must be a View that has already been laid out, or the measure uses
     * its cast or a zero width. The duration is the target height in dp plus 300 ms. For example,
     * 300 px at density 2.0 is 150 dp, which gives 450 ms.
     */
    public static void expand(final View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        // Height is set to zero before the view becomes visible, so the first frame does not show
        // the view at full height.
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        final Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame switches to WRAP_CONTENT instead of a fixed pixel height, so the
                // view can still resize when its content changes later.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // Returning true marks this as a size-changing animation, so the layout is redone
                // on each frame through requestLayout.
                return true;
            }
        };

        // Duration grows with the target height in dp
        animation.setDuration(((int) (targetHeight / v.getContext().getResources()
                .getDisplayMetrics().density) + 300));
        v.startAnimation(animation);
    }

    /**
     * start() resumes from the player's current position. The progressDialog check keeps the music
     * silent while that dialog is up.
     */
    private void playMusicIfIdle() {
        if (progressDialog.isShowing()) return;
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    private void pauseMusic() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }


    /**
     * Runs once per tick from PlaybackController.run. The progress bar's max is images × 30, so
     * reaching it means every slide has played. Otherwise it shows the next rendered frame, as
     * long as the bar's progress is still behind the number of rendered frames. When the progress
     * reaches that count, the tick loads nothing and leaves the index as it is.
     */
    private synchronized void updatePlaybackFrame() {
        try {
            // Index and bar reset here. stop() goes through pausePlayback, which marks the
            // controller paused, so run() does not post another tick.
            if (playbackIndex >= progressSeekBar.getMax()) {

                playbackIndex = 0;
                playbackController.stop();
                Log.d("Stop", "here");
                return;
            } else {

                // The first tick of a run, at index 0, skips this block. Later ticks dismiss a
                // showing progressDialog and start music only if it is not already playing. This
                // is the only place in this class that dismisses progressDialog.
                if (playbackIndex > 0) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                            mediaPlayer.start();
                        }
                    }
                }

                // Secondary progress holds the size of renderedFrames. The check below shows a new
                // frame only while the tick position is behind that count.
                progressSeekBar.setSecondaryProgress(app.renderedFrames.size());

                // An empty renderedFrames makes this modulo throw ArithmeticException. The catch
                // below absorbs it, and the next posted tick runs again.
                playbackIndex = playbackIndex % (app.renderedFrames.size());

                if (progressSeekBar.getProgress() < progressSeekBar.getSecondaryProgress()) {
                    // The signature is keyed on the file's lastModified time, so a file rewritten
                    // at the same path gets a new cache key. The disk cache is also turned off for
                    // these frames.
                    RequestOptions options = new RequestOptions()
                            .signature(new MediaStoreSignature("", new File(app.renderedFrames.get(playbackIndex)).lastModified(), 0))
                            .diskCacheStrategy(DiskCacheStrategy.NONE);
                    // Glide.with(this) ties the request to the activity's lifecycle. The decoded
                    // bitmap reaches previewImage through a new FrameImageTarget on each tick.
                    Glide.with(this)
                            .asBitmap()
                            .load(app.renderedFrames.get(playbackIndex))
                            .apply(options)
                            .into(new FrameImageTarget());
                    // The index moves forward only when a frame was actually requested on this
                    // tick.
                    playbackIndex++;
                    if (!userSeeking) {
                        progressSeekBar.setProgress(playbackIndex);
                    }


                    // Elapsed time is ticks / 30 slides times the seconds per slide. For example,
                    // index 45 at 2 s gives 1.5 × 2 = 3 s, shown as "00:03".
                    int ss = (int) (((playbackIndex / 30f) * (slideSeconds)));

                    int mm = ss / 60;
                    ss = ss % 60;

                    leftSeekText.setText(String.format("%02d:%02d", mm, ss));

                    // Total length counts AppUtils.selectedImages, not renderedFrames. For example, 10
                    // images at 2 s give 20 s, shown as "00:20".
                    ss = (int) (AppUtils.selectedImages.size() * slideSeconds);
                    mm = ss / 60;
                    ss = ss % 60;
                    rightSeekText.setText(String.format("%02d:%02d", mm, ss));
                }
            }
        } catch (Exception e) {
            // Any exception from this tick lands here, and playbackIndex keeps the value it had
            // when the exception was thrown.
            glideManager = Glide.with(this);
            Log.d("call", "catch  " + e.toString());
        }
    }

    /**
     * Returns the free space on the data partition in whole megabytes, rounded down.
     */
    private static long getAvailableStorageMb() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // The block count is cast to long before the multiply, so a partition over 2 GB cannot
        // overflow int. For example, 25,600 blocks × 4096 bytes = 104,857,600 bytes, which is 100
        // MB. The save check still counts 100 MB as too little.
        long availableBytes = (long) stat.getAvailableBlocks() * stat.getBlockSize();
        return availableBytes / (1024 * 1024);
    }

    /**
     * A plain request with no extras, used for the single native ad load in initViews.
     */
    private synchronized AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Warns that storage is low and offers the system settings screen. The two branches differ
     * only in the dialog style, which is applied above LOLLIPOP.
     */
    private void showLowStorageDialog() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            builder.setTitle("Insufficient Storage !");
            builder.setMessage("This device does not have enough space to create this video. Consider deleting apps or content you no longer need and try again.");
            builder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Request code 0 does not match musicRequestCode, so onActivityResult ignores
                    // the return from settings.
                    startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } else {
            builder = new AlertDialog.Builder(this);
            builder.setTitle("Insufficient Storage !");
            builder.setMessage("This device does not have enough space to create this video. Consider deleting apps or content you no longer need and try again.");
            builder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }

    }

    /**
     * Must run before anything calls playMusicIfIdle or updatePlaybackFrame, because both of them
     * read progressDialog without a null check.
     */
    void createProgressDialog() {
        progressDialog = new Dialog(this);
        // The no-title feature has to be requested before setContentView, because Android rejects
        // feature requests after content has been added.
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialog.setCancelable(false);
        progressDialog.setContentView(R.layout.circle_progress_dialog);
    }

    /**
     * Applies frame overlay number position from framePaths. Position 0 clears the overlay at
     * once. Any other position loads the image on a worker thread, shows it over the preview and
     * saves it as a PNG for encoding, with managed dialog 0 showing while it runs.
     */
    @SuppressLint("StaticFieldLeak")
    public void loadPreviewFrame(final int position) {
        if (position == 0) {
            hasFrameOverlay = false;
            frameImage.setImageBitmap(null);
        } else {
            hasFrameOverlay = true;
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Builds the spinner dialog in onCreateDialog case 0. onImageLoaded removes it
                    // again.
                    showDialog(0);
                }

                // Runs on the worker thread through doInBackground. submit().get() blocks until
                // Glide has decoded the image, which is why it cannot run on the main thread.
                protected Void loadImage(Void... params) {
                    try {
                        frameBitmap = Glide.with(SlideMakerActivity.this).asBitmap().load(Uri.parse(framePaths.get(position)))
                                .apply(new RequestOptions()
                                        .override(AppUtils.getImageSize(getApplicationContext()), AppUtils.getImageSize(getApplicationContext()))
                                )
                                .submit(-1, -1).get();
                        // override only bounds the decoded size. This rescale forces an exact
                        // square of AppUtils.getImageSize pixels, so the overlay matches the
                        // square preview.
                        frameBitmap = Bitmap.createScaledBitmap(frameBitmap, AppUtils.getImageSize(getApplicationContext()), AppUtils.getImageSize(getApplicationContext()), true);
                    } catch (ExecutionException e) {
                        Log.e(TAG, e.getMessage());
                    } catch (InterruptedException e) {
                        Log.e(TAG, e.getMessage());
                    }
                    return null;
                }

                @SuppressLint("WrongThread")
                protected void onImageLoaded(Void result) {
                    frameImage.setImageBitmap(frameBitmap);
                    // Each new frame overwrites this same file. encodeVideo reads it through
                    // framePath.
                    framePath = AppUtils.appDir + "/.tempM/frame.png";
                    File frame = new File(framePath);
                    try {
                        FileOutputStream out = new FileOutputStream(frame);
                        // PNG is lossless, so the quality value of 70 has no effect on the output.
                        frameBitmap.compress(Bitmap.CompressFormat.PNG, 70, out);
                        out.close();
                        // On KitKat and later, only this one file is scanned. Older versions get a
                        // broadcast that names the file.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri contentUri = Uri.fromFile(frame);
                            mediaScanIntent.setData(contentUri);
                            sendBroadcast(mediaScanIntent);
                        } else {
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(frame)));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // This runs after the try/catch, so the spinner is removed even when the write
                    // fails.
                    removeDialog(0);
                }

                @Override
                protected Void doInBackground(Void... params) {
                    return loadImage(params);
                }

                @Override
                @SuppressLint("WrongThread")
                protected void onPostExecute(Void result) {
                    onImageLoaded(result);
                }

            }.execute();
        }
    }

    @Override
    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

    }

    /**
     * Applies only timer seek bar events with seekParams.fromUser set, taking seekParams.progress as whole
     * seconds per slide. For example, 3 s over 10 images gives a 30 s movie and a 100 ms tick
     * (3000 / 30).
     */
    @Override
    public void onSeeking(SeekParams seekParams) {
        Log.i(TAG, "" + seekParams.seekBar);
        Log.i(TAG, "" + seekParams.progress);
        Log.i(TAG, "" + seekParams.progressFloat);
        Log.i(TAG, "" + seekParams.fromUser);
        Log.i(TAG, "" + seekParams.thumbPosition);
        Log.i(TAG, "" + seekParams.tickText);
        // Events from other bars, and changes the user did not make, are ignored.
        if (seekParams.seekBar == timerSeekBar) {
            if (seekParams.fromUser) {
                slideDurationSeconds = seekParams.progress;
                slideDurationText.setText("Slide Change Duration : " + seekParams.progress + "Sec.");
                movieLength = slideDurationSeconds * AppUtils.selectedImages.size();
                movieLengthText.setText("Movie Length : " + movieLength + " Sec.");
                slideSeconds = slideDurationSeconds;
                // Only the values 1 to 4 map to a millisecond duration. For any other progress,
                // slideDurationMs and the tick keep their previous values, although slideSeconds
                // has already changed.
                if (slideDurationSeconds == 1) {
                    slideDurationMs = 1000f;
                } else if (slideDurationSeconds == 2) {
                    slideDurationMs = 2000f;
                } else if (slideDurationSeconds == 3) {
                    slideDurationMs = 3000f;
                } else if (slideDurationSeconds == 4) {
                    slideDurationMs = 4000f;
                }
                // For example, 1 s gives 33 ms and 4 s gives 133 ms. PlaybackController reads this
                // field each time it reposts, so the new rate applies from the next tick.
                frameIntervalMs = Math.round(slideDurationMs / 30);
            }
        }
    }

    /**
     * Finds the views, wires this activity as their listener and sizes the preview. It then sets
     * up the bar and labels from the image count, and starts the native ad load and the
     * interstitial calls. AppUtils.selectedImages must already be filled.
     */
    void initViews() {
        backButton = findViewById(R.id.btnBack);
        saveButton = findViewById(R.id.btnSave);
        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        frameContainer = findViewById(R.id.contentFrame);
        ViewGroup.LayoutParams layoutParams = frameContainer.getLayoutParams();
        frameImage = findViewById(R.id.idframe);
        previewImage = findViewById(R.id.previewImageView);

        // Width and height both take the screen width, so the preview area is square, like the
        // overlay bitmaps.
        layoutParams.width = AppUtils.getScreenWidth(this);
        layoutParams.height = AppUtils.getScreenWidth(this);
        frameContainer.setLayoutParams(layoutParams);
        leftSeekText = findViewById(R.id.tvLeftSeek);
        rightSeekText = findViewById(R.id.tvRightSeek);
        slideDurationText = findViewById(R.id.txtSlideDuration);
        movieLengthText = findViewById(R.id.txtMovieLength);
        progressSeekBar = findViewById(R.id.seekBarplayer);
        // One bar step per tick. For example, 45 images give a max of 1350.
        progressSeekBar.setMax(AppUtils.selectedImages.size() * 30);
        // For example, 45 images at 2 s give 90 s, shown as "01:30".
        int ss = (int) (AppUtils.selectedImages.size() * slideSeconds);
        movieLength = ss;
        movieLengthText.setText("Movie Length : " + ss + " Sec.");
        int mm = ss / 60;
        ss = ss % 60;
        rightSeekText.setText(String.format("%02d:%02d", mm, ss));
        playButton = findViewById(R.id.btnPlay);
        stopButton = findViewById(R.id.btnstop);
        playButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        musicNameText = findViewById(R.id.txtMName);
        startDurationText = findViewById(R.id.txtStartDuration);
        frameButton = findViewById(R.id.btnFrame);
        musicButton = findViewById(R.id.btnMusic);
        timerButton = findViewById(R.id.btnTimer);
        addMusicButton = findViewById(R.id.btnAddMusic);
        musicLayout = findViewById(R.id.musicLayout);
        closeFrameLayout = findViewById(R.id.closeframe);
        closeFrameLayout.setOnClickListener(this);
        closeMusicLayout = findViewById(R.id.closemusic);
        closeMusicLayout.setOnClickListener(this);
        closeThemeLayout = findViewById(R.id.closetheme);
        closeThemeLayout.setOnClickListener(this);
        closeTimerLayout = findViewById(R.id.closetime);
        closeTimerLayout.setOnClickListener(this);
        timerLayout = findViewById(R.id.timerLayout);
        addMusicLayout = findViewById(R.id.llAddmusic);
        musicSeekBar = findViewById(R.id.sldMpPlayer);
        musicSeekBar.setOnSeekBarChangeListener(this);
        timerSeekBar = findViewById(R.id.sldTimer);
        timerSeekBar.setOnSeekChangeListener(this);
        musicPlayerLayout = findViewById(R.id.llMusicPlayerLayout);
        frameLayout = findViewById(R.id.frameLayout);
        themeLayout = findViewById(R.id.thmeLayout);
        musicTabLayout = findViewById(R.id.lbtnMusic);
        timerTabLayout = findViewById(R.id.lbtnTimer);
        themeTabLayout = findViewById(R.id.lbtnTheme);
        frameTabLayout = findViewById(R.id.lbtnFrame);
        buttonLayout = findViewById(R.id.buttonlayout);
        removeMusicLayout = findViewById(R.id.llremoveMusic);
        mainPlayerLayout = findViewById(R.id.mainplayerlayout);

        frameRecycler = findViewById(R.id.rcFrame);
        themeRecycler = findViewById(R.id.rctheme);
        frameRecycler.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        themeRecycler.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        themeTabLayout.setOnClickListener(this);
        frameTabLayout.setOnClickListener(this);
        timerTabLayout.setOnClickListener(this);
        musicTabLayout.setOnClickListener(this);
        addMusicButton.setOnClickListener(this);
        removeMusicLayout.setOnClickListener(this);
        slideDurationText.setText("Slide Change Duration : 2 Sec.");
        adView = findViewById(R.id.ntv);
        // The cast needs R.id.ntv to be a UnifiedNativeAdView in the layout; any other view type
        // throws ClassCastException here.
        final UnifiedNativeAdView nativeAdView = (UnifiedNativeAdView) adView;
        final AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(), getResources().getString(R.string.NADS));

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                populateAdView(ad, nativeAdView);
            }
        });


        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {

                builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                        populateAdView(ad, nativeAdView);
                    }
                });
            }

        })
                .build();

        // A single load request. A successful load reaches populateAdView through the listener
        // registered above.
        adLoader.loadAd(buildAdRequest());
        AppUtils.loadInterstitialAd(this);
        AppUtils.showInterstitialAd();
    }

    @Override
    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

    }

    /**
     * Shows the play button, hides the player and marks the controller paused. A tick that is
     * already queued still runs once and then does not repost.
     */
    void pausePlayback() {
        playButton.setVisibility(View.VISIBLE);
        mainPlayerLayout.setVisibility(View.GONE);
        playbackController.pause();
        // The track is paused and rewound to the start offset chosen on the music bar, so the next
        // play starts the music from there, not from where it stopped.
        if (hasMusic) {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                mediaPlayer.seekTo(musicSeekBar.getProgress());
            }
        }
    }

    /**
     * Fills framePaths with asset URIs, with f1.png first. The loop starts at 1 and so skips the
     * first name in the listing. If listing fails, the list holds only f1.png.
     */
    void loadFrameList() {
        try {
            String files[] = getAssets().list("frame");
            framePaths.add("file:///android_asset/frame/f1.png");
            for (int i = 1; i < files.length; i++) {
                framePaths.add("file:///android_asset/frame/" + files[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears renderedFrames and removes queued ticks before restarting, so playback starts again
     * from an empty list.
     */
    public void restartPreview() {
        // Clears the shared static flag that the exit confirmation in onBackPressed sets to true.
        ExApplication.stopImageCreation = false;
        app.renderedFrames.clear();
        // Pending ticks are dropped before stop() and resumePlayback, so the restarted loop is the
        // only one on the handler.
        playbackHandler.removeCallbacks(playbackController);
        playbackController.stop();
        Glide.get(this).clearMemory();
        // Glide requires the disk cache to be cleared off the main thread, so it runs on its own
        // thread. Memory is cleared directly on the line above.
        new ClearCacheThread().start();
        FileUtils.ensureDirectories();
        glideManager = Glide.with(this);
        resumePlayback();
    }

    /**
     * play() resets playbackIndex to 0, so playback always starts again at the first frame.
     */
    public void resumePlayback() {
        if (hasMusic) mediaPlayer.start();
        playbackController.play();
    }

    /**
     * Builds the encoder arguments and leaves this screen. The arrays are chosen by three things:
     * whether music is set, whether the remaining audio is shorter than the movie, and whether a
     * frame overlay is set. The chosen array is stored in AppUtils.ffmpegCommand, the picked-music
     * statics are cleared, StoryCreateActivity is started and this activity finishes.
     */
    void encodeVideo() {
        // Every array names this file as a concat-list input ("-f concat -safe 0 -i"). Any copy
        // left from an earlier run is deleted here.
        File file = new File(FileUtils.videoDir, "video.txt");

        if (file.exists()) {
            file.delete();
        }
        // In every array, "-r" before the list input sets its rate to 30 / slideSeconds. For
        // example, 2 s gives "15.0", so the 30 entries of one slide last 2 seconds. The output is
        // forced to 30 fps.
        if (hasMusic) {
            // Movie length in milliseconds. For example, 20 s gives 20,000.
            int duration = movieLength * 1000;
            // Audio left after the start offset. For example, a 180,000 ms track started at 30,000
            // leaves 150,000.
            remainingDuration = totalDuration - playbackPositionMs;
            Log.d("StartAudioduration", "" + playbackPositionMs);
            if (AppUtils.ffmpegCommand != null) {
                AppUtils.ffmpegCommand = null;
            }
            // When the audio left is shorter than the movie, these arrays leave out "-shortest",
            // so the output runs for the full video length. Otherwise, as in 150,000 ≥ 20,000, the
            // else branch adds "-shortest" so the output stops with the shorter stream.
            if (remainingDuration < duration) {
                if (hasFrameOverlay) {
                    // Inputs in order: 0 is the frame list, 1 is the overlay PNG, and 2 is the
                    // music. "overlay=0:0" places input 1 at the top-left of input 0. "-ss" comes
                    // before the music input, so it seeks that input only, in whole seconds:
                    // 30,500 ms becomes 30.
                    AppUtils.ffmpegCommand =
                            new String[]{
                                    "-y",
                                    "-r", String.valueOf(30f/slideSeconds),
                                    "-f", "concat", "-safe", "0",
                                    "-i", file.getAbsolutePath(),
                                    "-i", framePath,
                                    "-filter_complex", "overlay=0:0",
                                    "-ss", "" + playbackPositionMs / 1000,
                                    "-i", musicPath,
                                    "-map", "0:0",
                                    "-map", "1:0",
                                    "-map", "2:0",
                                    "-vcodec", "libx264",
                                    "-acodec", "aac",
                                    "-r", "30",
                                    "-pix_fmt", "yuv420p",
                                    "-strict", "experimental",
                                    "-preset", "ultrafast",
                                    AppUtils.outputPath
                            };
                } else {
                    // Same as the overlay case without the PNG input, so the music becomes input
                    // 1.
                    AppUtils.ffmpegCommand =
                            new String[]{
                                    "-y",
                                    "-r", String.valueOf(30f/slideSeconds),
                                    "-f", "concat", "-safe", "0",
                                    "-i", file.getAbsolutePath(),
                                    "-ss", "" + playbackPositionMs / 1000,
                                    "-i", musicPath,
                                    "-map", "0:0",
                                    "-map", "1:0",
                                    "-vcodec", "libx264",
                                    "-acodec", "aac",
                                    "-r", "30",
                                    "-pix_fmt", "yuv420p",
                                    "-strict", "experimental",
                                    "-preset", "ultrafast",
                                    AppUtils.outputPath
                            };
                }

            } else {
                // Audio is at least as long as the movie. Same inputs as the overlay case above,
                // plus "-shortest".
                if (hasFrameOverlay) {

                    AppUtils.ffmpegCommand =
                            new String[]{
                                    "-y",
                                    "-r", String.valueOf(30f/slideSeconds),
                                    "-f", "concat", "-safe", "0",
                                    "-i", file.getAbsolutePath(),
                                    "-i", framePath,
                                    "-filter_complex", "overlay=0:0",
                                    "-ss", "" + playbackPositionMs / 1000,
                                    "-i", musicPath,
                                    "-map", "0:0",
                                    "-map", "1:0",
                                    "-map", "2:0",
                                    "-vcodec", "libx264",
                                    "-acodec", "aac",
                                    "-r", "30",
                                    "-pix_fmt", "yuv420p",
                                    "-strict", "experimental",
                                    "-shortest",
                                    "-preset", "ultrafast",
                                    AppUtils.outputPath
                            };
                } else {

                    AppUtils.ffmpegCommand =
                            new String[]{
                                    "-y",
                                    "-r", String.valueOf(30f/slideSeconds),
                                    "-f", "concat", "-safe", "0",
                                    "-i", file.getAbsolutePath(),
                                    "-ss", "" + playbackPositionMs / 1000,
                                    "-i", musicPath,
                                    "-map", "0:0",
                                    "-map", "1:0",
                                    "-vcodec", "libx264",
                                    "-acodec", "aac",
                                    "-r", "30",
                                    "-pix_fmt", "yuv420p",
                                    "-strict", "experimental",
                                    "-shortest",
                                    "-preset", "ultrafast",
                                    AppUtils.outputPath
                            };
                }
            }
        } else {

            // With no music there is no audio input, audio codec or seek, and the length is set by
            // the frame list alone.
            if (hasFrameOverlay) {
                Log.d("With Frame No music", "With Frame No music");
                AppUtils.ffmpegCommand =
                        new String[]{
                                "-y",
                                "-r", String.valueOf(30f/slideSeconds),
                                "-f", "concat", "-safe", "0",
                                "-i", file.getAbsolutePath(),
                                "-i", framePath,
                                "-filter_complex", "overlay=0:0",
                                "-vcodec", "libx264",
                                "-r", "30",
                                "-pix_fmt", "yuv420p",
                                "-preset", "ultrafast",
                                AppUtils.outputPath
                        };
            } else {
                AppUtils.ffmpegCommand =
                        new String[]{
                                "-y",
                                "-r", String.valueOf(30f/slideSeconds),
                                "-f", "concat", "-safe", "0",
                                "-i", file.getAbsolutePath(),
                                "-vcodec", "libx264",
                                "-r", "30",
                                "-pix_fmt", "yuv420p",
                                "-preset", "ultrafast",
                                AppUtils.outputPath
                        };
            }
        }

        // Logs each argument with its index, one line per argument.
        for (int i = 0; i < AppUtils.ffmpegCommand.length; i++) {
            Log.d("command : ", "[" + i + "] " + AppUtils.ffmpegCommand[i]);
        }

        // The picked-music statics are cleared here, so a later session does not start with this
        // track already chosen.
        AppUtils.selectedMusicName = null;
        AppUtils.selectedMusicPath = null;
        // CLEAR_TOP together with finish() means this screen is not left behind
        // StoryCreateActivity.
        Intent i = new Intent(SlideMakerActivity.this, StoryCreateActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    /**
     * Handles only a successful return from AddMusicActivity. The track path and name arrive
     * through AppUtils statics, and each one is cleared as soon as it is read.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == musicRequestCode && resultCode == RESULT_OK) {
            hasMusic = true;
            musicPath = AppUtils.selectedMusicPath;
            AppUtils.selectedMusicPath = null;
            musicPlayerLayout.setVisibility(View.VISIBLE);
            addMusicLayout.setVisibility(View.GONE);
            removeMusicLayout.setVisibility(View.VISIBLE);
            try {
                // setDataSource needs the player to be idle, which is its state when it is first
                // created and after reset() in the remove-music branch.
                mediaPlayer.setDataSource(musicPath);
                mediaPlayer.prepare();
                musicSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                // A new track starts where its bar shows, not at an earlier track's offset.
                playbackPositionMs = mediaPlayer.getCurrentPosition();
                // prepare() is synchronous, so the duration can be read at once. The music bar
                // then runs from 0 to the track length in milliseconds.
                totalDuration = mediaPlayer.getDuration();
                // setMin exists only from API 26 (O). Older versions keep the default minimum of
                // 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    musicSeekBar.setMin(0);
                }
                musicSeekBar.setMax(totalDuration);
                startDurationText.setText(formatTime(mediaPlayer.getCurrentPosition(), true));
                musicNameText.setText(AppUtils.selectedMusicName);
                AppUtils.selectedMusicName = null;
            } catch (IOException e) {
                // hasMusic is already true at this point, and the remove branch of onClick sets it
                // back to false and resets the player.
                e.printStackTrace();
                // A track that can't be opened is dropped, as if removed.
                onClick(removeMusicLayout);
            }
        }
    }

    /**
     * Closes the first open panel, checked in this order: music, theme, frame, timer, then the
     * running player. If none is open, it asks before leaving. Closing the theme or frame panel
     * drops its adapter, so the next open builds a new one.
     */
    @Override
    public void onBackPressed() {
        if (musicLayout.getVisibility() == View.VISIBLE) {
            Log.d("musiclayout", "musiclayout");
            musicLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);
        } else if (themeLayout.getVisibility() == View.VISIBLE) {
            Log.d("frame", "themelayout");
            themeRecycler.removeAllViews();
            themeAdapter = null;
            themeLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);
        } else if (frameLayout.getVisibility() == View.VISIBLE) {
            Log.d("frame", "framelayout");
            frameRecycler.removeAllViews();
            frameAdapter = null;
            frameLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);
        } else if (timerLayout.getVisibility() == View.VISIBLE) {
            Log.d("timer", "timerlayout");
            timerLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);
        } else if (mainPlayerLayout.getVisibility() == View.VISIBLE) {
            pausePlayback();
        } else {
            Log.d("backpressed", "backpressed");
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            } else {

                builder = new AlertDialog.Builder(this);
            }
            // The dialog cannot be dismissed by touching outside it; the user must pick a button.
            builder.setCancelable(false);
            builder.setTitle("Warning!");
            builder.setMessage("Do you want to cancel movie creation ?");
            builder.setPositiveButton("Yes, Exit!", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    pendingView = null;
                    // Ends image creation through the shared static flag, and removes the pending
                    // tick so no frame loads after the activity finishes.
                    ExApplication.stopImageCreation = true;
                    playbackHandler.removeCallbacks(playbackController);
                    // The theme goes back to Mix and is saved, so the next session starts from
                    // that theme.
                    app.themeType = ThemeType.Mix;
                    app.saveTheme(app.themeType.toString());
                    AppUtils.startTab = 1;
                    startActivity(new Intent(getApplicationContext(), HomeScreen.class));
                    finish();
                }
            });
            builder.setNegativeButton("Opps!, No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * Handles clicks by checking the view's identity against the fields set in initViews. Each
     * panel tab hides buttonLayout, and each close action shows it again.
     */
    @Override
    public void onClick(View v) {
        // The music panel shows the player and remove controls when a track is loaded, and the add
        // control when none is.
        if (v == musicTabLayout) {
            musicLayout.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.GONE);
            if (!hasMusic) {
                musicPlayerLayout.setVisibility(View.GONE);
                addMusicLayout.setVisibility(View.VISIBLE);
                removeMusicLayout.setVisibility(View.GONE);
            } else {
                removeMusicLayout.setVisibility(View.VISIBLE);
                addMusicLayout.setVisibility(View.GONE);
                musicPlayerLayout.setVisibility(View.VISIBLE);
            }
        } else if (v == timerTabLayout) {
            buttonLayout.setVisibility(View.GONE);
            timerLayout.setVisibility(View.VISIBLE);
        } else if (v == themeTabLayout) {
            themeLayout.setVisibility(View.VISIBLE);
            new ThemeLoadTask().execute();
            buttonLayout.setVisibility(View.GONE);
        } else if (v == frameTabLayout) {
            frameLayout.setVisibility(View.VISIBLE);
            new FrameLoadTask().execute();
            buttonLayout.setVisibility(View.GONE);
        } else if (v == addMusicButton) {
            // A playing track is paused before the picker opens. onActivityResult later loads the
            // new pick into the same player.
            if (hasMusic) {
                mediaPlayer.pause();
            }
            startActivityForResult(new Intent(getApplicationContext(), AddMusicActivity.class), musicRequestCode);

        } else if (v == removeMusicLayout) {
            hasMusic = false;
            // reset() puts the player back in the idle state, which the next setDataSource needs.
            mediaPlayer.reset();
            musicPlayerLayout.setVisibility(View.GONE);
            addMusicLayout.setVisibility(View.VISIBLE);
            removeMusicLayout.setVisibility(View.GONE);
        } else if (v == backButton) {

            onBackPressed();
        } else if (v == playButton) {
            playButton.setVisibility(View.GONE);
            mainPlayerLayout.setVisibility(View.VISIBLE);
            playbackController.play();
            if (hasMusic) {
                mediaPlayer.start();
            }
        } else if (v == stopButton) {
            pausePlayback();
        } else if (v == saveButton) {
            // Needs more than 100 MB free. Exactly 100 MB still shows the storage dialog, and the
            // method stops there.
            long availableMb = getAvailableStorageMb();
            if (availableMb <= 100) {
                showLowStorageDialog();
                return;
            }
            pausePlayback();
            // Opens the name dialog (case 2 in onCreateDialog). The keyboard is toggled so the
            // user can type right away.
            showDialog(2);
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }

        } else if (v == closeTimerLayout) {
            timerLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);
        } else if (v == closeMusicLayout) {

            musicLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);
        } else if (v == closeFrameLayout) {
            frameRecycler.removeAllViews();
            frameAdapter = null;
            frameLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);
        } else if (v == closeThemeLayout) {
            themeRecycler.removeAllViews();
            themeAdapter = null;
            themeLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Prepares the shared state before the views are built. progressDialog and the scale factor
     * have to be set first, because the initial texts and the tick interval depend on them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the screen on while this window is showing, through preview and naming.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slide_maker);
        createProgressDialog();
        glideManager = Glide.with(this);
        app = ExApplication.getInstance();
        // Seconds per slide from the application. For example, 3 gives 3000 ms and a 100 ms tick.
        slideSeconds = app.getScaleFactor();
        slideDurationMs = slideSeconds * 1000;
        frameIntervalMs = Math.round(slideDurationMs / 30);
        // The list and the stop flag are reset before the service starts, so the preview begins
        // with no rendered frames.
        app.renderedFrames.clear();
        ExApplication.stopImageCreation = false;

        // The saved theme is passed to ImageCreatorService under "selected_theme".
        Intent intent = new Intent(getApplicationContext(), ImageCreatorService.class);
        intent.putExtra("selected_theme", app.getSavedTheme());
        app.startService(intent);

        Log.d("Video Images Size", "" + app.renderedFrames.size());

        // instance is set before the views exist; onDestroy clears it.
        instance = this;
        mediaPlayer = new MediaPlayer();
        initViews();
        // Needs at least one entry in AppUtils.selectedImages; get(0) throws on an empty list.
        glideManager.load(AppUtils.selectedImages.get(0).path).into(previewImage);
    }

    /**
     * Builds managed dialogs. Id 0 is the loading spinner, id 2 is the name input for saving and
     * id 3 is a spinner ProgressDialog. The activity caches each one until removeDialog is called
     * for its id, after which the next showDialog builds it again.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                currentDialog = new Dialog(this);
                currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                currentDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                currentDialog.setCancelable(false);
                currentDialog.setContentView(R.layout.circle_progress_dialog);
                return currentDialog;
            case 2:
                currentDialog = new Dialog(this);
                currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                currentDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                currentDialog.setContentView(R.layout.input_dialog);
                final EditText input = currentDialog.findViewById(R.id.edtInput);
                final TextView charCount = currentDialog.findViewById(R.id.txtCharCount);
                input.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Pads the count to two digits, so 7 characters show "07/30" and 12 show
                        // "12/30".
                        if (input.getText().length() >= 10) {
                            charCount.setText(input.getText().length() + "/30");
                        } else {
                            charCount.setText("0" + input.getText().length() + "/30");
                        }

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                final TextView okButton = currentDialog.findViewById(R.id.btnOk);
                TextView cancelButton = currentDialog.findViewById(R.id.btnCancle);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A non-empty name is required. The dialog is removed before encodeVideo,
                        // which finishes the activity.
                        if (input.getText().length() > 0) {
                            removeDialog(2);
                            // The name is used as typed. For example, "trip" gives appDir +
                            // "/trip.mp4".
                            AppUtils.outputPath = AppUtils.appDir + "/" + input.getText() + ".mp4";
                            encodeVideo();
                            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (inputManager != null) {
                                inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                            }
                        } else {
                            // An empty name changes the hint to the prompt in red, but only when
                            // the current hint is one of these two strings; with any other hint
                            // nothing changes.
                            if (input.getHint().equals("Enter Music Name") || input.getHint().equals("Plase enter the project name")) {
                                input.setHint("Plase enter the project name");
                                input.setHintTextColor(Color.RED);
                            }
                        }
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeDialog(2);
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputManager != null) {
                            inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                        }
                    }
                });
                return currentDialog;
            // ProgressDialog
            case 3:
                currentDialog = new ProgressDialog(this);
                ((ProgressDialog) currentDialog).setMessage("Loading Data ...");
                ((ProgressDialog) currentDialog).setIndeterminate(false);
                ((ProgressDialog) currentDialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
                currentDialog.setCancelable(false);
                return currentDialog;
            default:
                return currentDialog;
        }
    }

    /**
     * Releases the player and clears the static instance. The exit path in onBackPressed releases
     * the player too, so the null check avoids a second release.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        instance = null;
    }

    /**
     * Only the user's drags on the music bar count. The bar's max is the track duration, so
     * progress is an offset in milliseconds, used both for the player and for encodeVideo.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == musicSeekBar) {
            if (fromUser) {
                Log.d("new value", "" + progress);
                mediaPlayer.seekTo(progress);
                // seekTo is asynchronous: the position read back may still be the old one.
                playbackPositionMs = progress;
                startDurationText.setText("Start : " + formatTime(progress, true));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Created during construction on the main thread, so every tick and openPreviewRunnable run on
     * the main looper.
     */
    Handler playbackHandler = new Handler();

    // Opens the finished video in the preview screen
    Runnable openPreviewRunnable = new Runnable() {
        @Override
        public void run() {
            // Clears the shared AppUtils.videoFrames list and removes any other queued copy of
            // this runnable before it leaves the screen, passing the output path and "Slide" as
            // the source.
            if (AppUtils.videoFrames.size() > 0) {
                AppUtils.videoFrames.clear();
            }
            playbackHandler.removeCallbacks(openPreviewRunnable);
            Intent intent = new Intent(SlideMakerActivity.this, VideoPreviewActivity.class);
            intent.putExtra("videopath", AppUtils.outputPath);
            intent.putExtra("fromactivity", "Slide");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    };

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Runs each time the window gains focus. With ads allowed, expand measures and animates the ad
     * view again; without them, the view is hidden.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            if (AppUtils.shouldShowAds(this)) {
                expand(adView);
            } else {
                adView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the frame thumbnail adapter. The list comes from assets on the worker thread, and the
     * adapter is set on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    class FrameLoadTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The list is built only once. Opening the tab again reuses it and only creates a new
            // adapter.
            if (framePaths == null) {
                framePaths = new ArrayList<>();
                loadFrameList();
            }
            return true;
        }

        /**
         * This has the same signature as AsyncTask.onPostExecute, so it overrides it even without
         * the annotation, and it runs on the main thread.
         */
        protected void onPostExecute(Boolean result) {
            onOptionsLoaded(result);
        }

        protected void onOptionsLoaded(Boolean result) {
            super.onPostExecute(result);
            frameAdapter = new ThumbnailAdapter(getApplicationContext(), framePaths);
            frameRecycler.setAdapter(frameAdapter);
        }
    }

    /**
     * Builds a new ThemeAdapter each time the theme tab opens. The background step does no work,
     * so the adapter is set as soon as the task completes.
     */
    @SuppressLint("StaticFieldLeak")
    class ThemeLoadTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return true;
        }

        protected void onPostExecute(Boolean result) {
            onThemesLoaded(result);
        }

        protected void onThemesLoaded(Boolean result) {
            super.onPostExecute(result);
            themeAdapter = new ThemeAdapter(getApplicationContext());
            themeRecycler.setAdapter(themeAdapter);
        }
    }

    /**
     * Glide requires clearDiskCache to run off the main thread, which is why restartPreview uses
     * this thread for it.
     */
    class ClearCacheThread extends Thread {
        @Override
        public void run() {
            Glide.get(SlideMakerActivity.this).clearDiskCache();
        }
    }

    /**
     * Receives each decoded preview frame and shows it in previewImage.
     */
    class FrameImageTarget extends SimpleTarget<Bitmap> {
        @Override
        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
            previewImage.setImageBitmap(bitmap);
        }
    }

    /**
     * Runs the preview loop on playbackHandler. Each run() performs one updatePlaybackFrame and
     * then reposts itself after frameIntervalMs, unless paused is set. play() clears the flag and
     * queues the first tick. pause() and stop() set it, so the loop ends after any tick that is
     * already queued.
     */
    class PlaybackController implements Runnable {
        boolean paused = false;

        public boolean isPaused() {
            return paused;
        }

        /**
         * Removes any queued tick before posting the next one, so two loops cannot run at once.
         * The first frame comes one interval after the call.
         */
        public void play() {
            paused = false;
            playButton.setVisibility(View.GONE);
            mainPlayerLayout.setVisibility(View.VISIBLE);
            if (hasMusic) {
                playMusicIfIdle();
            }
            Log.d("Runnable", "Play");
            // Every play starts from the first frame; a paused preview does not resume where it
            // stopped.
            playbackIndex = 0;
            // A tick still queued from before a stop is dropped, so only one loop runs.
            playbackHandler.removeCallbacks(playbackController);
            playbackHandler.postDelayed(playbackController, frameIntervalMs);
            if (hasMusic) {
                mediaPlayer.start();
            }

        }

        /**
         * This only sets the flag and pauses the music. The visible controls are left alone;
         * pausePlayback changes those.
         */
        public void pause() {
            paused = true;
            playbackIndex = 0;
            Log.d("Runnable", "pause");
            if (hasMusic) {
                pauseMusic();
            }
        }

        /**
         * Goes through pausePlayback, so it also hides the player and rewinds the music to its
         * start offset, and then resets the bar.
         */
        public void stop() {
            pausePlayback();
            progressSeekBar.setProgress(0);
        }

        @Override
        public void run() {
            updatePlaybackFrame();
            // paused is read after the tick, so a stop() made during this tick prevents the
            // repost.
            if (!isPaused()) {
                playbackHandler.postDelayed(playbackController, frameIntervalMs);
            }
        }
    }
}
