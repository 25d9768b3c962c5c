/*
 * Shows the images the user picked as a three-column grid whose cells can be dragged to reorder
 * them. A native ad sits above the grid, and a hint overlay plays on the first visit until it is
 * dismissed. onCreate wires the buttons and starts LoadImagesTask, whose onPostExecute builds the
 * adapter and attaches the ItemTouchHelper that startDrag uses. When the window gains focus, the
 * ad view is expanded if a network is available. Next, Back and Add Photo each start another
 * screen and finish this one; the image editor is the one screen whose result comes back here.
 */
package ph.talrolor.photoslideshowwithmusic;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import quanomex.ImagesSelectorActivity;

import ph.talrolor.photoslideshowwithmusic.adapters.SelectedImageAdapter;
import ph.talrolor.photoslideshowwithmusic.callbacks.DragStartListener;
import ph.talrolor.photoslideshowwithmusic.callbacks.ItemMoveCallback;
import ph.talrolor.photoslideshowwithmusic.utils.WrapContentGridLayoutManager;
import ph.talrolor.photoslideshowwithmusic.utils.AppUtils;

public class ArrangeImageScreen extends AppCompatActivity
		implements View.OnClickListener, DragStartListener {

	/**
	 * Set in onCreate before LoadImagesTask runs, because setupList passes it to the adapter and
	 * layout manager.
	 */
	public static ArrangeImageScreen instance;

	/**
	 * Null until LoadImagesTask finishes, so startDrag only works once the list has been set up.
	 */
	private ItemTouchHelper itemTouchHelper;
	LinearLayout addPhotoLayout;
	RecyclerView recyclerView;
	Button nextButton, backButton;
	Dialog progressDialog;

	SelectedImageAdapter adapter;

	/**
	 * Matched in onActivityResult to tell editor results apart from other results.
	 */
	int imageEditRequestCode = 101;
	SharedPreferences preferences;
	/**
	 * Kept as a field so the hint's OK button can write "showcasecount" through the same editor.
	 */
	SharedPreferences.Editor preferencesEditor;
	View nativeAdView;

	/**
	 * Asset views must be registered on adView before setNativeAd so the SDK can bind clicks and
	 * impressions to them.
	 */
	private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
		MediaView mediaView = (MediaView) adView.findViewById(R.id.ad_media);

		//Linear layout background change
		LinearLayout linearLayout = (LinearLayout) adView.findViewById(R.id.llbg);
		linearLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));


		adView.setMediaView(mediaView);
		adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
		adView.setBodyView(adView.findViewById(R.id.ad_body));
		adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
		adView.setIconView(adView.findViewById(R.id.ad_app_icon));

		// Some assets are not guaranteed to be in every UnifiedNativeAd, check before
		// displaying
		if (nativeAd.getIcon() == null) {
			adView.getIconView().setVisibility(View.GONE);
		} else {
			((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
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
			//Button shake animation
			final Animation shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.shake);
			((Button) adView.getCallToActionView()).startAnimation(shakeAnimation);

			// Repeats the shake forever: each run, once it ends, schedules the next one 5000 ms
			// later on the main thread.
			shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					//Call button shake animation again after 5 seconds
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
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

		adView.setNativeAd(nativeAd);
	}

	/**
	 * A plain request with no targeting; the same kind of request is built each time it is called.
	 */
	private synchronized AdRequest createAdRequest() {
		return new AdRequest.Builder()
				.build();
	}

	/**
	 * A "showcasecount" of 0 means the hint has never been dismissed. The stub is inflated only in
	 * that case, so later visits never create the overlay.
	 */
	private void showShowcaseIfNeeded() {
		int count = preferences.getInt("showcasecount", 0);
		if (count == 0) {

			ViewStub panel = (ViewStub) findViewById(R.id.stub_import);
			panel.inflate();

			final ImageView handImage = (ImageView) findViewById(R.id.ivHandImage);
			final ImageView centerImage = (ImageView) findViewById(R.id.ivCenter);
			final ImageView leftImage = (ImageView) findViewById(R.id.ivLeft);
			final ImageView rightImage = (ImageView) findViewById(R.id.ivRight);

			final ImageView topImage = (ImageView) findViewById(R.id.ivTop);
			final ImageView bottomImage = (ImageView) findViewById(R.id.ivBottom);

			final Animation scaleOutAnimation = AnimationUtils.loadAnimation(ArrangeImageScreen.this, R.anim.scale_zoom_out);
			final Animation scaleAnimation = AnimationUtils.loadAnimation(ArrangeImageScreen.this, R.anim.scale_zoom);

			final Animation shakeLeftAnimation = AnimationUtils.loadAnimation(ArrangeImageScreen.this, R.anim.shake_left);
			final Animation shakeTopAnimation = AnimationUtils.loadAnimation(ArrangeImageScreen.this, R.anim.shake_top);

			// A separate instance with a 500 ms duration, so that ending the center pulse does not
			// reuse the hand's animation and its listener.
			final Animation scaleOutAnimationStop = AnimationUtils.loadAnimation(ArrangeImageScreen.this, R.anim.scale_zoom_out);
			scaleOutAnimationStop.setDuration(500);

			// Starts a loop that runs until OK is pressed: hand zoom-out, then center zoom, then
			// left/right and top/bottom shakes, then a short center zoom-out, then back to the
			// hand.
			handImage.startAnimation(scaleOutAnimation);

			scaleOutAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					centerImage.startAnimation(scaleAnimation);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});


			scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					leftImage.startAnimation(shakeLeftAnimation);
					rightImage.startAnimation(shakeLeftAnimation);

					topImage.startAnimation(shakeTopAnimation);
					bottomImage.startAnimation(shakeTopAnimation);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});


			// Only the left/right shake drives the next step; the top/bottom shake has no
			// listener.
			shakeLeftAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					centerImage.startAnimation(scaleOutAnimationStop);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});

			scaleOutAnimationStop.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// From the second pass on, the loop waits 2000 ms before replaying the hand
					// animation.
					scaleOutAnimation.setStartOffset(2000);
					handImage.startAnimation(scaleOutAnimation);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});


			Button btnOk = (Button) findViewById(R.id.ivBtnOk);
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					findViewById(R.id.panel_import).setVisibility(View.GONE);

					// commit writes synchronously, so the hint stays dismissed even if the app is
					// killed right after.
					preferencesEditor.putInt("showcasecount", 1);
					preferencesEditor.commit();
				}
			});
		}
	}

	/**
	 * Measures v at its parent's exact width with unbounded height to get its natural height. The
	 * parent must already be laid out, or the width is 0.
	 */
	public static void expand(final View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		final int targetHeight = v.getMeasuredHeight();

		// Starts from zero height so the animation grows the view in from nothing; each call
		// restarts from 0.
		v.getLayoutParams().height = 0;
		v.setVisibility(View.VISIBLE);
		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// On the last frame, the height goes back to WRAP_CONTENT so later content changes
				// can still resize the view.
				v.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT
						: (int) (targetHeight * interpolatedTime);
				v.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		// Expansion speed of 1dp/ms
		a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density) + 300);
		v.startAnimation(a);
	}

	/**
	 * Swaps the grid for the add-photo prompt, which onCreate hides at first.
	 */
	public void showEmptyState() {
		recyclerView.setVisibility(View.GONE);
		addPhotoLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void startDrag(RecyclerView.ViewHolder holder) {
		itemTouchHelper.startDrag(holder);
	}

	public void openImageEditor() {
		Intent intent = new Intent(this, ImageEditingActivity.class);
		startActivityForResult(intent, imageEditRequestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the editor refreshes a cell, the one at
		// AppUtils.selectedImagePosition.
		if (resultCode == RESULT_OK && requestCode == imageEditRequestCode) {
			adapter.notifyItemChanged(AppUtils.selectedImagePosition);
		}
	}

	@Override
	public void onBackPressed() {
		// After the default back handling, this goes to HomeScreen explicitly instead of relying
		// on the back stack.
		super.onBackPressed();
		Intent intent = new Intent(getApplicationContext(), HomeScreen.class);
		startActivity(intent);
		ArrangeImageScreen.this.finish();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Next does nothing while no images are selected. Back goes through onBackPressed. Only
		// Next and Add Photo reach the shared start-and-finish step below.
		if (v == nextButton) {
			if (AppUtils.selectedImages.size() > 0) {
				Log.d("Number Of Images ", AppUtils.selectedImages.size() + "");
				intent = new Intent(getApplicationContext(), SlideMakerActivity.class);
			} else {
				return;
			}
		} else if (v == backButton) {
			onBackPressed();
		} else if (v == addPhotoLayout) {
			intent = new Intent(getApplicationContext(), ImagesSelectorActivity.class);
		}

		if (intent != null) {
			startActivity(intent);
			ArrangeImageScreen.this.finish();
		}
	}

	@SuppressLint("CommitPrefEdits")
	protected void onCreate(Bundle savedInstanceState) {

		// The keep-screen-on flag is added before super.onCreate, so it applies to the whole life
		// of this window.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		super.onCreate(savedInstanceState);

		// Clears any images left over from an earlier selection pass before this screen shows the
		// selected list.
		if (AppUtils.tempImages.size() > 0) {
			AppUtils.tempImages.clear();
		}

		setContentView(R.layout.arrange_image_screen);

		instance = this;

		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		preferencesEditor = preferences.edit();

		recyclerView = (RecyclerView) findViewById(R.id.dynamic_rview);

		addPhotoLayout = (LinearLayout) findViewById(R.id.lladdPhoto);
		addPhotoLayout.setOnClickListener(this);
		addPhotoLayout.setVisibility(View.GONE);

		nextButton = (Button) findViewById(R.id.btnNext);
		backButton = (Button) findViewById(R.id.btnBack);

		backButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);

		new LoadImagesTask().execute(new Void[0]);

		nativeAdView = findViewById(R.id.ntv);

		// The cast needs the R.id.ntv view in the layout to be a UnifiedNativeAdView.
		final UnifiedNativeAdView adView = (UnifiedNativeAdView) nativeAdView;
		AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(), getResources().getString(R.string.NADS));

		builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
			@Override
			public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
				// Show the ad.
				ArrangeImageScreen.this.populateAdView(unifiedNativeAd, adView);
			}
		});

		// On a failed load, the same loaded-ad listener is registered again on the builder; no new
		// load is requested here.
		AdLoader adLoader = builder.withAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
					@Override
					public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
						// Show the ad.
						ArrangeImageScreen.this.populateAdView(unifiedNativeAd, adView);
					}
				});
			}
		}).build();

		adLoader.loadAd(createAdRequest());

		AppUtils.loadInterstitialAd(this);
		AppUtils.showInterstitialAd();

		showShowcaseIfNeeded();

	}

	/**
	 * Id 0 builds a non-cancelable, untitled progress dialog with a transparent background. Any
	 * other id returns whatever progressDialog already holds, which is null if id 0 was never
	 * requested.
	 */
	protected Dialog onCreateDialog(int id) {
		if (id == 0) {
			progressDialog = new Dialog(this);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.getWindow()
					.setBackgroundDrawableResource(android.R.color.transparent);
			progressDialog.setCancelable(false);
			progressDialog.setContentView(R.layout.linear_progress_dialog);
		}
		return progressDialog;
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on every focus gain, so the ad view expands again each time, or is hidden when
		// offline.
		if (hasFocus) {
			if (AppUtils.isNetworkAvailable(this)) {
				ArrangeImageScreen.expand(nativeAdView);
			} else {
				nativeAdView.setVisibility(View.GONE);
			}
		}
	}

	@SuppressLint("StaticFieldLeak")
	class LoadImagesTask extends AsyncTask {
		LoadImagesTask() {
		}

		/**
		 * No background work is done; it always reports true.
		 */
		protected Boolean loadImages(Void... args) {
			return true;
		}

		/**
		 * Runs on the UI thread after the background step; drag support is attached to the grid
		 * only here, once the adapter exists.
		 */
		protected void setupList(Boolean result) {
			super.onPostExecute(result);
			ArrangeImageScreen.this.adapter = new SelectedImageAdapter(ArrangeImageScreen.instance, ArrangeImageScreen.instance);

			ArrangeImageScreen.this.recyclerView.setHasFixedSize(true);
			ArrangeImageScreen.this.recyclerView.setAdapter(ArrangeImageScreen.this.adapter);
			ArrangeImageScreen.this.recyclerView.setLayoutManager(new WrapContentGridLayoutManager(instance, 3));

			ItemMoveCallback callback = new ItemMoveCallback(ArrangeImageScreen.this.adapter);
			ArrangeImageScreen.this.itemTouchHelper = new ItemTouchHelper(callback);
			ArrangeImageScreen.this.itemTouchHelper.attachToRecyclerView(ArrangeImageScreen.this.recyclerView);
		}

		protected Object doInBackground(Object[] args) {
			return loadImages((Void[]) args);
		}

		protected void onPostExecute(Object obj) {
			setupList((Boolean) obj);
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

}
