/*
 * Plays a saved video file whose path comes in the launching intent, in a square player with a
 * seek bar and elapsed and total time labels, and lets the user share or delete that file.
 * onCreate sets up the rating prompt and the ad views, then calls initViews to bind the widgets
 * and setupVideoPlayer to load the path. That order matters because the player listeners use the
 * seek bar and labels that initViews assigns. While playing, progressRunnable reposts itself on
 * the shared handler every 100 ms, and each pause path removes it. Back, a successful delete and
 * the error dialog all lead to HomeScreen and finish this activity.
 */
package ph.talrolor.photoslideshowwithmusic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;

import ph.talrolor.photoslideshowwithmusic.config.RatingDialog;
import ph.talrolor.photoslideshowwithmusic.utils.AppUtils;

public class VideoPreviewActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Read from the "fromactivity" extra in onCreate and only logged there.
     */
    String fromActivity;
    /**
     * Set from the "videopath" extra in setupVideoPlayer; shareVideo and deleteVideo build their
     * File from it, so they rely on that call having run.
     */
    String videoPath;
    Button backButton, deleteButton, shareButton, playButton;
    RelativeLayout playContentLayout;
    Dialog dialog;
    RelativeLayout videoLayout;
    private VideoView videoView;
    private TextView leftTimeText;
    private TextView rightTimeText;
    SeekBar seekBar;
    /**
     * Created while the activity is constructed, so its callbacks run on the main thread, where
     * touching the views and the VideoView is allowed.
     */
    Handler handler = new Handler();

    PublisherAdView adView;
    View nativeAdView;

    /**
     * Copies the playback position in milliseconds into the seek bar and the elapsed label, then
     * schedules itself again in 100 ms. It keeps looping until a pause, completion or back path
     * calls removeCallbacks with this same instance.
     */
    Runnable progressRunnable = new Runnable() {
        public void run() {
            int position = videoView.getCurrentPosition();
            seekBar.setProgress(position);
            leftTimeText.setText(formatTime(position, true));
            handler.postDelayed(progressRunnable, 100);
        }
    };

    /**
     * Splits milliseconds into hours, minutes and seconds, padding minutes and seconds to two
     * digits. For example, 3725000 ms gives 3725 s, 62 min and 1 h, then 5 s and 2 min after the
     * modulo steps. That yields "01:02:05" with the flag set and "1:02:05" without it. Hours are
     * never wrapped, so 100 hours prints as "100".
     */
    public static String formatTime(int position, boolean alwaysShowTwoHours) {
        int seconds = position / 1000;
        int minutes = seconds / 60;
        int hours = minutes / 60;
        seconds %= 60;
        minutes %= 60;
        StringBuilder builder = new StringBuilder();
        builder.append(alwaysShowTwoHours && hours < 10 ? "0" : "").append(hours)
                .append(":");

        builder.append(minutes < 10 ? "0" : "").append(minutes).append(":");

        builder.append(seconds < 10 ? "0" : "").append(seconds);

        return builder.toString();
    }

    /**
     * Binds the native ad's assets into the inflated ad layout: it registers each asset view,
     * fills or hides it, and only then attaches the ad object.
     */
    private void populateNativeAd(UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView adView) {


        MediaView mediaView = adView.findViewById(R.id.ad_media);
        LinearLayout llbg = adView.findViewById(R.id.llbg);
        llbg.setBackgroundColor(Color.parseColor("#FFFFFF"));
        adView.setMediaView(mediaView);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));

        // A missing icon collapses with GONE, while a missing body or call to action below uses
        // INVISIBLE and so keeps its space in the layout.
        if (unifiedNativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    unifiedNativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
        ((TextView) adView.getHeadlineView()).setTextColor(Color.parseColor("#000000"));

        if (unifiedNativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(unifiedNativeAd.getBody());
            ((TextView) adView.getBodyView()).setTextColor(Color.parseColor("#FFFFFF"));
        }

        if (unifiedNativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
            //Shake animation for the call-to-action button
            final Animation shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.shake);
            //Start the animation
            ((Button) adView.getCallToActionView()).startAnimation(shakeAnimation);
            // Each time the shake ends, the listener schedules it again 5 s later, so the button
            // keeps shaking periodically for as long as the view exists.
            shakeAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {

                }

                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            //Now start animation again
                            ((Button) adView.getCallToActionView()).startAnimation(shakeAnimation);
                        }
                    }, 5000);

                }
            });

        }


        // Called after every asset view is registered and filled, so the ad is attached to a fully
        // populated layout.
        adView.setNativeAd(unifiedNativeAd);
    }

    /**
     * The dialog cannot be cancelled, so the only way out is OK, which goes through onBackPressed
     * and back to HomeScreen.
     */
    private void showErrorDialog(CharSequence text) {
        new AlertDialog.Builder(this).setTitle("Error")
                .setMessage(text).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onBackPressed();
            }
        }).setCancelable(false).show();
    }

    /**
     * Builds the rating prompt themed with the app's primary colours and titled with the app name.
     */
    private RatingDialog buildRatingDialog() {

        int primaryColor = getResources().getColor(R.color.colorPrimary);
        int primaryDarkColor = getResources().getColor(R.color.colorPrimaryDark);

        return new RatingDialog.Builder()
                .setHeaderColor(primaryDarkColor)
                .setBackgroundColor(primaryColor)
                .setButtonColor(primaryDarkColor)
                .setButtonTextColor(primaryColor)
                .setTitle(getResources().getString(R.string.app_name))
                .setIconColor(primaryDarkColor)
                .setEmail("support@apps.example")
                .build();
    }

    /**
     * Loads the path from the intent into the VideoView and wires the prepare and completion
     * callbacks that keep the seek bar in step.
     */
    private void setupVideoPlayer() {
        videoPath = getIntent().getStringExtra("videopath");
        videoView.setVideoPath(videoPath);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                int totalTime = mp.getDuration();
                rightTimeText.setText(formatTime(totalTime, true));
                // Positions the player at 100 ms rather than 0, and the seek bar progress is set
                // to match.
                videoView.seekTo(100);
                // The seek bar max is the duration in milliseconds, so progress values and player
                // positions share the same units.
                seekBar.setMax(totalTime);
                seekBar.setProgress(100);
                Log.d("TimeDu", "" + mp.getDuration());
            }
        });
        // On completion it stops the progress loop, rewinds to the same 100 ms starting point used
        // after prepare, resets the label and shows the play button again.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(progressRunnable);
                videoView.pause();
                seekBar.setProgress(100);
                videoView.seekTo(100);
                leftTimeText.setText(formatTime(seekBar.getProgress(), true));
                playButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Starts or pauses playback depending on the current state, hiding the play button while
     * playing and starting or stopping the progress loop to match.
     */
    private void togglePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
            handler.removeCallbacks(progressRunnable);
            playButton.setVisibility(View.VISIBLE);
        } else {
            videoView.start();
            playButton.setVisibility(View.GONE);
            handler.postDelayed(progressRunnable, 100);
        }
    }

    /**
     * Measures the view at its parent's exact width with an unspecified height to find its natural
     * height, then animates the height up from 0. On the last frame the height switches to
     * WRAP_CONTENT, so later content changes can still resize it. The duration is the height in dp
     * plus 300 ms; for example, 600 px at density 2 is 300 dp, giving 600 ms.
     */
    public static void expand(final View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration((int) (targetHeight / v.getContext().getResources()
                .getDisplayMetrics().density) + 300);
        v.startAnimation(a);
    }

    /**
     * Dialog id 1 is built in onCreateDialog as the delete confirmation.
     */
    private void showConfirmDialog() {
        showDialog(1);
    }

    private void deleteVideo() {
        // removeDialog discards the managed dialog instead of only hiding it, so the next delete
        // request builds a fresh one.
        removeDialog(1);

        File videoFile = new File(videoPath);
        // If the delete fails, an error dialog is shown and the method stops here, so the media
        // scan and navigation run only after a successful delete.
        if (!videoFile.delete()) {
            showErrorDialog("Error in deleting file");
            return;
        }
        // Scans the now-missing path so the media index drops the deleted video.
        AppUtils.scanMediaFile(VideoPreviewActivity.this, new File(videoPath), "video/*");
        onBackPressed();
    }

    private synchronized AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    void initViews() {
        videoLayout = findViewById(R.id.videoLayout);
        ViewGroup.LayoutParams params = videoLayout
                .getLayoutParams();
        // Both the height and the width are set to the screen width, which makes the video area a
        // square as wide as the screen.
        params.height = AppUtils.getScreenWidth(VideoPreviewActivity.this);
        params.width = AppUtils.getScreenWidth(VideoPreviewActivity.this);
        videoLayout.setLayoutParams(params);

        backButton = (Button) findViewById(R.id.btnBack);
        deleteButton = (Button) findViewById(R.id.btnDelete);
        shareButton = (Button) findViewById(R.id.btnShare);
        playButton = (Button) findViewById(R.id.btnPlay);
        playContentLayout = (RelativeLayout) findViewById(R.id.btnPlayContent);

        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        playContentLayout.setOnClickListener(this);

        videoView = (VideoView) findViewById(R.id.videoview);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);
        leftTimeText = (TextView) findViewById(R.id.tvLeftSeek);
        rightTimeText = (TextView) findViewById(R.id.tvRightSeek);

        AppUtils.loadInterstitialAd(this);
        AppUtils.showInterstitialAd();


    }

    public void shareVideo() {
        try {
            Uri uri;
            if (Build.VERSION.SDK_INT > 23) {
                uri = FileProvider.getUriForFile(this,
                        "ph.talrolor.photoslideshowwithmusic.provider", new File(videoPath));
            } else {
                uri = Uri.fromFile(new File(videoPath));
            }

            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");

            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(shareIntent, "Share File"));
        } catch (Exception ignored) {
        }
    }

    /**
     * Pauses playback if needed, then always opens HomeScreen and finishes rather than returning
     * to whichever screen launched this one.
     */
    public void onBackPressed() {
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pause();
                playButton.setVisibility(View.VISIBLE);
                handler.removeCallbacks(progressRunnable);
            }
        }
        startActivity(new Intent(getApplicationContext(), HomeScreen.class));
        finish();

    }

    /**
     * Each action button pauses playback first. The back path also sets videoView to null, so
     * later null checks in onBackPressed and onPause skip the player.
     */
    public void onClick(View v) {
        if (v == backButton) {
            if (videoView != null) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    videoView = null;
                    handler.removeCallbacks(progressRunnable);

                }
            }
            onBackPressed();
        } else if (v == deleteButton) {
            if (videoView != null) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playButton.setVisibility(View.VISIBLE);
                    handler.removeCallbacks(progressRunnable);

                }
            }
            showConfirmDialog();

        } else if (v == shareButton) {
            if (videoView != null) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playButton.setVisibility(View.VISIBLE);
                    handler.removeCallbacks(progressRunnable);

                }
            }
            shareVideo();
        } else if (v == playContentLayout) {
            togglePlayback();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The keep-screen-on flag is added to the window before the content view is set, so the
        // screen stays on while the preview is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);

        fromActivity = getIntent().getStringExtra("fromactivity");
        Log.d("fromactivity", "" + fromActivity);
        RatingDialog ratingDialog = buildRatingDialog();
        // The instance built here is only initialised. The one shown 1.5 s later is a fresh build,
        // and it is skipped if the activity is already finishing.
        ratingDialog.init(this);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (!isFinishing()) {
                    buildRatingDialog().show(VideoPreviewActivity.this);
                }
            }
        }, 1500);

        adView = findViewById(R.id.publisherAdView);
        nativeAdView = findViewById(R.id.ntv);
        final UnifiedNativeAdView nativeView = (UnifiedNativeAdView) nativeAdView;


        // The native ad loader uses the ad unit id from the NADS string resource, and a successful
        // load fills nativeView through populateNativeAd.
        AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(),
                getResources().getString(R.string.NADS));

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                populateNativeAd(unifiedNativeAd, nativeView);

            }
        });
        // On a failed load, this registers the same populate callback on the builder again.
        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {


                builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        populateNativeAd(unifiedNativeAd, nativeView);

                    }
                });

            }
        };

        builder.withAdListener(adListener).build().loadAd(buildAdRequest());

        // The banner is requested only when AppUtils.shouldShowAds allows it; otherwise it is
        // hidden and never loaded.
        if (AppUtils.shouldShowAds(VideoPreviewActivity.this)) {
            adView.setVisibility(View.VISIBLE);
            final PublisherAdRequest publisherAdRequest = new PublisherAdRequest.Builder().build();
            adView.loadAd(publisherAdRequest);
        } else {
            adView.setVisibility(View.GONE);
        }


        // Must run before setupVideoPlayer, which uses the videoView, seekBar and time labels that
        // initViews assigns.
        initViews();
        setupVideoPlayer();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds the delete confirmation from a custom layout with a transparent window background
        // and no title; OK deletes the file and Cancel removes the dialog.
        if (id == 1) {
            dialog = new Dialog(VideoPreviewActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.aalertdialog);
            dialog.setCancelable(true);

            TextView btnOk = (TextView) dialog.findViewById(R.id.btnOk);
            TextView btnCancel = (TextView) dialog.findViewById(R.id.btnCancle);

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteVideo();
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeDialog(1);
                }
            });

        }

        return dialog;
    }

    /**
     * Releases the banner before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Pauses the banner and any playing video when the activity loses the foreground, and stops
     * the progress loop so it does not keep posting while the video is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pause();
                playButton.setVisibility(View.VISIBLE);
                handler.removeCallbacks(progressRunnable);
            }
        }
    }

    /**
     * Only touches made by the user seek the video. Updates from progressRunnable or the player
     * callbacks arrive with fromUser false, so they do not feed back into seekTo.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            videoView.seekTo(progress);
            leftTimeText.setText(formatTime(progress, true));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Runs each time the window regains focus, for example after a dialog closes, so the native ad
     * view is expanded again or hidden according to AppUtils.shouldShowAds.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            if (AppUtils.shouldShowAds(VideoPreviewActivity.this)) {
                expand(nativeAdView);
            } else {
                nativeAdView.setVisibility(View.GONE);
            }
        }
    }
}
