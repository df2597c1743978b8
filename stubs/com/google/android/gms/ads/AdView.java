/*
 * Stand-in for the Google Mobile Ads banner (com.google.android.gms.ads.AdView): a plain grey
 * placeholder bar; no ad is fetched.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(0xCF, 0xD8, 0xDC));
        setTextColor(Color.rgb(0x37, 0x47, 0x4F));
        setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
    }

    public void loadAd(AdRequest request) {
        setText("Ad");
    }
}
