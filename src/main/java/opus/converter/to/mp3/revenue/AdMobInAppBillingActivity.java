/*
 * The buy button purchases REMOVE_ADS from whichever store the store field names. On success the
 * activity closes; otherwise a toast reports the failure and the screen stays open.
 */
package opus.converter.to.mp3.revenue;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import billing.StoreBilling;
import opus.converter.to.mp3.R;

/**
 * Offers the "remove ads" purchase in Google Play. Ads show until the item is bought there.
 */
public class AdMobInAppBillingActivity extends AppCompatActivity {

    public static final String REMOVE_ADS = "remove_ads";

    /**
     * This is Google Play here. AmazonInAppBillingActivity sets AMAZON in its constructor, so the
     * same onCreate buys from the Amazon store.
     */
    String store = StoreBilling.GOOGLE_PLAY;

    /**
     * Because this method is static, the Amazon class's showAd hides it rather than overriding it:
     * the class named at the call decides which store is checked.
     */
    public static boolean showAd(Context context) {
        return !StoreBilling.isPurchased(StoreBilling.GOOGLE_PLAY, REMOVE_ADS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);

        findViewById(R.id.buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StoreBilling.purchase(store, REMOVE_ADS)) {
                    finish();
                } else {
                    Toast.makeText(AdMobInAppBillingActivity.this, getString(R.string.prompt_purchase_failed), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
