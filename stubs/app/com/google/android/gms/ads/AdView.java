/*
 * Stand-in for the ad network's banner: a plain placeholder that shows where the banner goes
 * once loadAd is called. No ad network is reached from here. Once destroyed, it loads nothing more.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    private boolean destroyed;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
    }

    public void loadAd(AdRequest request) {
        if (destroyed) {
            return;
        }
        setBackgroundColor(Color.LTGRAY);
        setText("Anzeige");
    }

    public void destroy() {
        destroyed = true;
        setText("");
        setBackgroundColor(Color.TRANSPARENT);
    }
}
