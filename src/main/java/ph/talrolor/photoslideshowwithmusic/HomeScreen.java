/*
 * Entry screen of the app. On creation it asks for storage read and write access if read access
 * isn't granted yet, then waits for the Start button, which opens the photo picker and closes this
 * screen. Back doesn't leave the app; it opens WelcomeActivity and also closes this screen.
 */
package ph.talrolor.photoslideshowwithmusic;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import quanomex.ImagesSelectorActivity;

/**
 * The launcher; every screen returns here. Start opens the picker, back opens the exit prompt.
 */
public class HomeScreen extends AppCompatActivity {
    /**
     * Request code that identifies the storage request when its result comes back.
     */
    private static final int REQUEST_STORAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // The picker reads MediaStore.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Only read access is checked, but read and write are requested together. The request
            // is asynchronous, so the button below is wired up before the user answers.
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }

        Button btnStart = (Button) findViewById(R.id.btnStart);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeScreen.this, ImagesSelectorActivity.class));
                // Finishing here means back from the picker can't return to this instance.
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, WelcomeActivity.class));
        finish();
    }
}
