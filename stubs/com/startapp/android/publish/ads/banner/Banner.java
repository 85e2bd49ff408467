package com.startapp.android.publish.ads.banner;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the StartApp banner: an empty view; with no ad server a load reports that no ad
 * was received.
 */
public class Banner extends View {

    private final BannerListener listener;

    public Banner(Activity context, BannerListener listener) {
        super(context);
        this.listener = listener;
    }

    // with no ad it takes no room
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void loadAd() {
        // Fails before loadAd returns, unlike the SDK's network load.
        listener.onFailedToReceiveAd(this);
    }
}
