package billing;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Google Play and Amazon in-app billing services, which are not rebuilt here:
 * every purchase is refused and every item is unpaid. Only a test's own call to setPurchased marks
 * an item bought.
 */
public class StoreBilling {

    public static final String GOOGLE_PLAY = "google_play";
    public static final String AMAZON = "amazon";

    private static final Set<String> purchased = new HashSet<>();

    /**
     * Asks the store to sell the item; no store answers here, so the purchase never completes.
     */
    public static boolean purchase(String store, String sku) {
        return false;
    }

    public static synchronized boolean isPurchased(String store, String sku) {
        return purchased.contains(store + "/" + sku);
    }

    public static synchronized void setPurchased(String store, String sku, boolean bought) {
        if (bought) {
            purchased.add(store + "/" + sku);
        } else {
            purchased.remove(store + "/" + sku);
        }
    }
}
