/*
 * Decides where the app goes at launch and does the startup bookkeeping. onCreate loads Firebase
 * config and analytics, checks in the background whether a stored ad-removal flag still has a
 * matching purchase, saves the app version code, and after ad consent (only once terms are agreed)
 * calls judgement. judgement either opens the terms screen, runs the v3 upgrade API (whose
 * response ends in responseUpgradeImpl and a second judgement), or syncs the push token with the
 * server and then adds ForceVerupFragment. nextForceVerup then continues: intentCheck sends
 * notification, shortcut, share, scheme and NFC launches to MainActivity, and any other launch
 * goes through launchMain, which first shows an app-open ad if one was loaded. The fields carry
 * state between these asynchronous callbacks.
 */
package jp.teldera.app_barcodereader.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.ad.AdInitializeListener;
import jp.teldera.app_barcodereader.ad.AdmobOpenAdManager;
import jp.teldera.app_barcodereader.connect.ConnectClient;
import jp.teldera.app_barcodereader.connect.ConnectRetry;
import jp.teldera.app_barcodereader.connect.ConnectType;
import jp.teldera.app_barcodereader.connect.IConnectImageResponseV4;
import jp.teldera.app_barcodereader.connect.IConnectSimpleResponse;
import jp.teldera.app_barcodereader.connect.ImageConnect;
import jp.teldera.app_barcodereader.connect.ImageConnectCacheManagerV4;
import jp.teldera.app_barcodereader.connect.RequestParam;
import jp.teldera.app_barcodereader.connect.WebUIConnector;
import jp.teldera.app_barcodereader.dialogfragment.ChooseShareMenuDialogFragment;
import jp.teldera.app_barcodereader.fragment.ForceVerupFragment;
import jp.teldera.app_barcodereader.model.basic.ActivityInformation;
import jp.teldera.app_barcodereader.model.basic.IconitStackIntent;
import jp.teldera.app_barcodereader.model.basic.Notification;
import jp.teldera.app_barcodereader.model.exception.ServerForceMessageException;
import jp.teldera.app_barcodereader.model.history.HistoryManager;
import jp.teldera.app_barcodereader.model.iccard.ICCardNfcF;
import jp.teldera.app_barcodereader.model.icon.Action;
import jp.teldera.app_barcodereader.model.icon.BaseIconV4;
import jp.teldera.app_barcodereader.model.icon.LocalizableData;
import jp.teldera.app_barcodereader.model.icon.Params;
import jp.teldera.app_barcodereader.model.icon.Source;
import jp.teldera.app_barcodereader.model.json.History;
import jp.teldera.app_barcodereader.model.json.request.BaseRequest;
import jp.teldera.app_barcodereader.model.json.request.NotificationSetRequest;
import jp.teldera.app_barcodereader.model.json.request.NotificationUnsetRequest;
import jp.teldera.app_barcodereader.model.json.response.CommonResponse;
import jp.teldera.app_barcodereader.model.json.response.UpgradeResponse;
import jp.teldera.app_barcodereader.model.log.LogManager;
import jp.teldera.app_barcodereader.model.pointmission.PointMissionManager;
import jp.teldera.app_barcodereader.model.qr.QRHistoryManager;
import jp.teldera.app_barcodereader.model.settings.Settings;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.model.user.User;
import jp.teldera.app_barcodereader.parser.IconitParser;
import jp.teldera.app_barcodereader.parser.ParseResult;
import jp.teldera.app_barcodereader.util.DeviceUtil;
import jp.teldera.app_barcodereader.util.FirebaseAnalyticsUtil;
import jp.teldera.app_barcodereader.util.FirebaseUtil;
import jp.teldera.app_barcodereader.util.IconUtil;
import jp.teldera.app_barcodereader.util.LocalStorage;
import jp.teldera.app_barcodereader.util.LogUtil;
import jp.teldera.app_barcodereader.util.LogicUtil;
import jp.teldera.app_barcodereader.util.NotificationUtil;
import jp.teldera.app_barcodereader.util.StorageUtil;
import jp.teldera.app_barcodereader.util.UserSetting;

import net.arnx.jsonic.JSON;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Boot screen whose fields are shared between the billing, ad, network and Firebase callbacks
 * started from onCreate.
 */
public class BootActivity extends BaseFragmentActivity {

    /**
     * Cache key of the image requested by runUrlIntent; onDestroy deletes that cache entry and
     * resets this to null, so only the latest request is cleaned up.
     */
    private String shared_uuid = null;
    /**
     * Created only when the delete-ad flag is set, so it stays null otherwise; onDestroy ends the
     * connection only when the client is ready.
     */
    private BillingClient mBillingClient;
    /**
     * Created while the activity is constructed on the main thread, so the runnables posted
     * through it (finishRun, the delayed MainActivity start) run on the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Set to "Uri" only when intentCheck(true, true) finds a shared stream before agreement;
     * launchAgreement puts "has" + this value into sharedError. An unrecognized launch gives "has"
     * and a shared image gives "hasUri".
     */
    private String tosLunch = "";

    //起動時広告の読み込み
    private AdmobOpenAdManager openAdManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boot);

        FirebaseUtil.setDefault();
        FirebaseUtil.getRemoteConfig(this);

        // Runs asynchronously and only rewrites the saved delete-ad flag, so boot goes on without
        // waiting for billing.
        refunddecision();

        FirebaseAnalyticsUtil.getInstance().initialize(this);
        PointMissionManager.updateFirebaseUserProperty();

        //アプリバージョン差分処理
        appVersionControl();

        // Ad consent and initialization run only for a user who has agreed; otherwise judgement
        // runs at once so the terms screen opens without ad setup.
        if( SettingsV4.getInstance().isAgree() ) {
            MyApplication app = MyApplication.getMyApplication();
            app.checkAdConsentAndInitialize(this, new AdInitializeListener() {
                @Override
                public void onComplete() {
                    // The open ad loads only when both remote flags allow it; loading starts here,
                    // and launchMain decides whether to show it.
                    if (SettingsV4.getInstance().getOpenadShow() == true
                            && "openad".equals(SettingsV4.getInstance().getOpenadWebviewbackFlag())) {
                        openAdManager = new AdmobOpenAdManager();
                        openAdManager.load(BootActivity.this);
                    }

                    // judgement runs after ad initialization finishes, whether or not an open ad
                    // was loaded, so navigation never waits for the ad itself.
                    judgement();
                }
            });
        }
        else
        {
            judgement();
        }
    }

    /**
     * When the saved settings claim ads were removed, this connects to Play Billing and lists
     * in-app purchases. If none of them includes the "removead" product in purchased state, the
     * flag is cleared and saved. For example, a refunded purchase no longer appears as purchased,
     * so the next boot sees the flag as false. A failed setup or a failed query leaves the flag
     * unchanged.
     */
    private void refunddecision() {
        //返金防止対策
        if(SettingsV4.getInstance().getDeleteAdFlag()) {
            PendingPurchasesParams params = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();
            mBillingClient = BillingClient.newBuilder(this)
                    .enablePendingPurchases(params) //ペンディング購入を有効に
                    .enableAutoServiceReconnection()//自動で再接続
                    .setListener(new PurchasesUpdatedListener() {
                        // Empty because this client only queries existing purchases and never
                        // starts a purchase flow.
                        @Override
                        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

                        }
                    })
                    .build();
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    int responseCode = billingResult.getResponseCode();

                    // サービスへの接続レスポンス
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        // 購入情報の取得レスポンスリスナー
                        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build();
                        // Called by queryPurchasesAsync; an empty purchase list goes straight to
                        // clearing the flag.
                        PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult responseCode, List<Purchase> purchases) {
                                // 取得に成功しているか確認します。OK 以外の場合は処理をするべきではありません。
                                if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    try {
                                        for (Purchase purchase : purchases) {
                                            // Only purchases that contain the "removead" product
                                            // are examined; other products are skipped.
                                            if (purchase.getProducts().contains("removead")) {
                                                try {
                                                    JSONObject jsonObject = new JSONObject(purchase.getOriginalJson());
                                                    // Defaults to -1 when the field is missing, so a
                                                    // missing state never counts as purchased.
                                                    int purchaseState = jsonObject.optInt("purchaseState", -1);
                                                    // 元のJSONでは 0 が購入済み
                                                    if (purchaseState == 0) {
                                                        // 購入済み
                                                        return;
                                                    }
                                                } catch (JSONException e) {
                                                    // A purchase whose JSON cannot be parsed counts as
                                                    // not purchased, and the loop moves on to the next
                                                    // one.
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                        //購入してない場合

                                        // 広告削除していない情報に書き換える
                                        SettingsV4.getInstance().setDeleteAdFlag(false);
                                        // Reached only when the loop found no purchased "removead"
                                        // product; the early return above skips this save.
                                        SettingsV4.getInstance().save();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        };
                        mBillingClient.queryPurchasesAsync(queryPurchasesParams,purchasesResponseListener );
                    } else {
                        // On a setup error no query runs and the saved flag keeps its current
                        // value.
                        LogUtil.e("BootActivity#refunddecision", "responsecode : " + responseCode);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    LogUtil.s("BootActivity#onBillingServiceDisconnected()");
                }
            });
        }
    };

    /**
     * Routes the launch by agreement state and iconit ID. With no agreement and no ID, v3
     * migration is tried first, otherwise the terms screen opens with no flags. With no agreement
     * but an ID, the terms screen opens with the dialog, or without it after data deletion. An
     * agreed user who has not yet seen the one-time EULA step also gets the terms dialog. Anyone
     * else goes on to the notification sync and then to the force-update check.
     */
    public void judgement(){
        String iconitId = User.getInstance().getIconitId();

        Intent intent = getIntent();

        LogUtil.s("----------------------------");
        LogUtil.s(" iconitId: " + iconitId);
        LogUtil.s("  isAgree: " + SettingsV4.getInstance().isAgree());
        LogUtil.s("----------------------------");

        if( !SettingsV4.getInstance().isAgree() && iconitId == null ) {
            User.getInstance().setIconitId(null);

            // A true result means the upgrade request is in flight, and responseUpgradeImpl calls
            // judgement again after it succeeds.
            if( !checkVersionUp() ) {
                launchAgreement(false, false);
            }
        }else{
            //同意していない場合のハンドリング
            if ( !SettingsV4.getInstance().isAgree() ) {
                if (intent.hasExtra("deleteData")) {
                    //データ削除後の同意画面を表示
                    launchAgreement(true, false);
                }else {
                    //同意してもらうため同意画面を表示
                    launchAgreement(true, true);
                }
            } else {
                //権限から同意のチェックを最終的にしてもらう
                if (!SettingsV4.getInstance().getEula_showflag_onlyonce()) {
                    //同意画面を出す
                    launchAgreement(true, true);
                } else {
                    //通知設定の同期が必要な場合は同期完了後に実行
                    if( !needNotificationUpdate(()->{
                        // needNotificationUpdate returns true only after it has started the
                        // asynchronous token work, which later posts this runnable; a false result
                        // means nothing started, so goForceVerup is called directly below and
                        // still runs once either way.
                        goForceVerup();
                    }) ){
                        //同期しない場合はそのまま実行
                        goForceVerup();
                    }
                }
            }
        }
    }


    /**
     * Finishes every stacked activity and this one, then starts TOSActivity. When the launch came
     * from a source intentCheck recognizes, it copies the extras, action, scheme and data so the
     * original launch can be resumed after agreement; otherwise it only records sharedError.
     */
    public void launchAgreement(boolean showTosFlag, boolean showDialogFlag){
        IconitStackIntent.finishAll( null );
        finish();

        IconitStackIntent intent = IconitStackIntent.createIntent(this);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setCallActivity(new ActivityInformation( TOSActivity.class ));
        try {
            //共有呼び出しでTOSを挟んだ場合の処理　Uriと文字列のハンドリング
            if(intentCheck(true, true) == true) {
                Intent bootIntent = getIntent();
                if (bootIntent != null) {
                    Bundle param = bootIntent.getExtras();
                    if (param != null) {
                        intent.putExtras(param);
                    }
                    // The internal_scheme and internal_scheme_data extras are the same keys
                    // getScheme and getDataString fall back to when an intent has no scheme or
                    // data of its own.
                    intent.putExtra("callBootAction", bootIntent.getAction());
                    intent.putExtra("internal_scheme", bootIntent.getScheme());
                    intent.putExtra("internal_scheme_data", bootIntent.getDataString());
                    intent.setData(bootIntent.getData());
                }
            }else{
                //メッセージを表示させる
                intent.putExtra("sharedError", "has" + tosLunch);
            }
        }catch ( Exception e ){
            e.printStackTrace();
        }

        // Each flag is added only when true, so a false flag leaves its extra out of the intent.
        if ( showTosFlag ) {
            //同意未実施の場合に利用規約画面を表示
            intent.putExtra("showTosFlag",showTosFlag);
        }

        if ( showDialogFlag ) {
            //同意ダイアログを表示
            intent.putExtra("showDialogFlag", showDialogFlag);
        }

        intent.startActivity();
    }

    /**
     * If an open ad is waiting, it is shown first, and its completion listener clears the field
     * and calls this method again with the same value, so the second call goes straight to
     * MainActivity. A launch of -1 means no "launch" extra is passed.
     */
    public void launchMain(final int launch){

        if (openAdManager != null) {
            openAdManager.setListener(new AdmobOpenAdManager.OpenAdShowListener() {
                @Override
                public void onComplete() {
                    openAdManager = null;
                    launchMain(launch);
                }
            });
            openAdManager.show(this);
            return ;
        }

        IconitStackIntent.finishAll( null );

        IconitStackIntent intentStart = IconitStackIntent.createIntent(this);
        intentStart.setCallActivity(new ActivityInformation( MainActivity.class ));

        // -1 marks "no tab requested"; any other value, such as 3 from isStartScheme, is forwarded
        // as the "launch" extra.
        if(launch != -1) {
            intentStart.putExtra("launch", launch);
        }

        intentStart.startActivity();
        finish();
    }

    /**
     * 利用規約を表示しない時のentryURI
     */
    public boolean intentCheck(){
        // With both flags false, any recognized launch source navigates and finishes this
        // activity.
        return intentCheck(false, false);
    }

    /**
     * entryURIの判定処理 利用規約は通常では表示されない
     * @param isAgree : 同意が終わってない時にこちらが呼ばれる振り分けに利用する
     * @param isConfirmOnly : 同意が終わってない時に分岐する処理なのでTRUEで処理すれば順番的に同意してないタイミングになる
     */
    public boolean intentCheck(boolean isAgree, boolean isConfirmOnly)
    {
        // Checks launch sources in a fixed order: status-bar extra, shortcut extra, ACTION_SEND,
        // ACTION_VIEW, then NFC tech discovery, so the boolean extras win over the action. It
        // returns true for a recognized source. With isAgree true it only reports and starts
        // nothing; isConfirmOnly changes the result only for a shared stream. A null intent, or a
        // SEND with neither stream nor text, returns false.
        Intent intent = getIntent();
        if( intent == null ) return false;

        String action = intent.getAction();

        //---------------------------------------------------------------------
        // ステータスバーからの起動
        //---------------------------------------------------------------------
        if( intent.getBooleanExtra("fromStatusBar", false) ){
            // Before agreement the launch is only reported, so no notification is removed and
            // nothing starts.
            if(isAgree == true) return true;

            // The notification ID to remove is chosen in steps: the 10000 default, then the icon's
            // reminder request code, then an explicit "nid". An icon with code 5 plus nid 7
            // removes notification 7.
            int cut = 10000;
            BaseIconV4 icon = null;
            if( intent.hasExtra("icon") ) {
                // The icon is read before the "nid" check so it can be forwarded to MainActivity
                // whichever ID is used.
                icon = (BaseIconV4) intent.getSerializableExtra("icon");
                if( icon != null ) cut = icon.getReminderRequestCode();
            }
            if( intent.hasExtra("nid") ) {
                // The 0 default is never used because hasExtra was checked first.
                cut = intent.getIntExtra("nid", 0);
            }

            // ステータスバーから削除
            NotificationUtil.deleteStatusbar(this, cut);

            LogUtil.s("Boot::通知から起動");
            LogUtil.s("  iconitId: " + intent.getStringExtra("iconitId") );
            LogUtil.s("      type: " + intent.getStringExtra("type") );

            //---------------------
            // 履歴が対象の場合
            //---------------------
            IconitStackIntent.finishAll(null);

            // Forwards the notification's source flags, iconit ID, type and icon so MainActivity
            // can open the matching entry.
            IconitStackIntent intentStart2 = IconitStackIntent.createIntent(this);
            intentStart2.setCallActivity(new ActivityInformation( MainActivity.class ));

            intentStart2.putExtra("fromStatusBar", true );
            intentStart2.putExtra("fromLocalNotify", intent.getBooleanExtra("fromLocalNotify", false) );
            intentStart2.putExtra("iconitId", intent.getStringExtra("iconitId") );
            intentStart2.putExtra("type", intent.getStringExtra("type") );
            // The icon is null when the notification carried none.
            intentStart2.putExtra("icon", icon );

            intentStart2.startActivity();
            finish();
            return true;
        }

        //---------------------------------------------------------------------
        // ショートカットからの起動
        //---------------------------------------------------------------------
        if( intent.getBooleanExtra("fromShortCut", false) ){
            // Like the status-bar case, the pre-agreement check only reports the shortcut launch.
            if(isAgree == true) return true;

            LogUtil.s("Boot::ショートカットから起動");
            LogUtil.s(" iconitId: " + intent.getStringExtra("iconitId") );
            LogUtil.s("     type: " + intent.getStringExtra("type") );

            //---------------------
            // 履歴が対象の場合
            //---------------------
            IconitStackIntent.finishAll(null);

            IconitStackIntent intentStart2 = IconitStackIntent.createIntent(this);
            intentStart2.setCallActivity(new ActivityInformation( MainActivity.class ));

            intentStart2.putExtra("fromShortCut", true );
            intentStart2.putExtra("iconitId", intent.getStringExtra("iconitId") );
            // iconImageId is forwarded only for shortcut launches.
            intentStart2.putExtra("iconImageId", intent.getStringExtra("iconImageId") );
            intentStart2.putExtra("type", intent.getStringExtra("type") );

            intentStart2.startActivity();
            finish();

            return true;
        }

        //---------------------------------------------------------------------
        // 他アプリで共有ボタンを押し共有された場合
        //---------------------------------------------------------------------
        if( Intent.ACTION_SEND.equals(action) ) {

            // A SEND whose extras are null, or that has neither a stream nor text, skips both
            // branches and reaches the final false.
            Bundle extras = intent.getExtras();

            //イメージの共有
            if (extras != null) {
                // The stream is checked before the text, so a share carrying both is handled as an
                // image.
                Uri tmpUri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
                if (tmpUri != null) {
                    //同意判定
                    if(isAgree == true) {
                        // Only the confirm-only call treats a shared stream as unrecognized and
                        // records "Uri" for the error shown on the terms screen; a plain
                        // pre-agreement check still reports it.
                        if(isConfirmOnly == true) {
                            tosLunch = "Uri";
                            return false;
                        }
                        return true;
                    }

                    // After agreement the stream URI goes to MainActivity unchanged.
                    IconitStackIntent.finishAll(null);

                    IconitStackIntent intentStart2 = IconitStackIntent.createIntent(this);
                    intentStart2.setCallActivity(new ActivityInformation( MainActivity.class ));
                    intentStart2.putExtra(Intent.EXTRA_STREAM,tmpUri);
                    intentStart2.startActivity();
                    finish();
                    return true;
                }

                // Text is read only when no stream was shared.
                final String text = extras.getString(Intent.EXTRA_TEXT);
                if (text != null) {
                    //同意判定
                    if(isAgree == true) return true;

                    // If a URL can be parsed from the text, runUrlIntent downloads it and decides
                    // later, so this activity stays open for now; otherwise the raw text goes to
                    // MainActivity at once.
                    String url = LogicUtil.parseUrl(text);
                    if (url != null) {
                        //// www.hogefuga.com のようなハンドリングを考慮
                        runUrlIntent(url);
                    } else {
                        IconitStackIntent.finishAll(null);

                        IconitStackIntent intentStart2 = IconitStackIntent.createIntent(this);
                        intentStart2.setCallActivity(new ActivityInformation(MainActivity.class));
                        intentStart2.putExtra(Intent.EXTRA_TEXT, text);
                        intentStart2.startActivity();
                        finish();
                    }
                    // True in both branches, because either the download has started or the
                    // navigation has already happened.
                    return true;
                }
            }

        } else if( Intent.ACTION_VIEW.equals(action)){
            //同意時の判定とする
            return isStartScheme(isAgree);
        }
        //---------------------------------------------------------------------
        // NFCタグが読み込まれた場合に起動される
        //---------------------------------------------------------------------
        else if(NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
            //同意判定
            if(isAgree == true) return true;

            //RFIDを読むのは時間がかかる
            Bundle extras = intent.getExtras();

            // Stays null when the intent has no extras, so MainActivity then receives a null
            // iccardList.
            ArrayList list = null;

            Tag tag = null;
            if (extras != null) {
                tag = (Tag) extras.getParcelable(NfcAdapter.EXTRA_TAG);
                // The card read runs on the calling thread before navigation, so MainActivity
                // starts only after it returns.
                list = ICCardNfcF.read(tag);
            }

            IconitStackIntent.finishAll(null);

            IconitStackIntent intentStart2 = IconitStackIntent.createIntent(BootActivity.this);
            intentStart2.setCallActivity(new ActivityInformation(MainActivity.class));
            intentStart2.putExtra("iccardLaunch", true);
            intentStart2.putExtra("iccardList", list);
            intentStart2.startActivity();
            finish();

            return true;
        }

        // No recognized launch source, so the caller picks the normal path.
        return false;
    }


    /**
     * URIとしてパース後の接続
     * @param url
     */
    public void runUrlIntent(final String url) {

        // Sets this activity as the observer, shows a progress dialog and requests the URL as an
        // outside image under a fresh UUID. When the response arrives, a loaded image opens the
        // share-menu dialog; otherwise the URL is sent to MainActivity as plain text.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // レスポンスを処理するオプザーバの追加
                getConnectController().setObserver( BootActivity.this );
                getConnectController().enableObserver();

                // 接続中のダイアログ生成
                showProgressDialog(R.string.connect_msg, false);

                // A new UUID each call replaces the previous key, and onDestroy deletes only the
                // cache entry under the latest one.
                shared_uuid = UUID.randomUUID().toString();
                ImageConnectCacheManagerV4.getInstance().addByOutsideImageRequest(
                        url,
                        shared_uuid,
                        0,
                        null,
                        new IConnectImageResponseV4() {

                                    @Override
                                    public ConnectRetry onConnect(ImageConnect imgcon, int param_no, Object param, ConnectRetry retry) {

                                        // The PlainUrl icon carries the same UUID as the cache
                                        // entry, so the share listener's reading branch can fetch
                                        // the bitmap with getOutside(icon.getUUID()).
                                        final BaseIconV4 icon = IconUtil.createPlainIcon();
                                        icon.setType("PlainUrl");
                                        icon.setURL(url);
                                        icon.setUUID(shared_uuid);

                                        // runOnUiThread makes the dialog code run on the main
                                        // thread whichever thread calls onConnect.
                                        Runnable r = new Runnable() {
                                            @Override
                                            public void run() {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try{
                                                            // A failure to dismiss is only logged, so the share
                                                            // menu still opens.
                                                            progressDialog.dismiss();
                                                        }catch( Exception e ){
                                                            e.printStackTrace();
                                                        }

                                                        ChooseShareMenuDialogFragment dialog = new ChooseShareMenuDialogFragment();
                                                        Bundle param = new Bundle();
                                                        param.putSerializable("icon", icon);
                                                        if( imgcon.img != null )param.putBoolean("isImage", true);
                                                        dialog.setArguments(param);
                                                        // The user's choice goes to the listener field
                                                        // below, which works with the same icon and UUID.
                                                        dialog.setChooseShareMenuListener(listener);
                                                        dialog.show(getSupportFragmentManager(), null);
                                                    }
                                                });
                                            }
                                        };

                                        // With no image obtained, the URL is handled as text
                                        // instead of showing the menu.
                                        if (imgcon.img != null) {
                                            r.run();
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        progressDialog.dismiss();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    IconitStackIntent.finishAll(null);

                                                    IconitStackIntent intentStart2 = IconitStackIntent.createIntent(BootActivity.this);
                                                    intentStart2.setCallActivity(new ActivityInformation(MainActivity.class));
                                                    intentStart2.putExtra(Intent.EXTRA_TEXT, url);
                                                    intentStart2.startActivity();
                                                    finish();
                                                }
                                            });
                                        }
                                        return null;
                                    }
                                }

                );



            }
        });


    }

    /**
     * 画像・音声・文書の共有呼び出しリスナー
     */
    private ChooseShareMenuDialogFragment.CooseShareMenuListener listener = new ChooseShareMenuDialogFragment.CooseShareMenuListener(){

        // Acts on the share-menu choice. -1 restarts MainActivity after finishing this stack.
        // "reading" saves the cached bitmap as a temporary PNG and passes its file URI.
        // "create_qr" passes the icon URL as text. "board" passes the icon as boardPostIcon. Any
        // other ID starts nothing.
        @Override
        public void onChooseShareMenu(int id, final BaseIconV4 icon) {

            IconitStackIntent intent = IconitStackIntent.createIntent(BootActivity.this);
            intent.setCallActivity(new ActivityInformation(MainActivity.class));

            // Everything is finished first, and the start is posted to the handler so it runs
            // after the current callback returns, with SINGLE_TOP added.
            if( id == -1 ) {
                IconitStackIntent.finishAll(null);
                finish();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.startActivity();
                    }
                });
            } else if( id == R.string.reading ) {
                Bitmap bitmap = null;

                // 読み取りリーダーを起動
                bitmap = ImageConnectCacheManagerV4.getInstance().getOutside(icon.getUUID());

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so Android ignores the quality value of 100.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

                // 画像の保存
                String tmpDir = LogicUtil.getExternalApplicationImageTemporaryPath(true);
                // The temporary file is named after the UUID, and an existing file of that name is
                // reused and overwritten.
                File tmpFile =new File(tmpDir + "/" + icon.getUUID());

                if( tmpFile.exists() == false ) {
                    try {

                        // A false result is turned into an IOException so it takes the same
                        // toast-and-finish path as a real I/O error.
                        if (tmpFile.createNewFile() == false) {
                            throw new IOException();
                        }

                    } catch (IOException e) {
                        Toast.makeText(getApplicationContext(), R.string.camera_parse_error, Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                }

                try {
                    // Writes the whole PNG byte buffer to the temporary file and closes the
                    // stream.
                    BufferedOutputStream os = new BufferedOutputStream(Files.newOutputStream(Paths.get(tmpFile.toString())));
                    os.write(baos.toByteArray());
                    os.close();
                } catch (IOException e) {
                    Toast.makeText(getApplicationContext(), R.string.camera_parse_error, Toast.LENGTH_SHORT).show();
                    finish();
                }

                // MainActivity receives a file URI along with the isDeleteUri flag.
                Uri uri = Uri.fromFile(tmpFile);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.putExtra("isDeleteUri",true);

                intent.startActivity();

                IconitStackIntent.finishAll(null);
            } else if( id == R.string.create_qr ) {
                // The QR path needs only the URL, so no image is saved.
                String url = icon.getURL();
                // QRコードへ変換
                intent.putExtra( Intent.EXTRA_TEXT, url);

                intent.startActivity();

                IconitStackIntent.finishAll(null);
            } else if( id == R.string.board ) {
                // The board path passes the whole icon, including its UUID and URL.
                intent.putExtra( "boardPostIcon", icon );
                intent.startActivity();
                IconitStackIntent.finishAll(null);
            }

        }
    };


    /**
     * バージョンアップ時の処理　必要な項目を引き継ぐ
     * @return : 引き継ぎ不要は false
     */
    public boolean checkVersionUp() {
        //バージョンアップ時の移行処理
        String iconitid = LocalStorage.getIconitId_from_v1_to_v3();

        // Reads the ID left by the v1 to v3 storage.
        LogUtil.s("iconitId=" + iconitid);

        // No stored ID means there is nothing to migrate, and judgement goes on to the terms
        // screen.
        if( iconitid == null || iconitid.isEmpty() ) {
            return false;
        }

        // レスポンスを処理するオプザーバの追加
        getConnectController().setObserver( this );
        // This activity receives the response in onPostExecuteImpl, which sends API4_UPGRADE
        // results to responseUpgradeImpl.
        getConnectController().enableObserver();

        // 接続中のダイアログ生成
        showProgressDialog(R.string.versionup_msg, false);

        // リクエストパラメータの生成
        RequestParam param = ConnectClient.getDefaultRequestParam();
        // アイコニットID
        param.param_work_str = iconitid;

        // The ID is both sent in the body and kept in param_work_str, which responseUpgradeImpl
        // reads back from the client's request parameters.
        String json = JSON.encode(new BaseRequest(iconitid));
        LogUtil.s( json );

        // アップグレードAPIの呼び出し
        getConnectController().connect( ConnectType.API4_UPGRADE, json, param);

        // True tells judgement to stop here, because it runs again once the upgrade succeeds.
        return true;
    }

    /**
     * アップグレードAPI返り値を処理する
     * @param client
     * @throws Exception
     */
    public void responseUpgradeImpl(ConnectClient client) throws Exception {
        // Moves v3 data into the v4 format: notification and sound settings, QR history, and the
        // server's history entries turned into barcode icons. It then records the agreement,
        // removes v3 local data and reruns judgement. Single history entries and the QR import may
        // fail without stopping the rest; any other failure is rethrown to onPostExecuteImpl.
        try {
            UpgradeResponse data = client.getResponseWithJsonic(UpgradeResponse.class);

            LogUtil.s( client.getResponse() );


            //v3の設定を引き継ぐ
            Settings.getInstance().load();
            LogUtil.s( "V3 通知設定: " + Settings.getInstance().getNotification().isEnableMessageState());
            LogUtil.s( " token: " + Settings.getInstance().getNotification().getToken() );
            LogUtil.s( " sound: " + Settings.getInstance().getNotification().isSoundPlay() );
            LogUtil.s( "   vib: " + Settings.getInstance().getNotification().isVibration() );

            SettingsV4.getInstance().setVibration( Settings.getInstance().isVibration() );
            SettingsV4.getInstance().setSoundPlay( Settings.getInstance().isSoundPlay() );
            SettingsV4.getInstance().setLauncher( Settings.getInstance().getLauncher() );
            // After the notification object is copied, its sound and vibration are set again from
            // the v3 notification values.
            SettingsV4.getInstance().setNotification(Settings.getInstance().getNotification());
            SettingsV4.getInstance().getNotification().setSoundPlay( Settings.getInstance().getNotification().isSoundPlay() );
            SettingsV4.getInstance().getNotification().setVibration( Settings.getInstance().getNotification().isVibration() );


            //QRデータインポート処理
            try {
                //履歴読み込み v3用の処理を実行してから変換する
                QRHistoryManager.getInstance().load_v3();
                // The QR history is saved in the current format right after the v3 load.
                QRHistoryManager.getInstance().save();

            } catch (Exception e) {
                //ここでコケてもイコンのデータ移行は実施
                e.printStackTrace();
            }

            //--------------------------------------------------------------------------------------------
            // イコニットアプリの自動変換履歴の取り込み
            //--------------------------------------------------------------------------------------------
            History[] histories = data.getHistory();
            // A null history array skips the import, and the rest of the migration still runs.
            if( histories != null ) {

                for( History history : histories ) {
                    // ソース生成
                    Source source = history.source;

                    try {
                        // getBytes uses the platform default charset.
                        byte[] rawData = source.getRawData().getBytes();

                        // パースする
                        ParseResult result = IconitParser.parse(rawData);

                        String type = source.getType();
                        // Maps the source type name to the numeric symbol type the icon builder
                        // expects; any unlisted name gets 1. For example, "ITF" becomes 128 and
                        // "QR" falls through to 1.
                        if( type.equals("JAN") ) {
                            result.setSymbolType(4);
                        }else if( type.equals("NW7") ) {
                            result.setSymbolType(16);
                        }else if( type.equals("CODE39") ) {
                            result.setSymbolType(32);
                        }else if( type.equals("GS1") ) {
                            result.setSymbolType(64);
                        }else if( type.equals("GS1Omni") ) {
                            result.setSymbolType(65);
                        }else if( type.equals("GS1Stacked") ) {
                            result.setSymbolType(66);
                        }else if( type.equals("GS1Composite") ) {
                            result.setSymbolType(67);
                        }else if( type.equals("ITF") ) {
                            result.setSymbolType(128);
                        }else if( type.equals("EAN") ) {
                            result.setSymbolType(8);
                        }else if( type.equals("DATAMATRIX") ) {
                            result.setSymbolType(256);
                        }else{
                            result.setSymbolType(1);
                        }

                        // データが取得できたら追加
                        if( result.getItems().length != 0 ) {
                            // アイコン生成
                            BaseIconV4 icon = IconUtil.createPlainIconFromBarcode(result);
                            // Each migrated icon keeps the history's time, title, source and icon
                            // URL but gets a new random UUID.
                            icon.setOpTime(history.opTime);
                            icon.setTitle( history.title );
                            icon.setSource(source);
                            icon.setIconURL( history.iconURL );
                            icon.setUUID( UUID.randomUUID().toString() );

                            //電話帳と　写メールのみMap構造を解析して内容を入力する
                            if( icon.getType().equals("PlainAddress") ) {
                                // Only address and mail icons get captions built from the parsed
                                // result, and a null caption list leaves the default.
                                ArrayList<LocalizableData> data2 = LogicUtil.getAddressBookCaption( result );
                                if( data2 != null ) icon.setCaption( data2 );
                            }else if( icon.getType().equals("PlainMail") ) {
                                ArrayList<LocalizableData> data2 = LogicUtil.getMailCaption( result );
                                if( data2 != null ) icon.setCaption( data2 );
                            }

                            // Icons are added one by one; an entry with no parsed items is
                            // skipped.
                            HistoryManager.getInstance().versionUpAdd(icon);
                        }
                    } catch( Exception e ) {
                        //1件ぐらい失敗した場合でも無視してよし
                        e.printStackTrace();
                    }
                }
            }

            //履歴を登録して保存状態の同期を取る　保存した時点で移行完了とする
            String iconitId = client.getRequestParam().param_work_str;
            // The ID comes back from the request parameters set in checkVersionUp.
            LogUtil.s( "upfgrade iconitId:" + iconitId );
            UserSetting.registAgreementWithManager( iconitId, data.client );
            UserSetting.registAgreementWithStorage();

            //------------------------------------------------------------------------------
            // バージョンアップ処理の最後　v3関連情報の削除
            //------------------------------------------------------------------------------
            StorageUtil.removeClientLocal();
            // An exception anywhere earlier skips this removal, so the v3 data stays in place.
            LocalStorage.removeClientLocal();

            // judgement is rerun on the main thread because this code runs in the connection
            // callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText( getApplicationContext(),  MyApplication.getResourceString( R.string.versionup_success_msg ), Toast.LENGTH_LONG).show();
                    judgement();
                }
            });

        } catch (final Exception e) {
            // Rethrown so onPostExecuteImpl stores it in th and shows the upgrade failure message.
            e.printStackTrace();

            // エラー処理
            // 終了
            throw e;
        }
    }


    /**
     * サーバメッセージ受信してダイアログクローズ
     */
    @Override
    public void onServerMessageFinished() {
        // After a forced server message the boot activity closes and the application terminates.
        super.onServerMessageFinished();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BootActivity.this.finish();
                MyApplication.terminate();
            }
        });
    }

    /**
     * 終了時のメモリ処理
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any progress dialog left open by a pending request.
        closeProgressDialog();

        // オリジナル画像が存在する場合
        // strage or ImageEditorView によりオリジナル画像が消去されるため存在しない
        // 非同期処理で読み取り中のゴミを削除
        if( shared_uuid != null ) {
            // The second argument passed to delete is true.
            ImageConnectCacheManagerV4.getInstance().delete(shared_uuid, true);
            shared_uuid = null;
        }

        // Ends the billing connection only if refunddecision created the client and it is ready.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
        }
    }

    /**
     * v3 api呼び出し処理のイベント
     * @param client
     * @param th
     * @throws Exception
     */
    @Override
    public void onPostExecuteImpl(final ConnectClient client, Throwable th ) throws Exception {
        // First runs the per-request callback set by requestNotification, then handles the upgrade
        // response, then always closes the progress dialog. Only a failed upgrade, not one ending
        // in ServerForceMessageException, shows the fatal message and finishes this screen.
        super.onPostExecuteImpl(client, th);

        IConnectSimpleResponse iconitResponse = client.getRequestParam().param_simple_callback;
        if (iconitResponse != null) {
            try {
                // Callback errors are only logged, so the upgrade handling and dialog closing
                // below still run.
                iconitResponse.onPostExecuteImpl(client, th);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        if (th == null) {
            switch (client.getType()) {
                //--------------------------------------------------------------
                // アップグレード処理
                //--------------------------------------------------------------
                case API4_UPGRADE: {
                    try {
                        responseUpgradeImpl(client);
                    } catch( Throwable e ) {
                        // A failure while processing the upgrade response is treated like a
                        // connection failure in the check below.
                        th = e;
                    }
                    break;
                }
            }
        }

        //アップグレードを失敗した場合だけ
        if (th != null && !(th instanceof ServerForceMessageException) && client.getType() == ConnectType.API4_UPGRADE) {
            // The fatal upgrade message is shown only for API4_UPGRADE failures that are not a
            // forced server message.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BootActivity.this, MyApplication.getResourceString( R.string.versionup_fatal_msg ), Toast.LENGTH_LONG).show();
                    BootActivity.this.finish();
                }
            });
        }

        // プログレスダイアログのクローズ
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is closed after every response, whether it succeeded or failed.
                closeProgressDialog();
            }
        });

    }

    /**
     * Falls back to the internal_scheme extra set by launchAgreement when the intent has no scheme
     * of its own.
     */
    private String getScheme(Intent intent){
        String scheme = intent.getScheme();
        if(scheme == null){
            scheme = intent.getStringExtra("internal_scheme");
        }
        return scheme;
    }

    /**
     * Falls back to the internal_scheme_data extra when the intent carries no data URI.
     */
    private String getDataString(Intent intent){
        String data = intent.getDataString();
        if(data == null){
            data = intent.getStringExtra("internal_scheme_data");
        }
        return data;
    }

    /**
     * スキーム起動を実行する　スキームから画面遷移する処理はこれを挟む
     * @param isAgree : 同意の前後を確かめる
     * @return : true の場合スキーム起動　false:スキーム起動してない
     */
    public boolean isStartScheme(boolean isAgree){
        // Handles VIEW launches. If the data host maps to a class and the URI has non-empty "uid"
        // and "token" values, it opens MainActivity with the password-reset web page queued; any
        // other data URI goes to MainActivity unchanged. With isAgree true it only reports, and
        // with no scheme and no data it returns false.
        Intent intent = getIntent();
        String scheme = getScheme(intent);
        String dataString = getDataString(intent);
        if(scheme != null) {
            LogUtil.out("scheme = " + scheme);
            LogUtil.out("data = " + dataString);
            Class<?> aClass;
            // A host with no mapped class skips the reset flow and falls through to the plain data
            // path.
            if( (aClass = LogicUtil.getSchemeClass(LogicUtil.getSchemeHost(dataString))) != null ){
                LogUtil.out("class = " + aClass.getName());

                String uid = LogicUtil.getSchemeParams(dataString, "uid");
                String authenticationToken = LogicUtil.getSchemeParams(dataString, "token");
                // Both values must be non-null and non-empty; if either is missing, the URI is
                // still forwarded as plain data below.
                if( uid != null && !uid.isEmpty() && authenticationToken != null && !authenticationToken.isEmpty() ){
                    //同意の前後を識別
                    if (isAgree == true){
                        return true;
                    }
                    IconitStackIntent.finishAll( null );

                    IconitStackIntent launchIntent = IconitStackIntent.createIntent(this);

                    // The request's URL and post body become the action's data and post values,
                    // with navigation turned off.
                    WebUIConnector.WebUIRequest request = WebUIConnector.createAccountResetPasswordRequest(authenticationToken, uid);
                    Action action = new Action();
                    Params param = new Params();
                    param.setData(request.url);
                    param.setNav(false);
                    param.setPost(request.post);
                    action.setParams(param);

                    launchIntent.setCallActivity(new ActivityInformation( MainActivity.class ));
                    // MainActivity gets launch 3, and aClass is queued to open automatically with
                    // the action and the webui flag.
                    launchIntent.putExtra("launch", 3);
                    ActivityInformation info = new ActivityInformation(aClass);
                    info.getMap().put("action", action);
                    info.getMap().put("webui",true);
                    launchIntent.appendAutoCallActivity(info);

                    launchIntent.startActivity();
                    finish();
                    return true;
                }
            }
        }

        // This path reads only getData, without the extra fallbacks; launchAgreement also calls
        // setData, so a relaunch still carries the URI.
        Uri data = intent.getData();
        if( data != null ) {
            //同意判定
            if ( isAgree == true ) return true;

            IconitStackIntent.finishAll(null);

            IconitStackIntent intentStart2 = IconitStackIntent.createIntent(this);
            intentStart2.setCallActivity(new ActivityInformation( MainActivity.class ));
            intentStart2.setData(data);
            intentStart2.startActivity();
            finish();
            return true;
        }

        // No scheme route and no data URI.
        return false;
    }


    //trueで通知有効設定 false で通知有効解除
    protected void requestNotification(boolean flag, String tokenId , Runnable finishRun){
        // Sends a register (flag true) or unregister (flag false) request for the token. On a
        // successful response it clears the retry flag, stores the token or null, and saves.
        // finishRun is posted once the response has been handled, or from the catch if the request
        // could not be made.
        try {
            getConnectController().setObserver(this);
            getConnectController().enableObserver();

            RequestParam param = ConnectClient.getDefaultRequestParam();

            // Called through param_simple_callback from onPostExecuteImpl when the response
            // arrives.
            param.param_simple_callback = new IConnectSimpleResponse() {
                @Override
                public void onPostExecuteImpl(ConnectClient client, Throwable th) {

                    boolean result = false;
                    try {
                        //正直通知OKがでればいい
                        LogUtil.s(client.getResponse());
                        final CommonResponse commonResponse = client.getResponseWithJsonic(CommonResponse.class);

                        // A null response or an unsuccessful one counts as failure, and so does
                        // any parse exception.
                        if (commonResponse != null && commonResponse.isSuccess()) {
                            result =  true;
                        } else {
                            result =  false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        result =  false;
                    }
                    LogUtil.s( ">>通知の結果: " + (result==false?"失敗":"成功"));

                    //処理後にサーバとの同期状態を調整
                    try {
                        Notification notification = SettingsV4.getInstance().getNotification();
                        // On failure the stored token and retry flag stay unchanged, so the next
                        // boot sees the same mismatch and sends the request again.
                        if( result ) {
                            notification.setRetry(false);

                            if( flag) {
                                SettingsV4.getInstance().getNotification().setToken(tokenId);
                            }
                            else {
                                SettingsV4.getInstance().getNotification().setToken(null);
                            }
                            SettingsV4.getInstance().save();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // finishRun is posted even when the request failed, so boot still reaches
                    // goForceVerup.
                    handler.post(finishRun);
                }
            };

            if ( flag ) {
                String json = JSON.encode(new NotificationSetRequest(tokenId));
                getConnectController().connect(ConnectType.API4_SET_NOTIFICATION, json, param);
            } else {
                String json = JSON.encode(new NotificationUnsetRequest(tokenId));
                getConnectController().connect(ConnectType.API4_UNSET_NOTIFICATION, json, param);
            }
        } catch( Exception e ) {
            e.printStackTrace();

            // If the request cannot even be sent, finishRun is still posted so the flow goes on.
            handler.post(finishRun);
        }
    }

    /**
     * 通知のトークンIDが取得できない場合には何もしない
     *
     * @return : true 通信中の場合通知更新をサーバにリクエストするフラグ 業務の流れを止める　 false は現在の流れのまま
     */
    public boolean needNotificationUpdate(Runnable finishRun){
        // Returns false without starting anything when Play services are missing or the check
        // throws. Otherwise it shows a progress dialog, starts getting the token (notifications
        // on) or deleting it (notifications off), and returns true; each completion path closes
        // the dialog and later posts finishRun.
        try{
            // false here lets judgement call goForceVerup directly.
            if (GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
                LogUtil.s(  "play service が利用できないので中断します。" );
                return false;
            }

        }catch( Exception e ){
            Toast.makeText(this, R.string.failed_connect, Toast.LENGTH_SHORT).show();
            //再度リトライを促す処理をする事
            LogUtil.s(  "play service が利用できないので中断します。" );
            return false;
        }

        // The progress dialog opened here is closed in the getToken and deleteToken callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog(R.string.connect_msg, false);
            }
        });

        // The saved enabled state decides whether the token is fetched and registered or deleted
        // and unregistered.
        Notification check = SettingsV4.getInstance().getNotification();
        if (check.isEnableMessageState()) {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    closeProgressDialog();
                                }
                            });

                            if (task.isSuccessful()) {
                                // 通知トークンの取得
                                String token = task.getResult();

                                // Auto-init is turned on only after a token was obtained.
                                FirebaseMessaging.getInstance().setAutoInitEnabled(true);

                                String lastToken = check.getToken();
                                // If "B" is fetched while "A" is stored, a register request is
                                // sent; if "A" comes back again, or the token is null, finishRun
                                // is posted at once.
                                if (token != null && ! token.equals(lastToken)) {
                                    //更新があれば　通知設定更新処理開始
                                    requestNotification( true, token, finishRun );
                                } else {
                                    //アプリレベルにて最新の状態に同期済み
                                    handler.post(finishRun);
                                }

                            } else {
                                //アプリレベルにて最新の状態に同期済み
                                handler.post(finishRun);
                            }
                        }
                    });
        } else {
            // Deleting the token on the device comes first, then the server is told with the token
            // stored earlier.
            FirebaseMessaging.getInstance().deleteToken()
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    closeProgressDialog();
                                }
                            });

                            if (task.isSuccessful()) {
                                // Set auto init Off
                                FirebaseMessaging.getInstance().setAutoInitEnabled(false);

                                String lastToken = check.getToken();
                                // A stored token means the server may still have it, so an
                                // unregister is sent; with none stored, nothing is sent.
                                if (lastToken != null) {
                                    //更新があれば処理開始
                                    requestNotification( false, lastToken, finishRun );
                                } else {
                                    //アプリレベルにて最新の状態に同期済み
                                    handler.post(finishRun);
                                }

                            } else {
                                //アプリレベルにて最新の状態に同期済み
                                handler.post(finishRun);
                            }
                        }
                    });
        }

        // True only means asynchronous work was started; the outcome arrives later through
        // finishRun.
        return true;
    }

    /**
     * Stores the current version code when it is higher than the saved one. When an earlier
     * version was recorded (old > 0), it also sets the review-popup count to its maximum. For
     * example, saved 10 and current 12 store 12 and set the count; saved 0 on a first install
     * stores the code only. The settings are saved on every call.
     */
    public void appVersionControl() {
        int currentVersion = 0;
        int old = 0;

        // A failure keeps whatever values were read before it; if reading the saved code throws,
        // old stays 0 and the update is handled like a first install.
        try {
            currentVersion = DeviceUtil.getAppVersionCode();

            old = SettingsV4.getInstance().getAppversionCode();

            if(currentVersion <= 0) {
                //int型の(-)最大の数に達している場合 想定はしない
                Log.e("Maxint : ", "Int is the maximum value.");
                // A non-positive version code falls back to the saved one, so nothing is updated.
                currentVersion = old;
            }

        } catch (Exception e) {
            //設定保存にコケるか　設定保存が未実施の場合来る可能性あり
            //十中八九エラーは来ない
            LogManager.getInstance().addLogByViewCounts("Menu_Review", "");
        }
        //バージョンが更新された場合には保存しているバージョンを更新する
        if(currentVersion > old) {
            SettingsV4.getInstance().setAppversionCode(currentVersion);

            //アプリインストールを最初に実施された場合でない時のみ処理する
            if(old > 0) {
                //レビューポップアップの回数を最大回数に設定する
                Long maxcount = SettingsV4.getInstance().getPointmissionReviewpopupMaxcount();

                // A null or negative maximum leaves the popup count unchanged.
                if( maxcount != null && maxcount >= 0L ) {
                    SettingsV4.getInstance().setPointmissionReviewpopupCount(maxcount);
                }
            }
        }
        try {
            // Saved even when nothing changed; a save error is only logged.
            SettingsV4.getInstance().save();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds ForceVerupFragment to the container with the launch intent's extras; nextForceVerup is
     * the continuation after this check.
     */
    private void goForceVerup() {
        //強制アップデート確認画面を追加
        ForceVerupFragment fragment = new ForceVerupFragment();
        fragment.setArguments(getIntent().getExtras());
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.container, fragment);
        // commitAllowingStateLoss lets the commit succeed when this runs from an asynchronous
        // callback after the activity state was saved.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Continues after the force-update check. A recognized launch source navigates by itself.
     * Otherwise the "launch" extra picks the main tab, and -1 means none.
     */
    public void nextForceVerup() {
        //チェックするのは同意されたかされてないかから続ける

        int launch = -1;
        Intent intent;
        if ( intentCheck() ) {
            // intentCheck has already started an activity and finished this one.
            return;
        }
        // The intent is checked for null before its extras are read.
        if ((intent = getIntent()) == null) {
            launchMain( launch );
            return;
        }

        // For example, a "launch" extra of 2 goes to launchMain(2); an intent without that extra
        // keeps -1.
        Bundle param = intent.getExtras();
        if(param!=null){
            if( intent.hasExtra("launch") ) {
                launch = param.getInt("launch");
            }
        }
        launchMain( launch );

    }
}
