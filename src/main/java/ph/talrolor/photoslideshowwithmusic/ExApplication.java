/*
 * Application subclass that holds app-wide state for other screens: the target frame size, theme
 * and transition choices, the list of rendered frame paths, a selection limit and a stop flag.
 * onCreate initialises the ad SDK, AppUtils, RatingDialog and OneSignal push handling, sets the
 * frame size from the screen width, then saves the current theme. Callers reach this state through
 * the static getInstance. Network requests go through one Volley queue, which is created on first
 * use.
 */
package ph.talrolor.photoslideshowwithmusic;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import android.support.multidex.MultiDex;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.MobileAds;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import java.util.ArrayList;

import org.json.JSONObject;

import ph.talrolor.photoslideshowwithmusic.config.RatingDialog;
import ph.talrolor.photoslideshowwithmusic.themes.TransitionType;
import ph.talrolor.photoslideshowwithmusic.themes.ThemeType;
import ph.talrolor.photoslideshowwithmusic.utils.AppTracker;
import ph.talrolor.photoslideshowwithmusic.utils.AppUtils;

public class ExApplication extends Application {

	/**
	 * Defaults of 720 that onCreate replaces with the screen width.
	 */
	public static int maxWidth = 720;
	public static int maxHeight = 720;
	public static final String TAG = Application.class.getSimpleName();
	private RequestQueue requestQueue;
	/**
	 * Null until onCreate runs, so getInstance returns null before the application has started.
	 */
	private static ExApplication instance;
	public static boolean stopImageCreation;
	private float scaleFactor = 2f;
	public ThemeType themeType = ThemeType.Mix;
	public TransitionType transitionType = TransitionType.Shine;
	public ArrayList<String> renderedFrames = new ArrayList<>();
	/**
	 * Integer.MAX_VALUE puts no practical cap on how many images can be selected.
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

	public <T> void addToRequestQueue(Request<T> req) {
		// Every request gets the same tag, so the whole group can be cancelled through the queue
		// by TAG.
		req.setTag(TAG);
		getRequestQueue().add(req);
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
		// MultiDex must be installed here, before onCreate, so classes in secondary dex files can
		// load.
		MultiDex.install(this);
	}

	public void resetRenderedFrames() {
		renderedFrames = new ArrayList<>();
	}

	public String getSavedTheme() {
		SharedPreferences preferences = getSharedPreferences("theme", Context.MODE_PRIVATE);

		// Returns the Mix name when no theme has been saved yet.
		return preferences.getString("current_theme", ThemeType.Mix.toString());
	}

	public AppTracker getTracker() {
		return tracker;
	}


	/**
	 * Built lazily on first use with the application context, so the queue does not hold an
	 * activity.
	 */
	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}

		return requestQueue;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		MobileAds.initialize(this, getResources().getString(R.string.appid));
		instance = this;
		maxHeight = AppUtils.getScreenWidth(getApplicationContext());
		maxWidth = AppUtils.getScreenWidth(getApplicationContext());

		AppUtils.initialize(getApplicationContext());
		RatingDialog.initialize(getApplicationContext());

		OneSignal.setLogLevel(OneSignal.LOG_LEVEL.DEBUG, OneSignal.LOG_LEVEL.NONE);
		OneSignal.startInit(this).setNotificationOpenedHandler(new NotificationHandler()).unsubscribeWhenNotificationsAreDisabled(false).init();


		AppUtils.appMode = 1;

		// themeType is still its Mix default at this point, so every start stores Mix and replaces
		// any theme saved earlier.
		saveTheme(themeType.toString());
	}


	private class NotificationHandler implements OneSignal.NotificationOpenedHandler {
		@Override
		public void notificationOpened(OSNotificationOpenResult result) {
			OSNotificationAction.ActionType actionType = result.action.type;


			JSONObject data = result.notification.payload.additionalData;
			if (data != null) {
				// optString with a null fallback returns null when the key is missing, so nothing
				// is logged in that case.
				String customKey = data.optString("customkey", null);
				if (customKey != null)
					Log.i("Noti", "customkey set with value: " + customKey);
			}
			// Only a press on a notification button logs its action id; a plain open logs nothing
			// here.
			if (actionType == OSNotificationAction.ActionType.ActionTaken)
				Log.i("Noti", "Button pressed with id: " + result.action.actionID);

		}
	}
}
