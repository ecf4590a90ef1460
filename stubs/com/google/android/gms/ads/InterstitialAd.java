/*
 * Stand-in for the Mobile Ads SDK, which no registry here serves: an interstitial whose every
 * load fails with the no-fill code, so it never shows.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd implements AdRequest.Target {

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public AdListener listener() {
        return adListener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.noFill(this);
    }

    public void show() {
    }
}
