/*
 * Shows a product-search chooser for the barcode data carried by a serialized action stored under
 * "shop" in the arguments. createShopLists fills the shops list and returns titles in the same
 * order, so the tapped index picks the matching entry. On a tap, the entry's link gets the
 * URL-encoded data, either substituted for %s or appended. A view count is logged when the entry
 * has a log key. The URL then opens in an external browser through ACTION_VIEW, or in
 * WebViewActivity through showWebViewActivity. If the action or its params are missing, a plain
 * error dialog is returned instead.
 */
package jp.teldera.app_barcodereader.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.IllegalFormatException;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.WebViewActivity;
import jp.teldera.app_barcodereader.model.basic.ActivityInformation;
import jp.teldera.app_barcodereader.model.basic.IconitStackIntent;
import jp.teldera.app_barcodereader.model.icon.Action;
import jp.teldera.app_barcodereader.model.icon.BaseAction;
import jp.teldera.app_barcodereader.model.icon.Params;
import jp.teldera.app_barcodereader.model.log.LogManager;
import jp.teldera.app_barcodereader.model.settings.ProductSearch;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.util.LogicUtil;

/**
 * ショップへのアクションを行うアクションのダイアログ
 *
 */
public class ShopActionDialogFragment extends BaseDialogFragment {
    /**
     * The two ways a built URL can be opened: an external browser intent or the in-app web view.
     */
    private enum ACTION_TYPE {
        BROWSER,
        WEBVIEW,
    }

    /**
     * One chooser row. link is either a template containing %s or a prefix that the data is
     * appended to. A null log means the tap is not counted.
     */
    private class ShopAction {
        public CharSequence name;
        public String link;
        public String log;
        public ACTION_TYPE action;
    }

    /**
     * Rebuilt on every onCreateDialog by createShopLists; index i here is item i in the dialog
     * list.
     */
    private ArrayList<ShopAction> shops;
    /**
     * Kept as a field so the click listener reads the search data when the item is tapped.
     */
    private Params params;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // The caller must put a BaseAction under the key "shop"; its params' data is the search
        // term.
        BaseAction shop = (BaseAction) bundle.getSerializable("shop");
        if (shop == null) {
            return createFailedDialog();
        }
        params = shop.getParams();
        if (params == null) {
            return createFailedDialog();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.product_search);

        // Must run before the listener can fire, since it also fills shops, which the listener
        // indexes by which.
        CharSequence[] items = createShopLists();
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String url = null;
                ShopAction shop = shops.get(which);
                try {
                    // Example: data "a b" encodes to "a+b", so a template ending in "?q=%s"
                    // becomes "?q=a+b".
                    if (shop.link.contains("%s")) {
                        String encoded = URLEncoder.encode(params.getData(), "UTF-8");
                        try {
                            // String.format treats every % as a specifier. A template that also
                            // holds an already-encoded sequence such as "%2F", or several %s,
                            // throws. The fallback then replaces each literal %s with the encoded
                            // term.
                            url = String.format(shop.link, encoded);
                        } catch (IllegalFormatException e) {
                            url = shop.link.replace("%s", encoded);
                        }
                    } else {
                        // Without a placeholder the encoded term is appended, so such a link must
                        // end exactly where the term belongs.
                        url = shop.link + URLEncoder.encode(params.getData(), "UTF-8");
                    }
                } catch (UnsupportedEncodingException e) {
                    // url stays null here, so the tap does nothing further.
                    e.printStackTrace();
                }
                if (url != null) {
                    // Entries with a null log, including the custom settings entry, are opened
                    // without being counted.
                    if (shop.log != null) {
                        LogManager.getInstance().addLogByViewCounts(shop.log, "", true);
                    }
                    // Catches failures to start the target, such as no activity able to handle the
                    // ACTION_VIEW intent.
                    try {
                        if (shop.action == ACTION_TYPE.WEBVIEW) {
                            showWebViewActivity(url);
                        } else {
                            //ブラウザを選択
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        return builder.create();
    }

    /**
     * Picks entries by device language: six for Japanese, one for Chinese, two otherwise. A custom
     * entry from settings is appended last when configured. Returns the display titles in list
     * order.
     */
    private CharSequence[] createShopLists() {
        shops = new ArrayList<ShopAction>();
        if (LogicUtil.isJapaneseLang()) {
            ShopAction google = new ShopAction();
            google.name = getText(R.string.google);
            google.link = ConnectConfig.URL_SEARCH_GOOGLE_JP;
            google.log = "Search_Product_Google";
            google.action = ACTION_TYPE.BROWSER;
            shops.add(google);

            ShopAction amazon = new ShopAction();
            amazon.name = getText(R.string.amazon);
            amazon.link = ConnectConfig.URL_SEARCH_AMAZON_JP;
            amazon.log = "Search_Product_Amazon";
            amazon.action = ACTION_TYPE.BROWSER;
            shops.add(amazon);

            ShopAction rakuten = new ShopAction();
            rakuten.name = getText(R.string.jan_search_rakuten);
            rakuten.link = ConnectConfig.URL_SEARCH_RAKUTEN;
            rakuten.log = "Search_Product_Rakuten";
            rakuten.action = ACTION_TYPE.BROWSER;
            shops.add(rakuten);

            ShopAction yahoo = new ShopAction();
            yahoo.name = getText(R.string.yahoo_shopping);
            yahoo.link = "https://shopping.yahoo.co.jp/search?p=%s";
            yahoo.log = null;
            yahoo.action = ACTION_TYPE.BROWSER;
            shops.add(yahoo);

            ShopAction kakaku = new ShopAction();
            kakaku.name = getText(R.string.jan_search_kakaku);
            kakaku.link = ConnectConfig.URL_SEARCH_KAKAKU;
            kakaku.log = "Search_Product_Kakaku";
            kakaku.action = ACTION_TYPE.BROWSER;
            shops.add(kakaku);

            ShopAction monotalk = new ShopAction();
            monotalk.name = getText(R.string.home_services_monotalk);
            // Built from the app's goods host, and the only entry opened in the in-app web view
            // rather than a browser.
            monotalk.link = ConnectConfig.GOODS_HOST + "goods/page?code=%s&app=iconit_item_search";
            monotalk.log = "Search_Product_Monotalk";
            monotalk.action = ACTION_TYPE.WEBVIEW;
            shops.add(monotalk);
        } else if (LogicUtil.isChineseLang()) {
            ShopAction baidu = new ShopAction();
            baidu.name = getText(R.string.baidu);
            baidu.link = "https://www.baidu.com/s?wd=%s";
            baidu.log = null;
            baidu.action = ACTION_TYPE.BROWSER;
            shops.add(baidu);
        } else {
            ShopAction google = new ShopAction();
            google.name = getText(R.string.google);
            google.link = "https://www.google.com/search?q=%s";
            google.log = "Search_Product_Google";
            google.action = ACTION_TYPE.BROWSER;
            shops.add(google);

            ShopAction amazon = new ShopAction();
            amazon.name = getText(R.string.amazon);
            amazon.link = "https://www.amazon.com/s?k=%s";
            amazon.log = "Search_Product_Amazon";
            amazon.action = ACTION_TYPE.BROWSER;
            shops.add(amazon);
        }
        //カスタム商品検索URL
        ProductSearch productSearch = SettingsV4.getInstance().getProductSearch();
        // The user-defined search: its param serves as the link, so the %s or append rules in the
        // click listener apply to it as well.
        if (productSearch != null && productSearch.isSettings()) {
            ShopAction sub = new ShopAction();
            sub.name = productSearch.getTitle();
            sub.link = productSearch.getParam();
            sub.log = null;
            sub.action = ACTION_TYPE.BROWSER;
            shops.add(sub);
        }

        // Titles are copied in list order, which keeps dialog positions aligned with shops.
        CharSequence[] titles = new CharSequence[shops.size()];
        for (int i = 0; i < titles.length; i++) {
            ShopAction shop = shops.get(i);
            titles[i] = shop.name;
        }

        return titles;
    }

    // WEBVIEWショートカット
    private void showWebViewActivity(String url) {
        if (url == null) {
            return;
        }
        // Wraps the URL as the data of a "webview" Action passed under the extra "action".
        // WebViewActivity is then launched through IconitStackIntent.
        Params params = new Params();
        params.setData(url);
        Action action = new Action();
        action.setType("webview");
        action.setParams(params);
        IconitStackIntent intent = IconitStackIntent.createIntent(getActivity());
        intent.setCallActivity(new ActivityInformation(WebViewActivity.class));
        intent.putExtra("action", action);
        intent.startActivity();
    }

    /**
     * Used when the arguments lack the action or its params. The OK button has no listener, so it
     * only closes the dialog.
     */
    private AlertDialog createFailedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.activity_not_found_error);
        builder.setPositiveButton(R.string.ok, null);
        return builder.create();
    }

}
