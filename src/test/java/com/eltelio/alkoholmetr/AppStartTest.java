/*
 * Starts the app as the launcher does: it resolves the launch intent's activity, accepts the
 * consent dialog if one shows, and builds MainActivity from the intent that the launch activity
 * started. The test then checks that the disclaimer appears until it is accepted, and that
 * acceptance is stored in PreferenceTool.
 */
package com.eltelio.alkoholmetr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.eltelio.alkoholmetr.activity.MainActivity;
import com.eltelio.alkoholmetr.utils.PreferenceTool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start job, as the launcher starts the app. The README's start command runs this class.
 */
public class AppStartTest extends AppTestBase {

    /** Starts the manifest's launcher activity and returns the screen that it opens. */
    static MainActivity startFromLauncher() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> splashClass = Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup runs create, start and resume, so any consent dialog and the next screen's intent
        // already exist when it returns.
        Activity splash = Robolectric.buildActivity(splashClass, launcher).setup().get();
        Dialog consentForm = ShadowDialog.getLatestDialog();
        // On the second start the latest dialog is the dismissed disclaimer, so the isShowing
        // check keeps it from being clicked.
        if (consentForm != null && consentForm.isShowing()) {
            ((AlertDialog) consentForm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    @Test
    public void launcherConsentsAndReachesMainScreenWithDisclaimerUntilAccepted() throws Exception {
        MainActivity main = startFromLauncher();
        System.out.println("The app started and reached " + main.getClass().getSimpleName());

        AlertDialog disclaimer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(disclaimer.isShowing());
        assertEquals(main.getString(R.string.disclaimer_text),
                shadowOf(disclaimer).getMessage().toString());
        assertFalse(PreferenceTool.getInstance().isAcceptedDisclaimer());
        disclaimer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(PreferenceTool.getInstance().isAcceptedDisclaimer());

        // The next start: consent is kept and the disclaimer does not come back.
        startFromLauncher();
        // No dialog was created after the accepted disclaimer, so the latest dialog is still that
        // same object.
        assertSame(disclaimer, ShadowDialog.getLatestDialog());
    }
}
