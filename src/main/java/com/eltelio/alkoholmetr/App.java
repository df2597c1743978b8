package com.eltelio.alkoholmetr;

import android.app.Application;
import android.content.Context;

import com.eltelio.alkoholmetr.api.Api;
import com.eltelio.alkoholmetr.model.uiModel.FormData;
import com.eltelio.alkoholmetr.utils.FirebaseHelper;
import com.eltelio.alkoholmetr.utils.PreferenceTool;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Sets up preferences, analytics and the Api, and holds the form data of this process.
 */
public class App extends Application {

    public static final Gson gson = new GsonBuilder().create();
    /** Drinking and sober times, in the device's 12/24-hour setting. */
    public static DateFormat timeFormat;
    /** When the widget's estimate was made. */
    public static DateFormat formatWidget;

    private static App sInstance;
    private static FormData sLastUsedFormData;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        timeFormat = android.text.format.DateFormat.getTimeFormat(this);
        formatWidget = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

        PreferenceTool.init(this);
        FirebaseHelper.initFirebaseHelper(this);
        PreferenceTool.ApiLang lang = PreferenceTool.getInstance().getApiLang();
        if (lang == PreferenceTool.ApiLang.Undefined) {
            lang = getApiLangByLocale();
        }
        Api.initApi(lang.toString());
    }

    public static Context getAppContext() {
        return sInstance;
    }

    public static String getLocalizedString(int resId) {
        return sInstance.getString(resId);
    }

    /** Czech and Slovak phones get the Czech catalogue, Polish ones the Polish, others English. */
    public static PreferenceTool.ApiLang getApiLangByLocale() {
        String language = Locale.getDefault().getLanguage();
        if (language.equals("cs") || language.equals("sk")) {
            return PreferenceTool.ApiLang.Cz;
        } else if (language.equals("pl")) {
            return PreferenceTool.ApiLang.Pl;
        }
        return PreferenceTool.ApiLang.En;
    }

    public static void initNewFormData(FormData.Gender gender, double weight, Calendar start, Calendar end) {
        sLastUsedFormData = new FormData(gender, weight, start, end);
    }

    /** Updates the held form data and keeps its drinks. */
    public static void updateFormData(FormData.Gender gender, double weight, Calendar start, Calendar end) {
        getLastUsedFormData().setFirstFormData(gender, weight, start, end);
    }

    public static FormData getLastUsedFormData() {
        if (sLastUsedFormData == null) {
            sLastUsedFormData = FormData.getLastUsedFormData();
        }
        return sLastUsedFormData;
    }
}
