/*
 * Gives each screen that extends it the same up-arrow handling, a one-button error dialog and
 * access to the consent state of the User Messaging Platform. A screen calls showBackOnActionBar
 * only after setSupportActionBar, or there is no action bar to change.
 */
package com.eltelio.alkoholmetr.activity;

import android.content.Context;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.eltelio.alkoholmetr.R;
import com.eltelio.alkoholmetr.ui.dialogs.MessageDialogFragment;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Common base of the screens: the up arrow, the error dialog and the consent API.
 */
public class BaseActivity extends AppCompatActivity {

    protected void showBackOnActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // Null when the theme has no action bar and none was set from a toolbar, so the arrow is
        // then skipped.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes back, through the screen's own onBackPressed.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showErrorDialog(String title, String message) {
        MessageDialogFragment.getInstance(title, message, getString(R.string.dialog_OK), false)
                .show(getSupportFragmentManager(), "errorDialog");
    }

    /**
     * The consent calls are wrapped here so every screen reaches them the same way.
     */
    public ConsentInformation getConsentInformation(Context context) {
        return UserMessagingPlatform.getConsentInformation(context);
    }

    public ConsentRequestParameters getConsentRequestParameters(Context context) {
        // The context argument is not used; the parameters carry no options.
        return new ConsentRequestParameters.Builder().build();
    }
}
