/*
 * Starts follow-up screens from an ad page. One path turns a parsed link into a launch of the
 * in-app browser activity. The other hands a URL to whichever app on the device handles it.
 */
package jp.co.valvilio.reward.rewardsdk.api.activity;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import androidx.activity.ComponentActivity;

import app.core.DeepLinkUtil;
import credentials.Credentials;

public class RakutenRewardAdActivity extends ComponentActivity {

    protected void launchBrowser(String urlString) {
        // A null result from parsing means the link is unusable, so nothing is launched.
        Credentials credentials = DeepLinkUtil.parse(urlString);
        if (credentials == null) {
            return;
        }
        Intent intent = new Intent(this, RakutenRewardBrowserActivity.class);
        intent.putExtra("weburl", credentials.getUrl());
        intent.putExtra("shop_code", credentials.getMerchantId());
        intent.putExtra("item_id", credentials.getTransactionId());
        startActivity(intent);
    }

    protected void openExternalUrl(WebView view, String action) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(action);
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        // Exceptions from starting the intent, such as when no app handles the URL's scheme, are
        // logged and swallowed.
        try {
            view.getContext().startActivity(intent);
        } catch (Exception e) {
            Log.w("RakutenReward", "Cannot open this URL style");
        }
    }

}
