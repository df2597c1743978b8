package com.eltelio.alkoholmetr.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.eltelio.alkoholmetr.utils.PreferenceTool;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Puts an ad banner below the screen's layout, hidden while the ads are paid for.
 */
public class AdMobActivity extends BaseActivity {

    private AdView _adView;

    @Override
    public void setContentView(int layoutResID) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(getLayoutInflater().inflate(layoutResID, root, false),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        _adView = new AdView(this);
        root.addView(_adView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        super.setContentView(root);
        actualizeAds();
    }

    /**
     * Applies the paid flag again: the banner and the options menu follow it.
     */
    protected void actualizeAds() {
        if (_adView != null) {
            if (PreferenceTool.getInstance().isPaid()) {
                _adView.setVisibility(View.GONE);
            } else {
                _adView.setVisibility(View.VISIBLE);
                _adView.loadAd(new AdRequest.Builder().build());
            }
        }
        invalidateOptionsMenu();
    }
}
