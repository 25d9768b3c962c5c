/*
 * Lets the user pick images from the device's MediaStore for a slideshow, grouped into folders,
 * while it shows a native ad and offers a rewarded video when the selection limit is hit. onCreate
 * resets the shared static selection state, reads limits from the intent, wires the image grid and
 * folder popup, then starts PrepareTask, which clears temporary folders off the main thread and
 * afterwards calls loadImages. loadImages queries MediaStore on an IO thread, fills
 * FolderManager's folders and streams each image into SelectionManager.images, the list behind the
 * grid adapter. Picking a folder swaps that list's contents, and Next hands the selection to
 * PrepareSelectedImagesTask before opening ArrangeImageScreen.
 */
package quanomex;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import quanomex.model.FolderManager;
import quanomex.model.ImageFolder;
import quanomex.model.ImageItem;
import quanomex.model.SelectionManager;
import quanomex.utils.PathUtils;

import ph.talrolor.photoslideshowwithmusic.ArrangeImageScreen;
import ph.talrolor.photoslideshowwithmusic.ExApplication;
import ph.talrolor.photoslideshowwithmusic.HomeScreen;
import ph.talrolor.photoslideshowwithmusic.R;
import ph.talrolor.photoslideshowwithmusic.customview.CustomTextView;
import ph.talrolor.photoslideshowwithmusic.utils.AppUtils;
import ph.talrolor.photoslideshowwithmusic.utils.FileUtils;
import ph.talrolor.photoslideshowwithmusic.utils.PrepareSelectedImagesTask;
import ph.talrolor.photoslideshowwithmusic.utils.WrapContentGridLayoutManager;
import ph.talrolor.photoslideshowwithmusic.utils.WrapContentLinearLayoutManager;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

public class ImagesSelectorActivity extends AppCompatActivity implements View.OnClickListener, FolderSelectListener, ImageSelectListener {

    private ExApplication app = ExApplication.getInstance();

    /**
     * Request code matched in onRequestPermissionsResult, where a grant reruns PrepareTask.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 197;

    /**
     * Request code checked in onActivityResult for a camera capture.
     */
    private static final int REQUEST_CAMERA = 694;

    /**
     * A value of 1 or less makes onCreate use a linear list; the default 3 gives a three-column
     * grid.
     */
    private int columnCount = 3;

    private RecyclerView imageRecycler;

    /**
     * Path of the folder whose images fill the grid. onCreate sets it to the empty string, which
     * equals the all-images folder's path, so picking that folder first does not reload anything.
     */
    private String currentFolderPath;

    /**
     * Columns read by loadImages; only DATA, DISPLAY_NAME, DATE_ADDED and _ID are looked up from
     * the cursor.
     */
    private final String[] projection = new String[]{
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media._ID
    };
    private String[] selectionArgs;

    private ContentResolver contentResolver;

    private File cameraImageFile;
    private FolderPopup folderPopup;
    private View toolbar;
    private Button folderButton, backButton, nextButton;

    public CustomTextView selectedCountText;
    /**
     * Toolbar height taken from actionBarSize and used as the folder popup's y offset; it stays 0
     * if the theme does not resolve that attribute.
     */
    private int popupYOffset;

    public ImagesSelectorActivity() {
        // Argument order must match the placeholders in the where clause of loadImages: size
        // first, then the four MIME types. onCreate puts the size from the intent extras in place.
        selectionArgs = new String[]{String.valueOf(SelectorConfig.minImageSize), "image/jpeg", "image/png", "image/jpg", "image/*"};
    }

    /**
     * Deletes the path on a new thread; the caller does not wait for it.
     */
    private void deletePathInBackground(final String path) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                FileUtils.deletePath(path);
            }
        };
        thread.start();
    }


    /**
     * Runs from onCreate and again after a storage grant. Dialog 0 covers the work, the background
     * step resets temp folders, and only on completion are selections cleared and images loaded.
     */
    class PrepareTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // Scratch folder .tempM under the app directory, deleted with its contents and
            // recreated empty on each run.
            String path = AppUtils.appDir + "/" + ".tempM";
            File file = new File(path);
            // The old folder is removed here, on the task's worker thread, before mkdir.
            if (file.exists()) {
                FileUtils.deleteDirectory(file);
            }
            file.mkdir();
            // These two deletions run on their own threads and are not awaited, so they may still
            // be running when onPostExecute loads images.
            deletePathInBackground(FileUtils.tempFolderPath);
            deletePathInBackground(app.themeType.toString());

            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog(0);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // removeDialog discards the managed dialog, so onCreateDialog builds it fresh the next
            // time it is shown.
            removeDialog(0);
            AppUtils.clearSelection();
            loadImages();
        }
    }

    Dialog dialog;


    View nativeAdView;

    /**
     * Binds each asset view to the ad view by id before filling it, so the SDK can link its assets
     * to those views. A missing icon collapses its view (GONE), while a missing body or call to
     * action keeps its space (INVISIBLE).
     */
    private void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        MediaView mediaView = (MediaView)adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        LinearLayout llbg=(LinearLayout)adView.findViewById(R.id.llbg);
        llbg.setBackgroundColor(Color.parseColor("#FFFFFF"));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView)adView.getHeadlineView()).setTextColor(Color.parseColor("#000000"));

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
            // Loaded once and reused: each time the shake ends, the listener waits 5000 ms and
            // starts it again, so the button keeps shaking at that interval.
            final Animation shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.shake);
            ((Button) adView.getCallToActionView()).startAnimation(shakeAnimation);
            shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    new Handler().postDelayed(new Runnable() {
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

        // Hands the populated view and its ad over to the Google Mobile Ads SDK.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Builds a default request with no targeting or extras.
     */
    private synchronized AdRequest buildAdRequest(){
        AdRequest.Builder builder = new AdRequest.Builder();
        return builder.build();
    }

    /**
     * Measures the view at the parent's exact width with unconstrained height to learn its natural
     * height, then grows it from 0 to that height. Example: a 300 px target at density 3 gives
     * durInt 100 and a 400 ms animation; halfway through, the height is 150.
     */
    public static void expand(final View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        // Height is set to 0 before the view becomes visible, so it starts fully collapsed.
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the height becomes WRAP_CONTENT instead of the measured
                // pixels, so later content changes can still resize the view.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? RelativeLayout.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        int durInt = (int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density);
        a.setDuration(durInt + 300);
        v.startAnimation(a);
    }


    /**
     * The query and folder building run inside flatMap on Schedulers.io. Each image is then
     * delivered on the main thread, appended to SelectionManager.images and announced to the
     * adapter as an insert at the new last index. Building the folders relies on FolderManager
     * being empty beforehand, which onCreate's reset provides.
     */
    public void loadImages() {
        Log.d("ImageSelector", "Load Folder And Images...");

        // just("") supplies a single trigger value, so the flatMap body runs once per
        // subscription.
        final Observable<ImageItem> getImageObservable = Observable.just("")
                .flatMap(new Func1<String, Observable<ImageItem>>() {
                    @Override
                    public Observable<ImageItem> call(String s) {
                        List<ImageItem> images = new ArrayList<>();

                        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

                        contentResolver = getContentResolver();
                        // Newest first, so the path passed when a folder is created is its most
                        // recently added image.
                        String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";
                        // Placeholders bind in order to selectionArgs: the first to the minimum
                        // size, the rest to MIME types. Example: a minimum of 1000 drops a
                        // 999-byte JPEG.
                        String where = "_size >? and (mime_type=? or mime_type=? or mime_type=? or mime_type=?)";
                        Cursor cursor = contentResolver.query(imageUri, projection, where, selectionArgs, sortOrder);

                        if (cursor == null) {
                            Log.d("ImageSelector", "call: Empty images");
                        } else if (cursor.moveToFirst()) {
                            int dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                            int dateColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
                            int nameColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                            int idColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);

                            ImageItem item;
                            ImageFolder allFolder = null;
                            ImageFolder folder;

                            do {
                                String path = cursor.getString(dataColumnIndex);
                                String name = cursor.getString(nameColumnIndex);
                                String id = cursor.getString(idColumnIndex);

                                long dateTime = cursor.getLong(dateColumnIndex);
                                item = new ImageItem(name, path, dateTime, id);

                                // The "all images" folder is created once, when no folder exists yet
                                if (FolderManager.folders.size() == 0) {
                                    FolderManager.selectedIndex = 0;
                                    allFolder = new ImageFolder(getString(R.string.selector_folder_all), "", path);
                                    FolderManager.addFolder(allFolder);
                                }

                                images.add(item);
                                allFolder.addImage(item);

                                File imageFile = new File(path);
                                File folderFile = imageFile.getParentFile();

                                // Folders are keyed by the parent directory's absolute path, so
                                // all images in one directory share one ImageFolder.
                                folder = FolderManager.findFolderByPath(folderFile.getAbsolutePath());
                                if (folder == null) {
                                    folder = new ImageFolder(PathUtils.getFolderName(folderFile.getAbsolutePath()), folderFile.getAbsolutePath(), path);
                                    FolderManager.addFolder(folder);
                                }

                                folder.addImage(item);
                            } while (cursor.moveToNext());
                        }
                        // A null cursor skips the loop, and the empty list then completes with no
                        // items.
                        if (cursor != null) {
                            cursor.close();
                        }

                        return Observable.from(images);
                    }
                });

        getImageObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ImageItem>() {
            @Override
            public void onError(Throwable e) {
                Log.d("ImageSelector", "onError: " + Log.getStackTraceString(e));
            }

            @Override
            public void onCompleted() {

            }

            // Runs on the main thread because of observeOn, which the adapter notification needs.
            @Override
            public void onNext(ImageItem imageItem) {
                SelectionManager.addImage(imageItem);
                imageRecycler.getAdapter().notifyItemInserted(SelectionManager.images.size() - 1);
            }
        });
    }


    @Override
    public void onFolderSelected(ImageFolder folder) {
        onFolderChanged();
    }

    /**
     * Acts only when SelectionManager flags the limit: limits of 30, 40 or 50 open the
     * rewarded-video dialog, while 60 shows a toast and clears the flag. The count label updates
     * in every case.
     */
    @Override
    public void onImageSelected(ImageItem path) {
        if(SelectionManager.limitReached) {
            if(SelectorConfig.maxImageNumber ==30 || SelectorConfig.maxImageNumber ==40 || SelectorConfig.maxImageNumber==50) {
                showDialog(1);
            }else if(SelectorConfig.maxImageNumber ==60){
                Toast.makeText(this, getResources().getString(R.string.selector_reach_max_image_hint, SelectorConfig.maxImageNumber), Toast.LENGTH_SHORT).show();
                SelectionManager.limitReached = false;
            }
        }
        updateSelectedCount();
    }

    public void updateSelectedCount() {
        selectedCountText.setText("Selected (" + SelectionManager.selectedPaths.size() + ")");
    }

    /**
     * Dismisses the popup first, then refills the grid only when the selected folder's path
     * differs. Example: with currentFolderPath "" and the all-images folder selected, nothing
     * reloads.
     */
    public void onFolderChanged() {
        folderPopup.dismiss();

        ImageFolder folder = FolderManager.getSelectedFolder();
        if (!TextUtils.equals(folder.path, currentFolderPath)) {
            currentFolderPath = folder.path;
            folderButton.setText(folder.name);
            // onCreate built the adapter on this same list object, so it is refilled in place
            // rather than replaced.
            SelectionManager.images.clear();
            SelectionManager.images.addAll(folder.images);
            imageRecycler.getAdapter().notifyDataSetChanged();
        } else {
            Log.d("ImageSelector", "OnFolderChange: Same folder selected, skip loading.");
        }
    }

    /**
     * A successful capture is broadcast to the media scanner so the file gets indexed, then
     * returned as the only result under "selector_results", replacing any earlier selection. Any
     * other result deletes the unused capture file.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == RESULT_OK) {
                if (cameraImageFile != null) {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(cameraImageFile)));

                    Intent data = new Intent();
                    SelectionManager.reset();
                    SelectionManager.selectedPaths.add(cameraImageFile.getAbsolutePath());
                    data.putStringArrayListExtra("selector_results", SelectionManager.selectedPaths);
                    setResult(RESULT_OK, data);
                    finish();
                }
            } else {
                // Retries until the unused camera file is gone
                while (cameraImageFile != null && cameraImageFile.exists()) {
                    if (cameraImageFile.delete()) {
                        cameraImageFile = null;
                    }
                }
            }
        }
    }

    /**
     * Drops the shared selected-images list and opens HomeScreen explicitly before finishing.
     */
    @Override
    public void onBackPressed() {

        if (AppUtils.selectedImages != null) {
            AppUtils.selectedImages = null;
        }
        startActivity(new Intent(getApplicationContext(), HomeScreen.class));
        finish();
    }

    /**
     * Next goes ahead only when AppUtils.selectedImages has items. Dialog 0 stays up while
     * PrepareSelectedImagesTask processes AppUtils.selectedImageItems, and on completion it opens
     * ArrangeImageScreen and finishes this screen.
     */
    @Override
    public void onClick(View v) {
        if (v == backButton) {
            onBackPressed();
        } else if (v == nextButton) {
            if (AppUtils.selectedImages.size() > 0) {
                showDialog(0);
                PrepareSelectedImagesTask task = new PrepareSelectedImagesTask(this, AppUtils.selectedImageItems);
                task.execute();
                task.setOnCompleteListener(new PrepareSelectedImagesTask.OnCompleteListener() {
                    @Override
                    public void onComplete() {
                        removeDialog(0);
                        Intent intent = new Intent(ImagesSelectorActivity.this, ArrangeImageScreen.class);
                        startActivity(intent);
                        finish();
                    }
                });
            } else {
                Toast.makeText(this, "Please select at least one or more images", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images_selector);

        // The shared static lists may survive from an earlier visit, so each is created if null
        // and emptied otherwise.
        if (AppUtils.imageList == null) {
            AppUtils.imageList = new ArrayList<>();
        }
        if (AppUtils.imageList.size() > 0) {
            AppUtils.imageList.clear();
        }
        if (AppUtils.selectedImages == null) {
            AppUtils.selectedImages = new ArrayList<>();
        } else {
            AppUtils.selectedImages.clear();
        }
        // Default limit of 30, replaced below if the intent supplies one.
        SelectorConfig.maxImageNumber =30;
        SelectionManager.limitReached = false;

        final UnifiedNativeAdView adView = (UnifiedNativeAdView) findViewById(R.id.ntv);
        nativeAdView=findViewById(R.id.ntv);

        final AdLoader.Builder builder =
                new AdLoader.Builder(getApplicationContext(), getResources().getString(R.string.NADS));
        builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        populateNativeAd(unifiedNativeAd, adView);
                    }
                });

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                builder.forUnifiedNativeAd(
                        new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                            @Override
                            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                populateNativeAd(unifiedNativeAd, adView);

                            }
                        });
            }
        }).build().loadAd(buildAdRequest());
        TypedValue tv = new TypedValue();

        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            popupYOffset = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        // Intent extras override the limits; absent keys keep the current SelectorConfig values.
        Intent intent = getIntent();
        SelectorConfig.maxImageNumber = intent.getIntExtra("selector_max_image_number", SelectorConfig.maxImageNumber);
        SelectorConfig.minImageSize = intent.getIntExtra("selector_min_image_size", SelectorConfig.minImageSize);
        // Must run before PrepareTask starts loadImages, which binds selectionArgs[0] as the size
        // bound.
        selectionArgs[0] = String.valueOf(SelectorConfig.minImageSize);

        ArrayList<String> list = intent.getStringArrayListExtra("selector_initial_selected_list");

        // The initial selection from the intent is added after the reset, so those paths are kept
        // in selectedPaths.
        SelectionManager.reset();
        if (list != null && list.size() > 0) {
            SelectionManager.selectedPaths.addAll(list);
        }

        backButton = (Button) findViewById(R.id.selector_button_back);
        backButton.setOnClickListener(this);
        selectedCountText = (CustomTextView) findViewById(R.id.selText);
        View recyclerView = findViewById(R.id.image_recycerview);
        if (recyclerView instanceof RecyclerView) {
            Context context = recyclerView.getContext();
            imageRecycler = (RecyclerView) recyclerView;

            if (columnCount <= 1) {
                imageRecycler.setLayoutManager(new WrapContentLinearLayoutManager(context));
            } else {
                imageRecycler.setLayoutManager(new WrapContentGridLayoutManager(context, columnCount));
            }

            // The adapter gets SelectionManager.images, the list that loadImages and
            // onFolderChanged change.
            RecyclerView.Adapter adapter = new ImageAdapter(context, SelectionManager.images, this);

            imageRecycler.setAdapter(adapter);


            VerticalRecyclerViewFastScroller fastScroller = (VerticalRecyclerViewFastScroller) findViewById(R.id.recyclerview_fast_scroller);

            // Connect the recycler to the scroller (to let the scroller scroll the list)
            fastScroller.setRecyclerView(imageRecycler);

            // Connect the scroller to the recycler (to let the recycler scroll the scroller's handle)
            imageRecycler.addOnScrollListener(fastScroller.getOnScrollListener());
        }

        toolbar = findViewById(R.id.mainToolbar);

        Log.d("popupposition", popupYOffset + "");

        folderButton = (Button) findViewById(R.id.selector_image_folder_button);
        folderButton.setText(R.string.selector_folder_all);
        nextButton = (Button) findViewById(R.id.btnNext);
        nextButton.setOnClickListener(this);


        folderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The popup is built on the first tap and reused; each tap toggles it, shown below
                // the toolbar at x 10 and y popupYOffset.
                if (folderPopup == null) {
                    folderPopup = new FolderPopup();
                    folderPopup.initPopupWindow(ImagesSelectorActivity.this);
                }

                if (folderPopup.isShowing()) {
                    folderPopup.dismiss();
                } else {
                    folderPopup.showAtLocation(toolbar, Gravity.TOP, 10, popupYOffset);
                }
            }
        });

        // The rewarded video is loaded up front so dialog 1 can show it when the limit is reached.
        AppUtils.loadRewardedVideoAd(this);

        // An empty path plus a reset FolderManager lets loadImages rebuild the folders from
        // scratch, with the all-images folder at index 0.
        currentFolderPath = "";
        FolderManager.reset();

        updateSelectedCount();

        PrepareTask prepareTask = new PrepareTask();
        prepareTask.execute();
    }

    /**
     * Id 0 is a non-cancelable progress spinner and id 1 is the rewarded-video offer. Both are
     * closed with removeDialog, so each showDialog builds them again; the dialog field holds
     * whichever was built last.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id)
        {
            case 0:
                dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.circle_progress_dialog);
                break;
            case 1:
                dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.show_reward_dialog);

                TextView btnOk = (TextView) dialog.findViewById(R.id.btnOk);
                TextView btnCancel = (TextView) dialog.findViewById(R.id.btnCancle);
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a connection the dialog stays open and a toast asks for one.
                        if (AppUtils.isNetworkAvailable(ImagesSelectorActivity.this)) {
                            AppUtils.showRewardedVideoAd();
                            removeDialog(1);
                        } else {
                            Toast.makeText(ImagesSelectorActivity.this, "Connect Internet for Show Video", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeDialog(1);
                    }
                });
                break;
        }
        return dialog;
    }


    /**
     * Pause, resume and destroy are forwarded to the rewarded video ad so it follows this
     * activity's lifecycle.
     */
    @Override
    protected void onDestroy() {
        AppUtils.destroyRewardedVideoAd(getApplicationContext());
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        AppUtils.pauseRewardedVideoAd(getApplicationContext());
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showDialog(0);
                    PrepareTask prepareTask = new PrepareTask();
                    prepareTask.execute();

                } else {
                    Toast.makeText(this, getString(R.string.selector_permission_error), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.resumeRewardedVideoAd(getApplicationContext());
    }

    /**
     * Runs on every focus gain: with a network the ad view is expanded again, otherwise it is
     * hidden.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            if (AppUtils.isNetworkAvailable(this)) {
                expand(nativeAdView);
            } else {
                nativeAdView.setVisibility(View.GONE);
            }
        }
    }
}
