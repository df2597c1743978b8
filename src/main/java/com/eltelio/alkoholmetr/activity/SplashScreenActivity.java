/*
 * Runs the User Messaging Platform consent check at startup before moving to MainActivity.
 * consentStatus requests a consent info update. If that succeeds and a form is available, loadForm
 * loads it; if no form is available or the request fails, the app continues straight away.
 * loadForm shows the form while consent is required and loads it again after each dismissal. Every
 * exit path starts MainActivity and then finishes this activity, so Back never returns to the
 * splash screen.
 */
package com.eltelio.alkoholmetr.activity;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class SplashScreenActivity extends BaseActivity {
    /**
     * Set in consentStatus before any callback runs; loadForm reads its consent status after each
     * form load.
     */
    private ConsentInformation consentInformation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        consentStatus();

    }

    public void consentStatus() {
        consentInformation = getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(this, getConsentRequestParameters(this),
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // When no form is available there is nothing to ask, so the app moves on.
                        if (consentInformation.isConsentFormAvailable()) {
                            loadForm();
                        } else {
                            //go to MainActivity
                            startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
                            finish();
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        //go to MainActivity
                        startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
                        finish();

                    }
                });
    }

    /**
     * Can run many times, once per dismissal of the form, until the status is no longer required.
     */
    public void loadForm() {
        UserMessagingPlatform.loadConsentForm(this, new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            // Dismissing the form reloads it and checks the status again, so the
                            // form keeps reappearing while consent stays required.
                            consentForm.show(
                                    SplashScreenActivity.this,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(FormError formError) {
                                            loadForm();
                                        }
                                    }
                            );
                        } else if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                            //go to MainActivity
                            startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
                            finish();
                        } else {
                            //go to MainActivity
                            startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
                            // Any status other than required or obtained also continues, so only
                            // consent still required holds the user on this screen.
                            finish();
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    // If the form cannot load, the app continues instead of staying on the splash
                    // screen.
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        //go to MainActivity
                        startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
                        finish();
                    }
                }
        );
    }
}
