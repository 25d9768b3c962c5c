package ph.talrolor.photoslideshowwithmusic;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.a.a.n;
import com.a.a.o;
import com.google.android.gms.ads.MobileAds;
import com.onesignal.ac;
import com.onesignal.ad;
import com.onesignal.ak;

import java.util.ArrayList;

import org.json.JSONObject;

import ph.talrolor.photoslideshowwithmusic.cache.CacheInitializer;
import ph.talrolor.photoslideshowwithmusic.themes.TransitionType;
import ph.talrolor.photoslideshowwithmusic.themes.ThemeType;
import ph.talrolor.photoslideshowwithmusic.utils.AppTracker;
import ph.talrolor.photoslideshowwithmusic.utils.AppUtils;

/**
 * Application singleton holding shared selection, theme and size settings for the app.
 */
public class ExApplication extends Application {

	/**
	 * Defaults; onCreate replaces both with the screen width, so the bound stays square.
	 */
	public static int maxWidth = 720;
	public static int maxHeight = 720;
	public static final String TAG = Application.class.getSimpleName();
	private o requestQueue;
	private static ExApplication instance;
	public static boolean sessionFlag;
	private float scaleFactor = 2f;
	public ThemeType themeType = ThemeType.Mix;
	public TransitionType transitionType = TransitionType.Shine;
	public ArrayList<String> selectedItems = new ArrayList<>();
	/**
	 * Integer.MAX_VALUE means the selection has no practical limit.
	 */
	public int maxSelection = Integer.MAX_VALUE;
	public boolean isShowingAd = false;
	public boolean analyticsEnabled = true;

	private AppTracker tracker;

	public static ExApplication getInstance() {
		return instance;
	}

	public float getScaleFactor() {
		return scaleFactor;
	}

	public <T> void addToRequestQueue(n<T> req) {
		req.a((Object) TAG);
		getRequestQueue().a(req);
	}

	public void saveTheme(String theme) {
		SharedPreferences preferences = getSharedPreferences("theme", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("current_theme", theme);
		editor.commit();
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		android.support.f.a_2.a(this);
	}

	public void resetSelectedItems() {
		selectedItems = new ArrayList<>();
	}

	public String getSavedTheme() {
		SharedPreferences preferences = getSharedPreferences("theme", Context.MODE_PRIVATE);

		return preferences.getString("current_theme", ThemeType.Mix.toString());
	}

	public AppTracker getTracker() {
		return tracker;
	}


	public o getRequestQueue() {
		// Created on first use and reused after that.
		if (requestQueue == null) {
			requestQueue = com.a.a.a.n.a(getApplicationContext());
		}

		return requestQueue;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		MobileAds.initialize(this, getResources().getString(R.string.appid));
		// Set before the helpers below, which may read the singleton.
		instance = this;
		maxHeight = AppUtils.getScreenWidth(getApplicationContext());
		maxWidth = AppUtils.getScreenWidth(getApplicationContext());

		AppUtils.initialize(getApplicationContext());
		CacheInitializer.initialize(getApplicationContext());

		ak.a(ak.i.DEBUG, ak.i.NONE);
		ak.b(this).a(new NotificationHandler()).a(false).a();


		AppUtils.appMode = 1;

		// This runs at every launch, so the stored theme is reset to the field's initial value,
		// Mix.
		saveTheme(themeType.toString());
	}


	private class NotificationHandler implements ak.j {
		@Override
		public void a(ad result) {
			ac.a_2 actionType = result.b.a;


			JSONObject data = result.a.d.f;
			if (data != null) {
				// The null fallback means the log line is written only when the key is present.
				String customKey = data.optString("customkey", null);
				if (customKey != null)
					Log.i("Noti", "customkey set with value: " + customKey);
			}
			if (actionType == ac.a_2.ActionTaken)
				Log.i("Noti", "Button pressed with id: " + result.b.b);

		}
	}
}
