/*
 * Runs the screen for buying, or restoring, a one-time in-app product with ID "removead" through
 * the Google Play Billing Library, and saves the result as a flag in SettingsV4. When the view is
 * created, a wait dialog is shown and createBilling runs. If the local flag is already set,
 * createBilling just shows the purchased state. Otherwise it builds a BillingClient with this
 * fragment as the purchase listener and connects. On success it starts two async queries: product
 * details, which fill the price and enable the button, and owned purchases, which may switch the
 * button into restore mode. A click then either restores locally or launches the Play purchase
 * flow, whose result returns through onPurchasesUpdated. The fields mBillingClient, skuDetails,
 * restoreFlag and mWaitDialog carry state between these callbacks, and UI updates from the query
 * callbacks are posted through handler.
 */
package jp.teldera.app_barcodereader.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.activity.WebViewActivity;
import jp.teldera.app_barcodereader.dialogfragment.ProgressDialogFragment;
import jp.teldera.app_barcodereader.dialogfragment.SimpleDialogFragment;
import jp.teldera.app_barcodereader.model.basic.ActivityInformation;
import jp.teldera.app_barcodereader.model.basic.IconitStackIntent;
import jp.teldera.app_barcodereader.model.icon.Action;
import jp.teldera.app_barcodereader.model.icon.Params;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 広告削除購入画面のフラグメント
 */
public class DeleteAdFragment extends BaseFragment
        implements View.OnClickListener, PurchasesUpdatedListener {
    /**
     * Set to true by judgePurchased when Play reports a completed "removead" purchase. A click on
     * purchaseBtn then restores the purchase instead of buying, and displayOnUi will not overwrite
     * the purchased label with a price.
     */
    private boolean restoreFlag = false;
    ViewGroup baseLayout;
    /**
     * Stays null when SettingsV4 already records the purchase, because createBilling returns
     * before building it. The later helpers check for null before they use it.
     */
    private BillingClient mBillingClient;
    /**
     * Used both to build the product details query in getSkus and to match purchases in
     * onPurchasesUpdated and judgePurchased.
     */
    static public final String ITEM_ID = "removead";    // アプリ内商品ID
    private TextView priceText;
    private Button purchaseBtn;
    private Button commercialCodeBtn;
    /**
     * Filled by the product details callback; it stays null until then, or when Play returns no
     * "removead" product. In that case startPurchaseFlow shows an error dialog instead of
     * launching a purchase.
     */
    private ProductDetails skuDetails;
    /**
     * Created by setWaitScreen(true) while the view is built; the success and failure paths of the
     * billing setup dismiss it.
     */
    private ProgressDialogFragment mWaitDialog;

    @Override
    public View onCreateView(LayoutInflater i,
                             @Nullable ViewGroup container,
                             @Nullable Bundle instance) {

        // The action bar items are hidden only when the host is a BaseFragmentActivity; any other
        // host keeps its bar unchanged.
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseFragmentActivity) {
            BaseFragmentActivity fragmentActivity = (BaseFragmentActivity) activity;
            // アクションバーのメニューと機能ボタンを非表示にする
            fragmentActivity.setActionBarMenuVisible(View.GONE);
            fragmentActivity.setActionBarFunctionButtonVisible(View.GONE);
        }

        baseLayout = (ViewGroup) i.inflate(R.layout.fragment_deletead, container, false);

        // 広告削除の文言フィールド
        priceText = baseLayout.findViewById(R.id.priceText);

        // 広告削除購入ボタン
        purchaseBtn = baseLayout.findViewById(R.id.purchaseBtn);
        // 特定商取引法コードボタン
        commercialCodeBtn = baseLayout.findViewById(R.id.commercialCodeBtn);

        // Both buttons share this fragment as their listener, and onClick tells them apart by view
        // ID.
        purchaseBtn.setOnClickListener(this);
        commercialCodeBtn.setOnClickListener(this);

        // 初期表示時は待機画面（ボタンは無効状態）
        setWaitScreen(true);

        // 課金クライアント生成
        handler = new Handler();
        // Runs after the wait dialog and the handler exist, because the billing callbacks dismiss
        // mWaitDialog and post their UI work through handler.
        createBilling();

        return baseLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the billing connection before the view hierarchy is cleaned up on the next line.
        billingClientdestroy(); // 課金ライブラリも終了
        MyApplication.cleanupView(baseLayout);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            // 広告削除購入ボタン
            case R.id.purchaseBtn:
                // restoreFlag is true only after judgePurchased found a completed purchase on the
                // account. So no billing flow is started here: the flag is written locally and the
                // screen switches to the purchased state.
                if(restoreFlag) {
                    // 購入済みアイテムの復元
                    try {
                        // A failure while setting or saving the flag is only printed, and the UI
                        // below still switches to the purchased state.
                        SettingsV4.getInstance().setDeleteAdFlag(true);
                        SettingsV4.getInstance().save();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // This is the same three-step purchased update that onPurchasesUpdated uses:
                    // the label text, the hidden button and a confirmation dialog without a title.
                    priceText.setText(MyApplication.getResourceString(R.string.remove_ad_purchased));
                    purchaseBtn.setVisibility(View.INVISIBLE);
                    showDialog(null, MyApplication.getResourceString(R.string.purchase_restore_done));
                } else {
                    // 購入処理
                    startPurchaseFlow();
                }
                break;
            case R.id.commercialCodeBtn:
                // The trade-law page URL comes from ConnectConfig and opens in the in-app web
                // view.
                showWebView(ConnectConfig.URL_TRADELAW);
                break;
        }
    }

    /**
     * Wraps the URL in an Action of type "URL", with the URL as its params data. It then starts
     * WebViewActivity through IconitStackIntent with that Action under the "action" extra. Nothing
     * happens when the fragment is detached.
     */
    private void showWebView(String url) {
        // WebView画面でURLを開く
        FragmentActivity activity = getActivity();
        if(activity == null)
            return;

        Action action = new Action();
        Params params = new Params();
        action.setType("URL");
        params.setData(url);
        action.setParams(params);

        // Intentによる画面遷移
        IconitStackIntent sIntent = IconitStackIntent.createIntent(activity);
        sIntent.setCallActivity(new ActivityInformation(WebViewActivity.class));
        sIntent.putExtra("action", action);
        sIntent.startActivity();
    }

    /**
     * BillingClient.launchBillingFlow()からのコールバックを処理する
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // Only OK and ITEM_ALREADY_OWNED can mark the item as bought. Every other code,
        // USER_CANCELED included, goes only to errorResponse, which logs it without showing a
        // dialog.
        int responseCode = billingResult.getResponseCode();
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                // An OK result with no purchase list changes nothing.
                if(purchases == null)
                    break;
                // Handles the first purchase whose products include "removead". The break below
                // ends the loop after that one, so later entries are not looked at.
                for (Purchase purchase : purchases) {
                    if (purchase == null)
                        continue;
                    List<String> products = purchase.getProducts();
                    if (products != null && products.contains(ITEM_ID)) {
                        // Pending purchases are delivered because createBilling enables them for
                        // one-time products. They are skipped until Play reports the state as
                        // PURCHASED, so the flag is never set for an unpaid order.
                        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                            // 保留中などの未完了の購入は反映しない
                            continue;
                        }
                        // An already acknowledged purchase needs no further call to Play, so the
                        // flag is saved and the UI updated straight away.
                        if(purchase.isAcknowledged()) {
                            // 既に確認済みの時は購入済みとして反映する
                            try {
                                SettingsV4.getInstance().setDeleteAdFlag(true);
                                SettingsV4.getInstance().save();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            priceText.setText(MyApplication.getResourceString(R.string.remove_ad_purchased));
                            purchaseBtn.setVisibility(View.INVISIBLE);
                            showDialog(null, MyApplication.getResourceString(R.string.purchase_done));
                        } else { // 確認してないなら確認する
                            // The acknowledgement is keyed by the purchase token. The flag is
                            // saved only when Play answers OK to it. On any other code the error
                            // dialog and the log run, and the item stays locked.
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams,
                                    new AcknowledgePurchaseResponseListener() {
                                        @Override
                                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                            int ackResponseCode = billingResult.getResponseCode();
                                            if (ackResponseCode != BillingClient.BillingResponseCode.OK) {
                                                errorResponseDialog(ackResponseCode);
                                                errorResponse(ackResponseCode);
                                                return;
                                            }
                                            try {
                                                SettingsV4.getInstance().setDeleteAdFlag(true);
                                                SettingsV4.getInstance().save();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            priceText.setText(MyApplication.getResourceString(R.string.remove_ad_purchased));
                                            purchaseBtn.setVisibility(View.INVISIBLE);
                                            showDialog(null, MyApplication.getResourceString(R.string.purchase_done));
                                        }
                                    });
                        }
                        break;
                    }
                }
                break;
            // Play refused a new purchase because the account already owns the item, so this is
            // handled like a successful purchase: the flag is saved and the purchased state shown.
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                try {
                    SettingsV4.getInstance().setDeleteAdFlag(true);
                    SettingsV4.getInstance().save();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                priceText.setText(MyApplication.getResourceString(R.string.remove_ad_purchased));
                purchaseBtn.setVisibility(View.INVISIBLE);
                showDialog(null, MyApplication.getResourceString(R.string.purchase_done));
                break;
            default:
                // Covers user cancellation and every failure code: the code is logged, and no
                // dialog or UI change follows.
                errorResponse(billingResult.getResponseCode());
                break;
        }
    }

    /**
     * Builds the billing client and starts connecting it. It returns early when the fragment is
     * detached, or when SettingsV4 already records the purchase. In that second case the purchased
     * label is shown, the wait dialog closed and the button hidden, and no client is created.
     */
    private void createBilling() {
        FragmentActivity activity = getActivity();
        if(activity == null)
            return;

        if(SettingsV4.getInstance().getDeleteAdFlag()) {
            priceText.setText(MyApplication.getResourceString(R.string.remove_ad_purchased));
            mWaitDialog.dismiss();
            purchaseBtn.setVisibility(View.INVISIBLE);
            return;
        }
        // Enabling pending purchases for one-time products lets purchases that are not yet paid
        // reach onPurchasesUpdated with a PENDING state.
        PendingPurchasesParams pendingPurchasesParams =
                PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();
        // 課金クライアント生成
        mBillingClient =
                BillingClient.newBuilder(activity)
                        .enablePendingPurchases(pendingPurchasesParams)
                        .enableAutoServiceReconnection() // 切断時は自動で再接続する
                        .setListener(this).build();
        // 課金接続開始
        // queryPurchaseは接続しないと使えない
        mBillingClient.startConnection(new BillingClientStateListener() {
            // On OK, two async queries start: product details, for the price and button, and owned
            // purchases, for restore mode. Their callbacks can finish in either order, which is
            // why displayOnUi checks restoreFlag before it writes a price.
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    handleManagerAndUiReady();
                    judgePurchased();
                } else {
                    // When setup fails, the label shows the price caption followed by "-", the
                    // button stays disabled, and an error dialog and a log entry follow.
                    mWaitDialog.dismiss();
                    String price = MyApplication.getResourceString(R.string.remove_ad_price);
                    String convertedPrice = price + "-";
                    priceText.setText(convertedPrice);
                    purchaseBtn.setEnabled(false);
                    errorResponseDialog(responseCode);
                    errorResponse(responseCode);
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is only logged. The client was built with automatic reconnection,
                // and startServiceConnectionIfNeeded reconnects when an action needs the service.
                LogUtil.s("DeleteAdFragment#onBillingServiceDisconnected()");
                // 切断時
            }
        });
    }

    /**
     * Asks Play for the account's owned in-app purchases, to find a completed "removead" purchase
     * that can be restored.
     */
    private void judgePurchased() {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        mBillingClient.queryPurchasesAsync(
                queryPurchasesParams,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult,
                                                         List<Purchase> purchases) {
                        // check billingResult
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            try {
                                // The whole scan runs inside a try, so any runtime exception is
                                // printed and the screen stays in normal purchase mode.
                                for (Purchase purchase : purchases) {
                                    List<String> skus = purchase.getProducts();
                                    if (skus.contains(ITEM_ID)) {
                                        JSONObject jsonObject = null;
                                        try {
                                            jsonObject = new JSONObject(purchase.getOriginalJson());
                                            // Reads purchaseState from the raw purchase JSON. A
                                            // missing field gives -1, so that purchase is skipped,
                                            // and so is one whose JSON fails to parse.
                                            if (jsonObject.optInt("purchaseState", -1) != 0) {
                                                // 0: PURCHASED
                                                continue;
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            continue;
                                        }
                                        // UIスレッド上から実行しないとエラーになる
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // restoreFlag is set on the main thread, the same
                                                // thread on which onClick later reads it.
                                                restoreFlag = true;
                                                priceText.setText(R.string.remove_ad_purchased);
                                                purchaseBtn.setText(R.string.remove_ad_download);
                                            }
                                        });
                                        // Stops at the first completed "removead" purchase. If
                                        // none is found, nothing is posted and the screen keeps
                                        // its normal purchase button.
                                        return;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    // *************************************************
    // onBillingSetupFinished()で呼び出す、商品設定ロード処理
    // *************************************************

    /**
     *  購入画面の表示切替（ローディング⇔広告削除購入ボタン）
     *  商品IDリストから、アイテム情報を取得する
     */
    private void handleManagerAndUiReady() {
        // 商品情報の取得が完了したときに呼び出されるリスナー
        ProductDetailsResponseListener productDetailsListener =
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                                         QueryProductDetailsResult productDetailsQueryResult) {
                        // Receives only OK results from querySkuDetailsAsync, which handles
                        // failures itself before they reach this listener.
                        int responseCode = billingResult.getResponseCode();

                        // 商品情報の取得に成功した場合
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            // Reset before the search so that a product from an earlier query is
                            // not reused if this reply lacks "removead".
                            skuDetails = null;

                            // 広告削除アイテムの商品情報を探す
                            try {
                                List<ProductDetails> productDetailsList = productDetailsQueryResult.getProductDetailsList();
                                // Looks for the entry whose product ID equals "removead". Any
                                // exception while reading the list is printed and leaves
                                // skuDetails null.
                                for (ProductDetails productDetails : productDetailsList) {
                                    LogUtil.s("DeleteFragment#handleManagerAndUiReady / Got a SKU:" + productDetails);
                                    if(ITEM_ID.equals(productDetails.getProductId())) {
                                        skuDetails = productDetails;
                                        break;
                                    }
                                }
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                            // The label, dialog and button changes run through handler, like the
                            // UI updates in judgePurchased.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // skuDetailsが見つからない時は価格情報なしにする
                                    if(skuDetails == null) {
                                        // Without product details, the label keeps the "-"
                                        // placeholder and the dialog closes. The button stays
                                        // disabled from setWaitScreen(true), so no purchase can
                                        // start.
                                        String price = MyApplication.getResourceString(R.string.remove_ad_price);
                                        String convertedPrice = price + "-";
                                        priceText.setText(convertedPrice);
                                        mWaitDialog.dismiss();
                                        return;
                                    }
                                    // The price is written first, and then setWaitScreen(false)
                                    // closes the dialog and enables the button.
                                    displayOnUi();
                                    setWaitScreen(false);
                                }
                            });
                        }
                        // 商品情報の取得に失敗した
                        else {
                            // ダイアログを閉じる
                            // 広告削除ラベルをボタン左の「価格情報なし」扱いにする
                            // ボタン押下制御をする
                            // エラー表示
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The failure handling closes the dialog, puts "-" in place of
                                    // the price, disables the button, then shows the error dialog
                                    // for the code and logs it.
                                    mWaitDialog.dismiss();
                                    String price = MyApplication.getResourceString(R.string.remove_ad_price);
                                    String convertedPrice = price + "-";
                                    priceText.setText(convertedPrice);
                                    purchaseBtn.setEnabled(false);
                                    errorResponseDialog(responseCode);
                                    errorResponse(responseCode);
                                }
                            });
                        }
                    }
                };

        // 商品情報の非同期取得開始
        querySkuDetailsAsync(
                getSkus(),
                productDetailsListener
        );
    }

    /**
     * Runs the action at once when the client is connected. Otherwise it reconnects and runs the
     * action only on an OK setup result. A failed setup disables the button and reports the code.
     * With no client at all, a fatal error dialog is shown and the screen is put into the no-price
     * state.
     */
    private void startServiceConnectionIfNeeded(final Runnable executeOnSuccess) {
        if (mBillingClient != null) {
            if (mBillingClient.isReady()) {
                if(executeOnSuccess != null)
                    executeOnSuccess.run();
            } else {
                mBillingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        int responseCode = billingResult.getResponseCode();
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            if(executeOnSuccess != null)
                                executeOnSuccess.run();
                        } else {
                            // The views are touched only when both exist; the error dialog and log
                            // still run either way.
                            if(mWaitDialog != null && purchaseBtn != null) {
                                mWaitDialog.dismiss();
                                purchaseBtn.setEnabled(false);
                            }
                            errorResponseDialog(responseCode);
                            errorResponse(responseCode);
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        LogUtil.s("DeleteAdFragment#onBillingServiceDisconnected()");
                    }
                });
            }
        } else {
            // A null client means createBilling returned early, so there is nothing to connect.
            showDialog(MyApplication.getResourceString(R.string.error),
                    MyApplication.getResourceString(R.string.purchase_fatal_error));
            mWaitDialog.dismiss();
            String price = MyApplication.getResourceString(R.string.remove_ad_price);
            String convertedPrice = price + "-";
            priceText.setText(convertedPrice);
            purchaseBtn.setEnabled(false);
        }
    }

    // *************************************************
    // onBillingSetupFinished()で呼び出す商品取得処理
    // *************************************************

    /**
     * SKU(Stock Keeping Unit)情報の非同期取得
     */
    public void querySkuDetailsAsync(final List<QueryProductDetailsParams.Product> productList,
                                     final ProductDetailsResponseListener listener) {

        // サービス接続待ち
        // 接続時に商品情報の取得
        startServiceConnectionIfNeeded(new Runnable() {
            @Override
            public void run() {
                // The client is checked again here, because the action runs only after the
                // connection step.
                if(mBillingClient != null) {
                    QueryProductDetailsParams queryProductDetailsParams =
                            QueryProductDetailsParams.newBuilder()
                                    .setProductList(productList)
                                    .build();
                    // 課金ライブラリのAPI
                    mBillingClient
                            .queryProductDetailsAsync(queryProductDetailsParams,
                                    new ProductDetailsResponseListener() {
                                        @Override
                                        public void onProductDetailsResponse(
                                                BillingResult billingResult,
                                                QueryProductDetailsResult productDetailsQueryResult) {

                                            int responseCode = billingResult.getResponseCode();

                                            // Only OK results reach the caller's listener.
                                            // Failures are handled here: the dialog closes, the
                                            // price label gets "-" and the button is disabled, as
                                            // long as the views exist.
                                            if (responseCode == BillingClient.BillingResponseCode.OK) {
                                                listener.onProductDetailsResponse(billingResult, productDetailsQueryResult);
                                            } else {
                                                if(mWaitDialog != null && priceText != null && purchaseBtn != null) {
                                                    mWaitDialog.dismiss();
                                                    String price = MyApplication.getResourceString(R.string.remove_ad_price);
                                                    String convertedPrice = price + "-";
                                                    priceText.setText(convertedPrice);
                                                    purchaseBtn.setEnabled(false);
                                                }
                                                errorResponseDialog(responseCode);
                                                errorResponse(responseCode);
                                            }
                                        }
                                    });

                } else {
                    // With no client, this shows the same fatal error and no-price state as
                    // startServiceConnectionIfNeeded.
                    showDialog(MyApplication.getResourceString(R.string.error),
                            MyApplication.getResourceString(R.string.purchase_fatal_error));
                    mWaitDialog.dismiss();
                    String price = MyApplication.getResourceString(R.string.remove_ad_price);
                    String convertedPrice = price + "-";
                    priceText.setText(convertedPrice);
                    purchaseBtn.setEnabled(false);
                }
            }
        });
    }

    /**
     *  広告削除アイテムの購入フローを開始する
     *  結果はonPurchasesUpdatedに通知される
     */
    public void startPurchaseFlow() {
        // Makes sure the service is connected first; the result of the purchase UI comes back
        // later through onPurchasesUpdated.
        startServiceConnectionIfNeeded(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = getActivity();
                if(activity == null)
                    return;

                // skuDetails is null when product details never arrived or lacked "removead"; then
                // an error dialog is shown instead of the purchase UI.
                if(mBillingClient != null && skuDetails != null) {
                    // 購入判定開始
                    ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                            new ArrayList<BillingFlowParams.ProductDetailsParams>();
                    productDetailsParamsList.add(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(skuDetails)
                                    .build());
                    // The flow carries exactly one product, the "removead" details found earlier,
                    // with no offer token or other options.
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .build();

                    // 課金にお任せ
                    mBillingClient.launchBillingFlow(activity, billingFlowParams);
                } else {
                    showDialog(MyApplication.getResourceString(R.string.error),
                            MyApplication.getResourceString(R.string.purchase_fatal_error));
                }
            }
        });
    }

    /**
     * Ends the connection only when the client exists and is ready; otherwise it does nothing.
     */
    public void billingClientdestroy(){
        if(mBillingClient != null) {
            if(mBillingClient.isReady())
                mBillingClient.endConnection();
        }
    }

    /**
     * Returns a one-element list naming "removead" as an in-app (one-time) product, the form that
     * querySkuDetailsAsync passes to the product details query.
     */
    public List<QueryProductDetailsParams.Product> getSkus() {
        List<QueryProductDetailsParams.Product> list = new ArrayList<>();
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(ITEM_ID)
                .setProductType(BillingClient.ProductType.INAPP).build();
        list.add(product);

        return list;
    }

    /**
     * Puts the formatted price from Play after the caption. For example, a caption "Price: " and a
     * formatted price "$1.99" give "Price: $1.99". It does nothing in restore mode, so the
     * purchased label stays.
     */
    private void displayOnUi() {
        // 価格情報設定
        if(skuDetails != null && priceText != null && !restoreFlag) {
            ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = skuDetails.getOneTimePurchaseOfferDetails();
            // A product without one-time offer details leaves the label with the "-" placeholder
            // set by setWaitScreen.
            if(oneTimePurchaseOfferDetails != null) {
                String price = MyApplication.getResourceString(R.string.remove_ad_price);
                String convertedPrice = price + oneTimePurchaseOfferDetails.getFormattedPrice();
                priceText.setText(convertedPrice);

            }
        }
    }

    /**
     * With true, it shows a new progress dialog, sets the label to the caption plus "-" and
     * disables the button. With false, it closes the dialog and enables the button. It does
     * nothing when the fragment is detached.
     */
    private void setWaitScreen(boolean waitFlg)
    {
        FragmentActivity activity = getActivity();
        if(activity == null)
            return;

        if(waitFlg)
        {
            // progressbar表示
            mWaitDialog = new ProgressDialogFragment();
            // Shown through the parent fragment manager, the same manager showDialog uses.
            mWaitDialog.show(getParentFragmentManager(), null);

            String price = MyApplication.getResourceString(R.string.remove_ad_price);
            String convertedPrice = price + "-";
            priceText.setText(convertedPrice);

            // ボタン無効化の設定
            purchaseBtn.setEnabled(false);
        } else {
            // progressbar非表示
            mWaitDialog.dismiss();

            // ボタン有効化
            purchaseBtn.setEnabled(true);
        }
    }

    /**
     * Picks the dialog message for a billing code. USER_CANCELED shows nothing.
     * BILLING_UNAVAILABLE asks the user to update Google Play, ITEM_UNAVAILABLE reports an ID
     * error, and ITEM_ALREADY_OWNED uses the purchase-failed text. Every other code, unknown ones
     * included, gets the fatal error text.
     */
    private void errorResponseDialog(int code) {
        final String title = MyApplication.getResourceString(R.string.error);
        // エラーダイアログ表示
        if (code == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
            showDialog(title, MyApplication.getResourceString(R.string.purchase_fatal_error));
        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            // キャンセルなので何もしない
        } else if (code == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
            showDialog(title, MyApplication.getResourceString(R.string.purchase_fatal_error));
        } else if (code == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            // 課金が利用できない
            showDialog(title, MyApplication.getResourceString(R.string.purchase_googleplay_verup));
        } else if (code == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
            showDialog(title, MyApplication.getResourceString(R.string.purchase_id_error));
        } else if (code == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
            showDialog(title, MyApplication.getResourceString(R.string.purchase_fatal_error));
        } else if (code == BillingClient.BillingResponseCode.ERROR) {
            showDialog(title, MyApplication.getResourceString(R.string.purchase_fatal_error));
        } else if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // 既に購入済み
            showDialog(title, MyApplication.getResourceString(R.string.purchase_failed));
        } else if (code == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
            showDialog(title, MyApplication.getResourceString(R.string.purchase_fatal_error));
        } else if (code == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
            showDialog(title, MyApplication.getResourceString(R.string.purchase_fatal_error));
        } else {
            // その他のエラー
            showDialog(title, MyApplication.getResourceString(R.string.purchase_fatal_error));
        }
    }

    // ログ出力をする
    private void errorResponse(int code) {
        // エラーのログ出力
        if (code == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
            // Logs the name of the code, with FATAL_ERROR for any code not listed. Callers run it
            // after errorResponseDialog, so the dialog and the log describe the same code.
            LogUtil.e("DeleteAdFragment#errorResponse", "SERVICE_DISCONNECTED");
        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            LogUtil.e("DeleteAdFragment#errorResponse", "USER_CANCELED");
        } else if (code == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
            LogUtil.e("DeleteAdFragment#errorResponse", "SERVICE_UNAVAILABLE");
        } else if (code == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            LogUtil.e("DeleteAdFragment#errorResponse", "BILLING_UNAVAILABLE");
        } else if (code == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
            LogUtil.e("DeleteAdFragment#errorResponse", "ITEM_UNAVAILABLE");
        } else if (code == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
            LogUtil.e("DeleteAdFragment#errorResponse", "DEVELOPER_ERROR");
        } else if (code == BillingClient.BillingResponseCode.ERROR) {
            LogUtil.e("DeleteAdFragment#errorResponse", "ERROR");
        } else if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            LogUtil.e("DeleteAdFragment#errorResponse", "ITEM_ALREADY_OWNED");
        } else if (code == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
            LogUtil.e("DeleteAdFragment#errorResponse", "ITEM_NOT_OWNED");
        } else if (code == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
            LogUtil.e("DeleteAdFragment#errorResponse", "FEATURE_NOT_SUPPORTED");
        } else {
            // その他のエラー
            LogUtil.e("DeleteAdFragment#errorResponse", "FATAL_ERROR");
        }
    }

    /**
     * Shows a simple dialog. The "title" argument is left out when title is null, which is how the
     * success messages are shown without a heading.
     */
    private void showDialog(String title, String msg) {
        SimpleDialogFragment dialog = new SimpleDialogFragment();
        Bundle args = new Bundle();
        if(title != null) {
            args.putString("title", title);
        }
        args.putString("message", msg);

        dialog.setArguments(args);
        dialog.show(getParentFragmentManager(), null);
    }
}
