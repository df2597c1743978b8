/*
 * Stand-in for com.google.android.ump.ConsentForm of Google's User Messaging Platform: a plain
 * dialog; dismissing it, by its button or otherwise, gives consent.
 */
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class ConsentForm {

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    private final ConsentInformation consentInformation;

    ConsentForm(ConsentInformation consentInformation) {
        this.consentInformation = consentInformation;
    }

    public void show(Activity activity, final OnConsentFormDismissedListener listener) {
        // The library shows the message set up for the app, which may offer other choices; this
        // dialog offers only Consent.
        new AlertDialog.Builder(activity)
                .setTitle("Consent")
                .setMessage("This app shows ads and counts how it is used. (Consent form stand-in.)")
                .setPositiveButton("Consent", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        consentInformation.setConsentStatus(ConsentInformation.ConsentStatus.OBTAINED);
                        listener.onConsentFormDismissed(null);
                    }
                })
                .show();
    }
}
