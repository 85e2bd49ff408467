/*
 * Static helpers that send the user out of the app. One shares a store link through the system
 * chooser, and three open a URI with ACTION_VIEW through openPage. Each needs a Context that can
 * start activities.
 */
package opus.converter.to.mp3.utility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import opus.converter.to.mp3.R;

public class MenuOptionsUtility {

    /**
     * Shares the app's store link, built from its package name, through the chooser.
     */
    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        // share_text is formatted with one argument, the store URL prefix joined to the package
        // name, so the shared link points at this app's own store page.
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text,
                context.getString(R.string.store_app_url) + context.getPackageName()));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.action_share)));
    }

    public static void rateUs(Context context) {
        openPage(context, "market://details?id=" + context.getPackageName());
    }

    public static void moreApps(Context context) {
        openPage(context, context.getString(R.string.store_developer_url));
    }

    public static void showPrivacyPolicy(Context context) {
        openPage(context, context.getString(R.string.privacy_policy_url));
    }

    private static void openPage(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
