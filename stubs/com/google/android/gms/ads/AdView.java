/*
 * Stand-in for the Google Mobile Ads SDK's AdView: a plain, empty View. It fetches and shows no
 * ads; loadAd accepts the request and does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
