/*
 * Thin static wrappers that put parameters into a Bundle and log named events through Firebase
 * Analytics. initFirebaseHelper must be called before any send method, since all of them use the
 * static instance it sets. The settings methods share one event name, "Settings", and tell their
 * changes apart by a SettingsType string. Drink-add events also record the language code, taking
 * the locale-derived language when the stored preference is Undefined.
 */
package com.eltelio.alkoholmetr.utils;

import android.content.Context;
import android.os.Bundle;

import com.eltelio.alkoholmetr.App;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseHelper {
    private static FirebaseAnalytics sFirebaseAnalytics;

    public static void initFirebaseHelper(Context context){
        sFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Parameter keys are the names values are recorded under, exactly as spelled, so renaming one
     * starts a separate parameter. Note that alcoholInDrink is sent under the key "DrinkVolume".
     */
    public static void sendAddDrinkMsg(String name, String category, float drinkSize, float alcoholInDrink, String alcoholUnitType){
        Bundle bundle = new Bundle();
        bundle.putString("DrinkName", name);
        bundle.putString("Category", category);
        bundle.putFloat("DrinkSize", drinkSize);
        bundle.putFloat("DrinkVolume", alcoholInDrink);
        bundle.putString("AlcoholUnitType", alcoholUnitType);
        // Needs PreferenceTool to be initialized as well. Undefined means the user never picked a
        // language, so the app's locale mapping is used instead.
        PreferenceTool.ApiLang apiLang = PreferenceTool.getInstance().getApiLang();
        if(apiLang == PreferenceTool.ApiLang.Undefined)
             apiLang = App.getApiLangByLocale();
        // ApiLang.toString gives the two-letter code, for example Cz becomes "cs".
        bundle.putString("Langugage", apiLang.toString());
        sFirebaseAnalytics.logEvent("Add_drink", bundle);
    }

    /**
     * Like the other settings methods, this sends the value as a plain string, with "Settings" as
     * the event name and the SettingsType string telling the changes apart.
     */
    public  static void sendChangeGenderSeting(String gender){
        Bundle bundle = new Bundle();
        bundle.putString("Gender", gender);
        bundle.putString("SettingsType", "changeGender");
        sFirebaseAnalytics.logEvent("Settings", bundle);
    }

    public  static void sendChangeWeightSettings(String weight){
        Bundle bundle = new Bundle();
        bundle.putString("WeightStrValue", weight);
        bundle.putString("SettingsType", "changeWeight");
        sFirebaseAnalytics.logEvent("Settings", bundle);
    }

    public static void sendChangeBeginTimeSetings(String time){
        Bundle bundle = new Bundle();
        bundle.putString("BeginTime", time);
        bundle.putString("SettingsType", "changeBeginTime");
        sFirebaseAnalytics.logEvent("Settings", bundle);
    }

    public static void sendChangeEndTimeSeetings(String endTime){
        Bundle bundle = new Bundle();
        bundle.putString("EndTime", endTime);
        bundle.putString("SettingsType", "changeEndTime");
        sFirebaseAnalytics.logEvent("Settings", bundle);
    }

    public  static void changeWeightUnit(String weightUnit){
        Bundle bundle = new Bundle();
        bundle.putString("WeightUnit", weightUnit);
        bundle.putString("SettingsType", "changeWeightUnit");
        sFirebaseAnalytics.logEvent("Settings", bundle);
    }

    public  static void sendChangeApiLang(String apiLanguage){
        Bundle bundle = new Bundle();
        bundle.putString("ApiLanguage", apiLanguage);
        bundle.putString("SettingsType", "changeApiLanguage");
        sFirebaseAnalytics.logEvent("Settings", bundle);
    }

    public  static void sendChangeFluidUnit(String fluidUnitType){
        Bundle bundle = new Bundle();
        bundle.putString("FluidUnitType", fluidUnitType);
        bundle.putString("SettingsType", "changeFluidUnitType");

        sFirebaseAnalytics.logEvent("Settings", bundle);
    }

    /**
     * The reading goes in as a string under a single parameter.
     */
    public  static void sendMoreThanTwoPromiles(String promile){
        Bundle bundle = new Bundle();
        bundle.putString("promile", promile);

        sFirebaseAnalytics.logEvent("HasMoreThanTwoPromile", bundle);

    }

    public static void sendWidgetActivated(){
        // A null bundle logs the event with no parameters.
        sFirebaseAnalytics.logEvent("WidgetActivated", null);
    }

    /**
     * Uses the key "CategoryName", whereas the add-drink event uses "Category".
     */
    public static void sendSelectDrink(String name, String category){
        Bundle bundle = new Bundle();
        bundle.putString("DrinkName", name);
        bundle.putString("CategoryName", category );

        sFirebaseAnalytics.logEvent("SelectDrink", bundle);
    }
}
