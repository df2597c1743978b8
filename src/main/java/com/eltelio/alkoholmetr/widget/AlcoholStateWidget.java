/*
 * Builds the home-screen widget that shows the current blood alcohol estimate and pushes it to
 * every placed instance. onUpdate, onEnabled and the public fireUpdateWidget all go through
 * updateWidget, which runs AlcoholCalculator on the last used form data. initUIWithResult then
 * turns the result into RemoteViews with styled texts, a timestamp and a tap target. formatAlcohol
 * and alcoholUnit pick per mille or percent from the default locale's country, so the number and
 * its unit always agree. buildPendingIntent is public and makes launcher-style activity intents
 * with a parent back stack.
 */
package com.eltelio.alkoholmetr.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.RemoteViews;

import androidx.core.app.TaskStackBuilder;

import com.eltelio.alkoholmetr.App;
import com.eltelio.alkoholmetr.R;
import com.eltelio.alkoholmetr.activity.DrinkSelectionActivity;
import com.eltelio.alkoholmetr.activity.MainActivity;
import com.eltelio.alkoholmetr.calculation.AlcoholCalculator;
import com.eltelio.alkoholmetr.model.uiModel.CalculationResult;
import com.eltelio.alkoholmetr.model.uiModel.FormData;
import com.eltelio.alkoholmetr.utils.FirebaseHelper;

import java.util.Date;
import java.util.Locale;

public class AlcoholStateWidget extends AppWidgetProvider {

    public static String ACTION_WIDGET_RECEIVER = "ActionReceiverWidget";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The appWidgetIds array is not used, because updateWidget addresses the provider by
        // ComponentName and so refreshes all instances at once.
        updateWidget(context, appWidgetManager);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // A failure in the refresh or in the analytics calls is caught here, so enabling the
        // widget does not fail.
        try {
            fireUpdateWidget(context);
            FirebaseHelper.initFirebaseHelper(context);
            FirebaseHelper.sendWidgetActivated();
        } catch (Exception e) {}
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    private static void updateWidget(Context context, AppWidgetManager appWidgetManager) {
        // The estimate is recomputed on every refresh, so the widget only changes when something
        // triggers an update.
        CalculationResult calculationResult = AlcoholCalculator.calculate(FormData.getLastUsedFormData(), true);
        RemoteViews updateViews = initUIWithResult(calculationResult, context);
        // initUIWithResult returns null only for a null context, and then nothing is pushed.
        if(updateViews != null) {
            try {
                appWidgetManager.updateAppWidget(new ComponentName(context, AlcoholStateWidget.class), updateViews);
            }catch (Exception e) {}
        }
    }

    public static void fireUpdateWidget(Context context) {
        updateWidget(context, AppWidgetManager.getInstance(context));
    }

    public static boolean usePercent() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        // Only these four country codes switch to percent. Any other country, including an empty
        // one, uses per mille.
        return country.equals("US") || country.equals("GB") || country.equals("CA") || country.equals("AU");
    }

    /** The estimate's number as the widget shows it; the result screen shows the same. */
    public static String formatAlcohol(double perMille) {
        if (usePercent()) {
            // One percent equals ten per mille. For example, 0.5 per mille becomes "0.050" here,
            // against "0.50" below. String.format uses the default locale, so the decimal
            // separator can be a comma.
            return String.format("%.3f", perMille * 0.1);
        }
        return String.format("%.2f", perMille);
    }

    /** The unit that follows formatAlcohol's number. */
    public static String alcoholUnit(Context context) {
        return context.getString(usePercent() ? R.string.widget_percent_in_blood : R.string.widget_promile_in_blood);
    }

    /** init views in widget with calculationResult*/
    private static RemoteViews initUIWithResult(CalculationResult calculationResult, Context context) {
        if (context == null) return null;

        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_alcohol_state);
        String alcoholString = alcoholUnit(context);
        String alcohol = formatAlcohol(calculationResult.getActualAlcohol());

        updateViews.setTextViewText(R.id.tvPromileAlcoholInBlood, getSSForPromileAlcoholInBlood(alcohol, alcoholString));

        // The finishing-time text is only shown while some alcohol remains. At zero or below, a
        // fixed "is ok" string is shown instead.
        if (calculationResult.getActualAlcohol() > 0) {
            String beginTimeText = calculationResult.getEndTimeTextPart1();
            String restOfTimeText = calculationResult.getEndTimeTextPart2();
            updateViews.setTextViewText(R.id.tvWillBeOk, getSSForWillBeOk(
                    beginTimeText,
                    restOfTimeText,
                    context.getString(R.string.will_be_OK)
            ));
        } else {
            updateViews.setTextViewText(R.id.tvWillBeOk, context.getText(R.string.is_ok));
        }
        updateViews.setTextViewText(R.id.tvDate, App.formatWidget.format(new Date()));

        String mainClassName = MainActivity.class.getName();
        // Tapping the widget opens DrinkSelectionActivity while the estimate is above zero, and
        // MainActivity otherwise.
        String screenName = calculationResult.getActualAlcohol() > 0 ? DrinkSelectionActivity.class.getName() : mainClassName;

        PendingIntent pendingIntentMainScreen = buildPendingIntent(context, screenName);

        updateViews.setOnClickPendingIntent(R.id.llWidgetLayout, pendingIntentMainScreen);
        return updateViews;
    }

    private static SpannableString getSSForPromileAlcoholInBlood(String mainText, String promileText) {
        SpannableString spannableString = new SpannableString(mainText + promileText);
        // The bold white span runs from the start to one character past the number, so it takes in
        // the first character of the unit text as well.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, mainText.length() + 1, 0);
        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, mainText.length() + 1, 0);   // set color
        return spannableString;
    }

    private static SpannableString getSSForWillBeOk(String beginText, String greenText, String restText) {
        // The second argument is styled and the third is plain. initUIWithResult passes the time
        // parts first and the "will be OK" string last.
        SpannableString spannableString = new SpannableString(beginText + " " + greenText + " " + restText);
        // The span starts at the end of beginText and adds 2 for the two spaces. With "ab", "cd"
        // and "x", the text is "ab cd x" and the span 2..6 covers " cd ".
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), beginText.length(), greenText.length() + 2 + beginText.length(), 0);
        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), beginText.length(), greenText.length() + 2 + beginText.length(), 0);   // set color
        return spannableString;
    }

    public static PendingIntent buildPendingIntent(Context context, String className) {
        return buildPendingIntent(context, className, Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static PendingIntent buildPendingIntent(Context context, String className, Integer intentFlag) {
        // A MAIN/LAUNCHER intent for an explicit component starts that screen the same way the
        // launcher would.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(context.getPackageName(), className));
        intent.removeExtra("searchType");
        // setFlags replaces any flags on the intent. Passing null keeps none.
        if (intentFlag != null)
            intent.setFlags(intentFlag);

        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        // The target's declared parent activities are placed beneath it, so Back leads through
        // them.
        taskStackBuilder.addNextIntentWithParentStack(intent);
        // FLAG_IMMUTABLE is only applied from API 23, where it exists. FLAG_UPDATE_CURRENT
        // refreshes the extras of a matching pending intent instead of keeping stale ones.
        int flag =
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0) |
                PendingIntent.FLAG_UPDATE_CURRENT;
        return taskStackBuilder.getPendingIntent(0, flag);
    }
}
