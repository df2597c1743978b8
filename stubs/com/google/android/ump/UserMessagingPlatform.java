/*
 * Stand-in for com.google.android.ump.UserMessagingPlatform of Google's User Messaging Platform:
 * hands out the stand-in consent information and form.
 */
package com.google.android.ump;

import android.content.Context;

public final class UserMessagingPlatform {

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener successListener,
                                       OnConsentFormLoadFailureListener failureListener) {
        // Succeeds at once, on the caller's thread; the library loads the form asynchronously and
        // may call the failure listener.
        successListener.onConsentFormLoadSuccess(new ConsentForm(getConsentInformation(context)));
    }
}
