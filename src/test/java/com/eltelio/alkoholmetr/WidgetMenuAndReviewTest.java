/*
 * Covers the home-screen widget and where a tap on it leads, the main menu's about page,
 * disclaimer and consent form, the back key on three dialog fragments, and on which main starts
 * the review question appears. ShadowWidgetsByProvider turns provider-wide widget updates into
 * per-id updates, so the widget view the test creates receives them. The review tests count starts
 * through startAndGetReviewQuestion, move the stored first start back with firstStartWasDaysAgo,
 * and report a crash through the default uncaught exception handler.
 */
package com.eltelio.alkoholmetr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.eltelio.alkoholmetr.activity.AboutCalculationActivity;
import com.eltelio.alkoholmetr.activity.DrinkSelectionActivity;
import com.eltelio.alkoholmetr.activity.MainActivity;
import com.eltelio.alkoholmetr.activity.ResultActivity;
import com.eltelio.alkoholmetr.calculation.AlcoholCalculator;
import com.eltelio.alkoholmetr.model.uiModel.CalculationResult;
import com.eltelio.alkoholmetr.model.uiModel.FormData;
import com.eltelio.alkoholmetr.ui.dialogs.ChoicesDialogFragment;
import com.eltelio.alkoholmetr.ui.dialogs.MessageDialogFragment;
import com.eltelio.alkoholmetr.ui.dialogs.WaitDialogFragment;
import com.eltelio.alkoholmetr.utils.DrinksManager;
import com.eltelio.alkoholmetr.utils.PreferenceTool;
import com.eltelio.alkoholmetr.widget.AlcoholStateWidget;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

/** The home-screen widget, the menu's pages, the review ask and the app's dialogs. */
@Config(shadows = WidgetMenuAndReviewTest.ShadowWidgetsByProvider.class)
public class WidgetMenuAndReviewTest extends AppTestBase {

    /**
     * Robolectric's widget manager updates widgets by id only: an update for the whole provider,
     * as a launcher takes it, goes to each of its widgets here.
     */
    @Implements(AppWidgetManager.class)
    public static class ShadowWidgetsByProvider extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Resolves the provider to the ids of its widgets and hands the views to the id-based
            // update.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private static String tapTarget(View widget) {
        // The tap starts activities from the application context, where they are collected.
        widget.findViewById(R.id.llWidgetLayout).performClick();
        // The last one started is the screen shown; its parents come before it.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Drains the remaining starts, so the next tapTarget call sees only its own.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
        return started.getComponent().getClassName();
    }

    @Test
    public void widgetShowsTheEstimateAndACalculationUpdatesIt() {
        App app = (App) RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        View widget = widgets.getViewFor(widgets.createWidget(AlcoholStateWidget.class, R.layout.widget_alcohol_state));
        // With no calculation stored, the widget reads "is OK" and 0.000.
        assertEquals(app.getString(R.string.is_ok), text(widget, R.id.tvWillBeOk));
        assertTrue(text(widget, R.id.tvPromileAlcoholInBlood).startsWith(String.format("%.3f", 0.0)));
        assertEquals(MainActivity.class.getName(), tapTarget(widget));

        // Four drinks of id 72 from 90 minutes ago until now for a man of 80 kg, saved before the
        // result screen opens; opening it is what should update the widget.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MINUTE, -90);
        App.initNewFormData(FormData.Gender.Male, 80, start, Calendar.getInstance());
        for (int i = 0; i < 4; i++) {
            App.getLastUsedFormData().addDrink(DrinksManager.findDrinkById(72));
        }
        App.getLastUsedFormData().save();
        Robolectric.buildActivity(ResultActivity.class).setup();

        CalculationResult now = AlcoholCalculator.calculate(FormData.getLastUsedFormData(), true);
        assertTrue(now.getActualAlcohol() > 0);
        // The estimate falls a little between the widget's calculation and this one.
        String shown = text(widget, R.id.tvPromileAlcoholInBlood);
        // The number ends one character before the first space, dropping the unit sign: "0.452‰ in
        // blood" gives 0.452; percent values are multiplied by 10 to compare in per mille, within
        // 0.011.
        double perMille = Double.parseDouble(shown.substring(0, shown.indexOf(' ') - 1));
        assertEquals(now.getActualAlcohol(), AlcoholStateWidget.usePercent() ? perMille * 10 : perMille, 0.011);
        // Both parts of the end time and the "will be OK" text, separated by single spaces.
        assertEquals(now.getEndTimeTextPart1() + " " + now.getEndTimeTextPart2() + " "
                + app.getString(R.string.will_be_OK), text(widget, R.id.tvWillBeOk));
        // With a calculation stored, the tap leads to the drink selection.
        assertEquals(DrinkSelectionActivity.class.getName(), tapTarget(widget));
    }

    @Test
    public void menuShowsAboutAndDisclaimerAndOffersConsentAgain() throws Exception {
        PreferenceTool.getInstance().setAcceptedDisclaimer(true);
        // After a start from the launcher, consent is already obtained.
        MainActivity main = AppStartTest.startFromLauncher();
        ConsentInformation consent = UserMessagingPlatform.getConsentInformation(main);
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, consent.getConsentStatus());

        shadowOf(main).clickMenuItem(R.id.action_about_calculation);
        Intent toAbout = shadowOf(main).getNextStartedActivity();
        AboutCalculationActivity about = Robolectric.buildActivity(AboutCalculationActivity.class, toAbout).setup().get();
        // The up arrow closes the about page.
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());

        shadowOf(main).clickMenuItem(R.id.action_disclaimer);
        AlertDialog disclaimer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(disclaimer.isShowing());
        assertEquals(main.getString(R.string.disclaimer_text), shadowOf(disclaimer).getMessage().toString());

        // Asking for the consent form again shows it with the status back at REQUIRED until it is
        // dismissed.
        shadowOf(main).clickMenuItem(R.id.consent_information);
        Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(form.isShowing());
        assertEquals(ConsentInformation.ConsentStatus.REQUIRED, consent.getConsentStatus());
        form.dismiss();
        idle();
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, consent.getConsentStatus());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A screen that takes the yes/no question's answer. */
    public static class YesNoHost extends FragmentActivity implements ChoicesDialogFragment.YesNoListener {
        /**
         * Empty callbacks; the tests only need a FragmentActivity that implements YesNoListener.
         */
        public void onYes(int dialogId) { }

        public void onNo(int dialogId) { }
    }

    @Test
    public void backLeavesOpenTheDialogsThatWaitForTheirButtons() {
        FragmentActivity host = Robolectric.buildActivity(YesNoHost.class).setup().get();
        DialogFragment[] fragments = {WaitDialogFragment.getInstance("Wait"),
                ChoicesDialogFragment.getInstance("Title", "Sure?", "Yes", "No", 1),
                MessageDialogFragment.getInstance("Title", "Done", "OK", true)};
        // Each kind is shown, sent back and must still be showing; its class name labels a
        // failure.
        for (DialogFragment fragment : fragments) {
            fragment.show(host.getSupportFragmentManager(), null);
            idle();
            Dialog dialog = fragment.getDialog();
            dialog.onBackPressed();
            idle();
            assertTrue(fragment.getClass().getSimpleName(), dialog.isShowing());
        }
    }

    /**
     * The main screen from the latest startAndGetReviewQuestion call, used for its strings and its
     * fragment manager.
     */
    private MainActivity lastStarted;

    /** The title of the review question that a main start shows, or null. */
    private String startAndGetReviewQuestion() {
        // Reset so that a dialog from an earlier start can't be taken for this start's.
        ShadowDialog.reset();
        lastStarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The review question carries a custom title view, whose text is returned.
        return dialog == null ? null : ((TextView) shadowOf((AlertDialog) dialog).getCustomTitleView()).getText().toString();
    }

    /** Moves the stored first start back, as if the days had passed since. */
    private static void firstStartWasDaysAgo(int days) {
        // Stored as now minus the days and one more minute, so firstStartWasDaysAgo(2) puts the
        // first start 2 days and 1 minute back, just past the full days.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("firstStartKey", System.currentTimeMillis() - Duration.ofDays(days).plusMinutes(1).toMillis())
                .commit();
    }

    @Test
    public void reviewIsAskedAtTheSeventhStartTwoDaysAfterTheFirst() {
        PreferenceTool.getInstance().setAcceptedDisclaimer(true);
        // Exceptions reaching this default handler are ignored; the crash in the next test is
        // passed to whatever default handler is installed by then.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> { });
        for (int start = 1; start <= 6; start++) {
            // Six starts within the first two days ask nothing.
            assertNull(startAndGetReviewQuestion());
        }
        firstStartWasDaysAgo(2);
        App app = (App) RuntimeEnvironment.getApplication();
        // The seventh start, two days after the first, asks whether the user likes the app.
        assertEquals(app.getString(R.string.do_you_like) + " " + app.getString(R.string.app_name) + "?",
                startAndGetReviewQuestion());

        AlertDialog likeIt = (AlertDialog) ShadowDialog.getLatestDialog();
        // Answering no leads to the feedback question.
        likeIt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        AlertDialog feedback = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.have_a_moment_for_feedback),
                ((TextView) shadowOf(feedback).getCustomTitleView()).getText().toString());
        // Yes to feedback starts a chooser around a mailto intent to the support address, followed
        // by a query part.
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
        assertTrue(mail.getData().getSchemeSpecificPart().startsWith(app.getString(R.string.support_email) + "?"));

        // Not liking the app ends the asking.
        firstStartWasDaysAgo(30);
        // Even thirty days on, starts 8 to 40 ask nothing.
        for (int start = 8; start <= 40; start++) {
            assertNull(startAndGetReviewQuestion());
        }
    }

    @Test
    public void reviewAskWaitsFiveStartsMoreForEachCrashAndFeedbackWithoutMailAppShowsAnError() {
        PreferenceTool.getInstance().setAcceptedDisclaimer(true);
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> { });
        // Seven starts before the first start is moved back: no question.
        for (int start = 1; start <= 7; start++) {
            assertNull(startAndGetReviewQuestion());
        }
        firstStartWasDaysAgo(2);
        // A simulated crash: starts 8 to 11 stay silent and the 12th asks, five starts later than
        // without it.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException());
        for (int start = 8; start <= 11; start++) {
            assertNull(startAndGetReviewQuestion());
        }
        assertTrue(startAndGetReviewQuestion().startsWith(lastStarted.getString(R.string.do_you_like)));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // From here Robolectric refuses starts whose intent resolves to no activity; with no mail
        // app, the feedback fails and the dialog tagged errorDialog shows error_email_not_found.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        DialogFragment error = (DialogFragment) lastStarted.getSupportFragmentManager().findFragmentByTag("errorDialog");
        assertEquals(lastStarted.getString(R.string.error_email_not_found), error.getArguments().getString("message"));
    }
}
