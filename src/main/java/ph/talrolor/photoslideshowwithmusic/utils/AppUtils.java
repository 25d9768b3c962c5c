/*
 * Holds the app's shared state in static fields and groups small device, media and ad helpers.
 * initialize has to run first, because it sets appDir, which FileUtils derives every folder from.
 * clearSelection empties the three selection lists together before a new pick. Each ad is loaded
 * in one call and shown in another, and the show calls do nothing until a load has finished. A
 * watched rewarded video raises the picker's limit in SelectorConfig and clears SelectionManager's
 * reached flag.
 */
package ph.talrolor.photoslideshowwithmusic.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.File;
import java.util.ArrayList;

import ph.talrolor.photoslideshowwithmusic.R;
import ph.talrolor.photoslideshowwithmusic.model.SelectedImage;
import quanomex.SelectorConfig;
import quanomex.model.ImageItem;
import quanomex.model.SelectionManager;

/**
 * App-wide state (the pick, the theme, the music, the encoder arguments) and small helpers.
 */
public class AppUtils {
    /**
     * The photos the editor shows; PrepareSelectedImagesTask repoints each path at its temporary
     * copy.
     */
    public static ArrayList<SelectedImage> selectedImages = new ArrayList<>();
    public static ArrayList<ImageItem> selectedImageItems = new ArrayList<>();
    public static ArrayList<String> selectedImageIds = new ArrayList<>();
    public static ArrayList<String> imageList = new ArrayList<>();
    public static ArrayList<String> tempImages = new ArrayList<>();
    public static ArrayList<String> videoFrames = new ArrayList<>();
    /**
     * Plain int fields, so each is 0 until some screen assigns it.
     */
    public static int selectedImagePosition, selectedThemePosition, selectedThumbPosition, startTab, appMode;
    public static String selectedMusicName, selectedMusicPath, outputPath, appDir;
    public static String[] ffmpegCommand;

    /**
     * Both stay null until their load method runs, which the show, pause, resume and destroy
     * helpers check before use.
     */
    public static InterstitialAd interstitialAd;
    public static RewardedVideoAd rewardedVideoAd;

    /** Start-up: sets the app folder and creates the app's folders. */
    public static void initialize(Context context) {
        // The folder is named after the app under the external storage root, and it is set before
        // ensureDirectories reads it.
        appDir = Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name);
        FileUtils.ensureDirectories();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Uses the system display density, so no Context is needed; the cast truncates, so 10 dp at
     * density 2.625 gives 26 px.
     */
    public static int toPixels(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** Frame side: the screen width rounded down to even (libx264 yuv420p needs even sizes). */
    public static int getImageSize(Context context) {
        // Clearing the lowest bit rounds odd widths down, so 1081 becomes 1080 while 1080 stays.
        return getScreenWidth(context) & ~1;
    }

    public static void scanMediaFile(Context context, File file, String mimeType) {
        // The scan runs asynchronously with no completion callback, so the media store picks the
        // file up later.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{mimeType}, null);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null result means there is no active network, which the return treats as offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Ads are shown only when online. */
    public static boolean shouldShowAds(Context context) {
        return isNetworkAvailable(context);
    }

    /** Clears the previous pick before the picker's query. */
    public static void clearSelection() {
        selectedImages.clear();
        selectedImageItems.clear();
        selectedImageIds.clear();
    }

    /** First half of the interstitial hook: loads an interstitial for the screen when online. */
    public static void loadInterstitialAd(Activity activity) {
        // A new ad object replaces any earlier one on every call, so offline the show call finds
        // nothing loaded and shows nothing.
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(activity.getString(R.string.IADS));
        if (shouldShowAds(activity)) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /** Second half of the interstitial hook: shows the interstitial if it has loaded. */
    public static void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /** Loads a rewarded video; a reward raises the picker's limit by 10. */
    public static void loadRewardedVideoAd(final Context context) {
        // The unit id is read once so that the close handler can reload with the same id.
        final String unitId = context.getString(R.string.RADS);
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewarded(RewardItem item) {
                // Each reward adds 10 to the picker's cap and clears the reached flag, so picking
                // can go on.
                SelectorConfig.maxImageNumber += 10;
                SelectionManager.limitReached = false;
            }

            @Override
            public void onRewardedVideoAdClosed() {
                // The next video is preloaded as soon as one closes, so a later
                // showRewardedVideoAd can succeed.
                rewardedVideoAd.loadAd(unitId, new AdRequest.Builder().build());
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
            }

            // The real listener also has these; the stand-in does not.
            public void onRewardedVideoAdLoaded() { }
            public void onRewardedVideoAdOpened() { }
            public void onRewardedVideoStarted() { }
            public void onRewardedVideoAdLeftApplication() { }
            public void onRewardedVideoCompleted() { }
        });
        // The first load runs at once and, unlike the interstitial, is not gated on network
        // availability.
        rewardedVideoAd.loadAd(unitId, new AdRequest.Builder().build());
    }

    public static void showRewardedVideoAd() {
        if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.show();
        }
    }

    /**
     * These pass lifecycle events on to the ad and do nothing before loadRewardedVideoAd has run.
     */
    public static void pauseRewardedVideoAd(Context context) {
        if (rewardedVideoAd != null) rewardedVideoAd.pause(context);
    }

    public static void resumeRewardedVideoAd(Context context) {
        if (rewardedVideoAd != null) rewardedVideoAd.resume(context);
    }

    public static void destroyRewardedVideoAd(Context context) {
        if (rewardedVideoAd != null) rewardedVideoAd.destroy(context);
    }
}
