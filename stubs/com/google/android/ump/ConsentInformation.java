/*
 * Stand-in for com.google.android.ump.ConsentInformation of Google's User Messaging Platform,
 * which no registry here serves. It keeps the consent status in the app's preferences: an info
 * update finds consent required until a form that it showed is dismissed, obtained after that;
 * reset() forgets it. No consent server is asked.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {

    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private static final String STATUS_KEY = "consentStatus";
    private final SharedPreferences prefs;

    ConsentInformation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("ump_stand_in", Context.MODE_PRIVATE);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
                                         OnConsentInfoUpdateSuccessListener successListener,
                                         OnConsentInfoUpdateFailureListener failureListener) {
        if (getConsentStatus() != ConsentStatus.OBTAINED) {
            setConsentStatus(ConsentStatus.REQUIRED);
        }
        successListener.onConsentInfoUpdateSuccess();
    }

    /** A form is there once the status is known. */
    public boolean isConsentFormAvailable() {
        return getConsentStatus() != ConsentStatus.UNKNOWN;
    }

    public int getConsentStatus() {
        return prefs.getInt(STATUS_KEY, ConsentStatus.UNKNOWN);
    }

    public void reset() {
        prefs.edit().remove(STATUS_KEY).apply();
    }

    void setConsentStatus(int status) {
        prefs.edit().putInt(STATUS_KEY, status).apply();
    }
}
