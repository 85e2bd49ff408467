/*
 * Tests the ad and billing wiring of the three ad-bearing screens against the billing stub. Each
 * screen's Revenue must use StartApp and the Amazon agent and put a banner first in its ad_layout.
 * A purchase made through the store screen is refused, so ads stay on. Marking Remove Ads bought
 * before launch hides the menu item and adds no banner. StoreBilling keeps its bought items in a
 * static set, so @After clears the item after every test.
 */
package opus.converter.to.mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;

import billing.StoreBilling;

import com.startapp.android.publish.ads.banner.Banner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import opus.converter.to.mp3.revenue.AdMobInAppBillingActivity;
import opus.converter.to.mp3.revenue.AmazonInAppBillingActivity;
import opus.converter.to.mp3.revenue.Revenue;
import opus.converter.to.mp3.revenue.StartApp;

// Without Google Play services, as under Robolectric, Revenue takes the Amazon branch.
@RunWith(RobolectricTestRunner.class)
public class RevenueTest {

    @After
    public void unpaid() {
        // Undoes boughtHidesRemoveAdsAndRequestsNoAd, since the static set would otherwise switch
        // ads off for later tests.
        StoreBilling.setPurchased(StoreBilling.AMAZON, AdMobInAppBillingActivity.REMOVE_ADS, false);
    }

    @Test
    public void eachScreenHandsItsAdSlotToStartApp() {
        ActivityController<OpusListActivity> list = Robolectric.buildActivity(OpusListActivity.class).setup();
        ActivityController<ConverterActivity> files = Robolectric.buildActivity(ConverterActivity.class).setup();
        Intent play = new Intent().putExtra("url", "/sdcard/Music/a.mp3").putExtra("title", "a.mp3");
        // The player screen is given the url and title extras that its intent carries.
        ActivityController<Mp3PlayerActivity> player = Robolectric.buildActivity(Mp3PlayerActivity.class, play).setup();
        Revenue[] revenues = {list.get().revenue, files.get().revenue, player.get().revenue};
        for (Revenue revenue : revenues) {
            assertTrue(revenue.getAdHandler() instanceof StartApp);
            assertEquals(Revenue.AdAgent.AMAZON, revenue.getAdAgent());
            // Asking for an interstitial must simply return without throwing under Robolectric.
            revenue.onShowInterstitial();
        }
        for (ActivityController<?> screen : new ActivityController<?>[] {list, files, player}) {
            // The banner is placed as the first child of each screen's ad_layout.
            assertTrue(((LinearLayout) screen.get().findViewById(R.id.ad_layout)).getChildAt(0) instanceof Banner);
            // Runs each screen through the rest of its lifecycle so that ad teardown is exercised
            // too.
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void removeAdsOpensTheStoresScreenWhichRefusesThePurchase() {
        OpusListActivity activity = Robolectric.buildActivity(OpusListActivity.class).setup().get();
        OpusListActivityTest.menu(activity).performIdentifierAction(R.id.remove_ads, 0);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(AmazonInAppBillingActivity.class.getName(), store.getComponent().getClassName());

        // The billing screen is built from the intent the list screen actually started.
        AmazonInAppBillingActivity billing = Robolectric.buildActivity(AmazonInAppBillingActivity.class, store).setup().get();
        billing.findViewById(R.id.buy).performClick();
        // StoreBilling.purchase always returns false here, so Buy ends in the purchase-failed
        // toast.
        assertEquals(activity.getString(R.string.prompt_purchase_failed), ShadowToast.getTextOfLatestToast());
        // The refused purchase leaves ads on and Remove Ads visible.
        assertTrue(Revenue.showAds(activity));
        assertTrue(OpusListActivityTest.menu(activity).findItem(R.id.remove_ads).isVisible());
    }

    @Test
    public void boughtHidesRemoveAdsAndRequestsNoAd() {
        // Set before launch, because the screen reads the purchase state during setup.
        StoreBilling.setPurchased(StoreBilling.AMAZON, AdMobInAppBillingActivity.REMOVE_ADS, true);
        OpusListActivity activity = Robolectric.buildActivity(OpusListActivity.class).setup().get();

        assertFalse(Revenue.showAds(activity));
        assertFalse(OpusListActivityTest.menu(activity).findItem(R.id.remove_ads).isVisible());
        // With ads off, no banner is added to ad_layout.
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.ad_layout)).getChildCount());
        // An interstitial request with ads off must still return quietly.
        activity.revenue.onShowInterstitial();
    }
}
