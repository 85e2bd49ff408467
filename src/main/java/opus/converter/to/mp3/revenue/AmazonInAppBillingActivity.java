package opus.converter.to.mp3.revenue;

import android.content.Context;

import billing.StoreBilling;

/**
 * Offers the "remove ads" purchase in the Amazon Appstore. Ads show until the item is bought there.
 */
public class AmazonInAppBillingActivity extends AdMobInAppBillingActivity {

    public AmazonInAppBillingActivity() {
        // Runs before onCreate, so the inherited buy button purchases through Amazon.
        store = StoreBilling.AMAZON;
    }

    /**
     * Hides the parent's showAd; a call through AdMobInAppBillingActivity still checks Google
     * Play.
     */
    public static boolean showAd(Context context) {
        return !StoreBilling.isPurchased(StoreBilling.AMAZON, REMOVE_ADS);
    }
}
