/*
 * On launch, requests and shows an interstitial through AppUtils, then opens a non-cancellable
 * exit prompt. Yes finishes the activity and ends the process, and No opens HomeScreen and
 * finishes this activity.
 */
package ph.talrolor.photoslideshowwithmusic;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import ph.talrolor.photoslideshowwithmusic.utils.AppUtils;

public class WelcomeActivity extends AppCompatActivity {
    public void showExitDialog() {
        AlertDialog.Builder dialog;
        // The custom dialog style is applied only on Lollipop and later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            dialog = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        } else {
            dialog = new AlertDialog.Builder(this);
        }
        // The dialog cannot be cancelled, so one of its two buttons must be chosen.
        dialog.setCancelable(false);
        dialog.setTitle("Thank You!");
        dialog.setMessage("We hope that you enjoyed our app! \n\n" + "Are you want to exit from our app?");
        dialog.setPositiveButton("Yes, I Want!", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int which) {
                finish();
                // Ends the whole process after finish, not just this activity.
                System.exit(0);
            }
        });
        dialog.setNegativeButton("Opps!, No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(getApplicationContext(), HomeScreen.class));
                finish();
            }
        });
        dialog.show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        AppUtils.loadInterstitialAd(this);
        AppUtils.showInterstitialAd();

        showExitDialog();
    }


}
