/*
 * Chooses an ad and billing path for an activity and forwards lifecycle events to the chosen ad
 * handler. initialize() asks Google Play services whether it is available, builds a StartApp
 * handler with the activity and ad layout, links it back to this object and records ADMOB or
 * AMAZON as the agent. The static helpers repeat that Play services check on every call to pick
 * between AdMobInAppBillingActivity and AmazonInAppBillingActivity for the ad-free state and the
 * purchase screen. The forwarding methods at the end need adHandler, so initialize() or
 * setAdHandler() must run before them.
 */
package opus.converter.to.mp3.revenue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.widget.LinearLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import opus.converter.to.mp3.R;

public class Revenue {

    Activity context = null;
    LinearLayout adLayout = null;
    LinearLayout adSpace = null;

    public enum AdAgent {
        ADMOB,
        AMAZON,
    }

    AdAgent adAgent = AdAgent.ADMOB;

    public interface AdHandler {
        void onStart();

        void onResume();

        void onStop();

        void onPause();

        void onDestroy();

        void onBackPressed();

        void onShowInterstitial();
    }

    /**
     * Starts null and is set by initialize() or setAdHandler(); every lifecycle method below
     * dereferences it.
     */
    AdHandler adHandler = null;
    StartApp adMob = null;
    StartApp amazon = null;

    /**
     * Read by StartApp.createBannerAd; false skips the banner while interstitials still load.
     */
    boolean showBannerAds = true;
    boolean initializeAdmobSDK = true;

    public Revenue(Activity context) {
        this.context = context;
    }

    /**
     * Clears any views already in the layout so the ad handler starts with an empty container.
     */
    public Revenue(Activity context, LinearLayout adLayout) {
        this.context = context;
        this.adLayout = adLayout;

        if (adLayout != null)
            adLayout.removeAllViews();
    }

    public void setAdSpace(LinearLayout adSpace) {
        this.adSpace = adSpace;
    }

    public LinearLayout getAdSpace() {
        return adSpace;
    }

    public void showBannerAds(boolean showBannerAds) {
        this.showBannerAds = showBannerAds;
    }

    public boolean getShowBannerAds() {
        return showBannerAds;
    }

    public void initializeAdmobSDK(boolean initializeAdmobSDK) {
        this.initializeAdmobSDK = initializeAdmobSDK;
    }

    public boolean getInitializeAdmobSDK() {
        return initializeAdmobSDK;
    }

    /**
     * Both branches build the same StartApp handler; only the field that holds it and the recorded
     * agent differ. setRevenue comes before the handler's initialize because its banner step reads
     * showBannerAds through this object.
     */
    public void initialize() {
        if (Revenue.isGooglePlayServicesAvailable(context)) {
            adMob = new StartApp(context, adLayout);
            adMob.setRevenue(this);

            adHandler = adMob.initialize();
            adAgent = AdAgent.ADMOB;
        } else {
            amazon = new StartApp(context, adLayout);
            amazon.setRevenue(this);

            adHandler = amazon.initialize();
            adAgent = AdAgent.AMAZON;
        }
    }

    public void setAdHandler(AdHandler adHandler) {
        this.adHandler = adHandler;
    }

    public AdHandler getAdHandler() {
        return adHandler;
    }

    public void setAdAgent(AdAgent adAgent) {
        this.adAgent = adAgent;
    }

    public AdAgent getAdAgent() {
        return adAgent;
    }

    /**
     * Hides the remove_ads item when the store picked by the Play services check reports that ads
     * are no longer shown; it never makes the item visible, so otherwise the menu keeps its own
     * setting.
     */
    public static void manageMenuList(Context context, Menu menu) {
        if (Revenue.isGooglePlayServicesAvailable(context)) {
            boolean showAd = AdMobInAppBillingActivity.showAd(context);
            if (!showAd) {
                menu.findItem(R.id.remove_ads).setVisible(false);
            }
        } else {
            boolean showAd = AmazonInAppBillingActivity.showAd(context);
            if (!showAd) {
                menu.findItem(R.id.remove_ads).setVisible(false);
            }
        }
    }

    /**
     * Returns the selected store's showAd answer: false from that check gives false, anything else
     * gives true.
     */
    public static boolean showAds(Context context) {
        if (Revenue.isGooglePlayServicesAvailable(context)) {
            boolean showAd = AdMobInAppBillingActivity.showAd(context);
            if (!showAd) {
                return false;
            }
        } else {
            boolean showAd = AmazonInAppBillingActivity.showAd(context);
            if (!showAd) {
                return false;
            }
        }

        return true;
    }

    /**
     * Opens the purchase screen of the store chosen by the Play services check; the static
     * overload below does the same from any Context.
     */
    public void removeAds() {
        if (Revenue.isGooglePlayServicesAvailable(context)) {
            Intent in = new Intent(context, AdMobInAppBillingActivity.class);
            context.startActivity(in);
        } else {
            Intent in = new Intent(context, AmazonInAppBillingActivity.class);
            context.startActivity(in);
        }
    }

    public static void removeAds(Context context) {
        if (Revenue.isGooglePlayServicesAvailable(context)) {
            Intent in = new Intent(context, AdMobInAppBillingActivity.class);
            context.startActivity(in);
        } else {
            Intent in = new Intent(context, AmazonInAppBillingActivity.class);
            context.startActivity(in);
        }
    }

    /**
     * Only ConnectionResult.SUCCESS counts; any other status, such as services missing or needing
     * an update, sends callers down the AMAZON path.
     */
    public static boolean isGooglePlayServicesAvailable(Context context) {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            return true;
        }

        return false;
    }

    public void onStart() {
        adHandler.onStart();
    }

    public void onResume() {
        adHandler.onResume();
    }

    public void onPause() {
        adHandler.onPause();
    }

    public void onStop() {
        adHandler.onStop();
    }

    public void onDestroy() {
        adHandler.onDestroy();
    }

    public void onBackPressed() {
        adHandler.onBackPressed();
    }

    public void onShowInterstitial() {
        adHandler.onShowInterstitial();
    }
}
