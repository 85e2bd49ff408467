/*
 * Serves StartApp banner and interstitial ads as the handler that Revenue forwards lifecycle
 * events to. Revenue creates it, calls setRevenue, then initialize(), which returns this handler
 * even when the AdMob billing check says ads are off; in that case the SDK is not started and no
 * ads are built. Creating the banner, creating the interstitial and showing it each re-check both
 * billing activities and act only when both still allow ads. Of the lifecycle callbacks only
 * onShowInterstitial does any work.
 */
package opus.converter.to.mp3.revenue;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartApp implements Revenue.AdHandler {
    Activity context = null;
    LinearLayout adLayout = null;

    /**
     * Set by setRevenue before initialize; createBannerAd reads the banner switch through it.
     */
    Revenue revenue = null;

    /**
     * Stays null unless createInterstitialAds ran while both billing checks allowed ads.
     */
    private StartAppAd interstitialAd = null;

    public StartApp(Activity context, LinearLayout adLayout) {
        this.context = context;
        this.adLayout = adLayout;
    }

    public Revenue.AdHandler initialize() {
        boolean showAd = AdMobInAppBillingActivity.showAd(context);
        if (!showAd) {
            return this;
        }

        StartAppSDK.init(context, "YOUR_STARTAPP_APP_ID", false);
        createBannerAd();
        createInterstitialAds();

        return this;
    }

    public void setRevenue(Revenue revenue) {
        this.revenue = revenue;
    }

    /**
     * Replaces whatever the ad layout holds with a new banner and starts loading it; the listener
     * only logs the results.
     */
    public void createBannerAd() {
        if (!revenue.getShowBannerAds()) {
            return;
        }

        boolean showAdMob = AdMobInAppBillingActivity.showAd(context);
        boolean showAmazon = AmazonInAppBillingActivity.showAd(context);
        if (showAdMob && showAmazon) {
            Banner startAppBanner = new Banner(context, new BannerListener() {

                @Override
                public void onReceiveAd(View banner) {
                    // When the banner's ad is successfully received
                    Log.d("StartApp", "banner - onReceiveAd");
                }

                @Override
                public void onFailedToReceiveAd(View banner) {
                    // When the banner's ad fails to be received
                    Log.d("StartApp", "banner - onFailedToReceiveAd");
                }

                @Override
                public void onClick(View banner) {
                    // When the banner's ad is clicked
                    Log.d("StartApp", "banner - onClick");
                }
            });

            adLayout.removeAllViews();
            adLayout.addView(startAppBanner);
            startAppBanner.loadAd();
        }
    }

    /**
     * Loads an interstitial during setup so displayInterstitial can show it later; load results
     * are only logged.
     */
    public void createInterstitialAds() {
        boolean showAdMob = AdMobInAppBillingActivity.showAd(context);
        boolean showAmazon = AmazonInAppBillingActivity.showAd(context);
        if (showAdMob && showAmazon) {
            interstitialAd = new StartAppAd(context);
            interstitialAd.loadAd(new AdEventListener() {
                @Override
                public void onReceiveAd(Ad ad) {
                    // Called when ad is received.
                    Log.d("StartApp", "interstitial - onReceiveAd");
                }

                @Override
                public void onFailedToReceiveAd(Ad ad) {
                    // Called when ad fails to be received.
                    Log.d("StartApp", "interstitial - onFailedToReceiveAd");
                }
            });
        }
    }

    /**
     * Uses the same two billing checks as createInterstitialAds, since interstitialAd is only
     * built when both allow ads.
     */
    public void displayInterstitial() {
        boolean showAdMob = AdMobInAppBillingActivity.showAd(context);
        boolean showAmazon = AmazonInAppBillingActivity.showAd(context);
        if (showAdMob && showAmazon) {
            interstitialAd.showAd();
        }
    }

    /**
     * Lifecycle events need no work for this ad network, so these overrides are empty.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onShowInterstitial() {
        displayInterstitial();
    }
}
