/*
 * Launches the splash screen under Robolectric with a chosen Build.TAGS value and checks which
 * activity it starts next. A first run goes to the intro, and a run with the welcome flag already
 * stored goes home. On a device taken as rooted no activity starts, and a dialog explains the
 * refusal.
 */
package ke.co.nationalbank.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/** The launcher's routing: first run, returning user, rooted device. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Sets the build tags before setup, because the screen reads them while it is created; the
     * result is null when nothing was started.
     */
    private Intent launch(String tags) {
        ShadowBuild.setTags(tags);
        Robolectric.buildActivity(SplashActivity.class).setup();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void firstRunGoesToTheIntro() {
        Intent next = launch("release-keys");
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aUserWhoHasSeenTheWelcomeGoesHome() {
        // Stores the welcome-shown flag in the app's preferences file before launch, using commit
        // so the write is finished before the screen reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", 0)
                .edit().putBoolean("PS_WELCOME_SCREEN_SHOWN", true).commit();
        Intent next = launch("release-keys");
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aRootedDeviceIsRefused() {
        // The "test-keys" tag is what marks the device as rooted here, so no activity starts and
        // the error dialog stays showing.
        Intent next = launch("test-keys");
        assertNull(next);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView summary = dialog.findViewById(R.id.summary);
        assertEquals("Your device is rooted. Unable to run the app.", summary.getText().toString());
    }
}
