package com.startapp.android.publish.adsCommon;

import android.content.Context;

import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

/**
 * Stand-in for the StartApp interstitial ad: with no ad server a load reports that no ad was
 * received, and there is never an ad to show.
 */
public class StartAppAd extends Ad {

    public StartAppAd(Context context) {
    }

    public void loadAd(AdEventListener listener) {
        // Fails before loadAd returns, unlike the SDK.
        listener.onFailedToReceiveAd(this);
    }

    public boolean showAd() {
        return false;
    }
}
