/*
 * Builds a rate-or-feedback prompt in code, with no layout file. The Builder sets colours, a title
 * and an address on a RatingDialog. show creates a dialog with a header, a row of stars, a message
 * and three buttons. initialize must run before show, because show and the buttons read the static
 * prefs. Rate and Feedback store the answered flag and start their intent. Later only dismisses,
 * so a later call to show shows the prompt again.
 */
package ph.talrolor.photoslideshowwithmusic.config;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The rating prompt: asks the user to rate the app or mail feedback, until one of the two is
 * chosen. Built with {@link Builder}.
 */
public class RatingDialog {
    /**
     * Once this flag is true, show returns at once.
     */
    private static final String KEY_ANSWERED = "answered";
    /**
     * Shared by every instance and set only by initialize.
     */
    private static SharedPreferences prefs;
    /**
     * Set by init to the configuration made current last.
     */
    private static RatingDialog current;

    /**
     * Any colour the builder leaves unset stays 0, which is fully transparent.
     */
    private int headerColor, backgroundColor, buttonColor, buttonTextColor, iconColor;
    private String title, email;

    /** Called at app start: keeps the "rate" preferences. */
    public static void initialize(Context context) {
        prefs = context.getSharedPreferences("rate", Context.MODE_PRIVATE);
    }

    /** Makes this configuration the one in use. */
    public void init(Activity activity) {
        current = this;
    }

    /** Shows the prompt unless the user already rated or sent feedback. */
    public void show(final Activity activity) {
        if (prefs.getBoolean(KEY_ANSWERED, false)) {
            return;
        }
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp in pixels; at density 2.0 that is 32 px. It pads every text and, halved, sets the
        // button margins.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(backgroundColor);

        TextView header = text(activity, title, Color.WHITE, pad);
        header.setBackgroundColor(headerColor);
        header.setTextSize(20);
        root.addView(header);
        TextView stars = text(activity, "\u2605\u2605\u2605\u2605\u2605", iconColor, pad);
        stars.setTextSize(32);
        root.addView(stars);
        root.addView(text(activity, "Enjoying the app? Please rate it or tell us what to improve.", Color.WHITE, pad));

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setGravity(Gravity.END);
        root.addView(buttons);
        // The package name builds a store link to this app's own page.
        final String pkg = activity.getPackageName();
        buttons.addView(button(activity, dialog, "Rate", pad, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg))));
        // If no email was set, the concatenation gives "mailto:null".
        buttons.addView(button(activity, dialog, "Feedback", pad, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email))));
        // A null intent makes Later dismiss without marking the prompt answered.
        buttons.addView(button(activity, dialog, "Later", pad, null));

        dialog.setContentView(root);
        dialog.show();
    }

    /**
     * Shared style for all texts and buttons: centred, padded and coloured.
     */
    private static TextView text(Context context, String s, int color, int pad) {
        TextView view = new TextView(context);
        view.setText(s);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    /** A button that dismisses the dialog; with an intent it also starts it and marks the prompt answered. */
    private TextView button(final Activity activity, final Dialog dialog, String label, int pad, final Intent intent) {
        TextView view = text(activity, label, buttonTextColor, pad);
        view.setBackgroundColor(buttonColor);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Right and bottom margins of half the padding keep the buttons apart.
        params.setMargins(0, 0, pad / 2, pad / 2);
        view.setLayoutParams(params);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (intent != null) {
                    // The flag is stored before the intent starts, so the prompt stays answered
                    // even if startActivity throws.
                    prefs.edit().putBoolean(KEY_ANSWERED, true).apply();
                    activity.startActivity(intent);
                }
            }
        });
        return view;
    }

    /** Builder of the prompt's colours, title and feedback address. */
    public static class Builder {
        /**
         * Each builder wraps one instance, and build returns that same instance, so setters called
         * after build still change it.
         */
        private final RatingDialog config = new RatingDialog();

        public Builder setHeaderColor(int color) { config.headerColor = color; return this; }

        public Builder setBackgroundColor(int color) { config.backgroundColor = color; return this; }

        public Builder setButtonColor(int color) { config.buttonColor = color; return this; }

        public Builder setButtonTextColor(int color) { config.buttonTextColor = color; return this; }

        public Builder setTitle(String title) { config.title = title; return this; }

        public Builder setIconColor(int color) { config.iconColor = color; return this; }

        public Builder setEmail(String email) { config.email = email; return this; }

        public RatingDialog build() { return config; }
    }
}
