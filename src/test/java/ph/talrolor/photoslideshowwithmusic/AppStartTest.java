/*
 * Checks how the app starts and the exit prompt under Robolectric. Storage permissions are granted
 * before each test so the screens run as if access had been allowed. One test resolves the
 * launcher from the package manager, expects HomeScreen and follows its start button to the
 * picker. The other presses back on HomeScreen and follows the started WelcomeActivity. It expects
 * that screen's dialog to be showing, and that the dialog's negative button starts HomeScreen
 * again and finishes the prompt.
 */
package ph.talrolor.photoslideshowwithmusic;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import android.Manifest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import quanomex.ImagesSelectorActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app starts to HomeScreen, whose button opens the picker; the exit prompt. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void launcherIsHomeScreenAndItsButtonOpensThePicker() {
        // The manifest's application class must be ExApplication for the app's shared setup to
        // run.
        assertTrue(RuntimeEnvironment.getApplication() instanceof ExApplication);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(HomeScreen.class.getName(), launch.getComponent().getClassName());

        HomeScreen home = Robolectric.buildActivity(HomeScreen.class, launch).setup().get();
        home.findViewById(R.id.btnStart).performClick();
        assertEquals(ImagesSelectorActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOpensTheExitPromptWhoseNoReturnsHome() {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        // Back does not finish HomeScreen; it starts WelcomeActivity, which is checked next.
        home.onBackPressed();
        Intent welcome = shadowOf(home).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());

        WelcomeActivity prompt = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button's handling is posted to the main looper, so the looper is idled
        // before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Read through the application's shadow, which records activities started from any
        // context, including the prompt's.
        assertEquals(HomeScreen.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prompt.isFinishing());
    }
}
