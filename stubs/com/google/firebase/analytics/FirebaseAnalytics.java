/*
 * Stand-in for com.google.firebase.analytics.FirebaseAnalytics: Google's analytics service can't
 * be had here, so each event goes to the Android log, tag "FirebaseAnalytics", with its
 * parameters, instead of being sent.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", name + " " + params);
    }
}
