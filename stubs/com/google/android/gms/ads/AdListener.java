/*
 * Stand-in for the Mobile Ads SDK, which no registry here serves: there is no ad network, so every
 * load ends in onAdFailedToLoad with the no-fill code.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
