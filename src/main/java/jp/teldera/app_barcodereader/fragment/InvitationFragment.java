/*
 * Screen for inviting others to the app. A configured invitation mission max count above zero
 * switches both the on-screen texts and the shared message into campaign form. The campaign button
 * opens the detail page. The invite button builds a Firebase Dynamic Link carrying the user's
 * URL-encoded ID, requests a short form of it, and shares it through a chooser. An ad is created
 * on a posted runnable after the view is built, and it is resumed, paused and destroyed along with
 * the fragment's lifecycle.
 */
package jp.teldera.app_barcodereader.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdProxy;
import jp.teldera.app_barcodereader.model.log.LogManager;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.model.user.User;
import jp.teldera.app_barcodereader.util.LogUtil;

public class InvitationFragment extends BaseFragment implements View.OnClickListener{

    private ViewGroup baseLayout;
    private TextView titleText;
    private TextView msgText;
    private Button campaignBtn; //キャンペーン詳細ボタン
    private Button inviteBtn; //招待ボタン

    //招待用ダイナミックリンク
    private static final String DINAMICLINK_DOMAIN = "https://applink.example"; // + invitedby=
    /**
     * Format template. Its %s receives the URL-encoded user ID: an ID of "ab c" becomes "ab+c",
     * giving DINAMICLINK_DOMAIN + "?invitedby=ab+c".
     */
    private static final String DINAMICLINK_LINK = DINAMICLINK_DOMAIN + "?" + "invitedby=%s"; // 招待者のIPPUNID

    /**
     * Set by loadAdDelay, then destroyed and cleared in onDestroyView.
     */
    private AdProduct ad_product;

    //-----------------------------------------------------------------------------
    // 解説:  Viewを生成して返す
    //        ※インフレーターを使用する
    // 引数:  LayoutInflater
    //        ViewGroup
    //        Bundle
    // 返値:  Viewを返す
    //-----------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ベースとなるレイアウトを生成する
        baseLayout = (ViewGroup)inflater.inflate(R.layout.fragment_invitation, container, false);
        
        titleText = baseLayout.findViewById(R.id.title);
        msgText = baseLayout.findViewById(R.id.msg);

        campaignBtn = (Button) baseLayout.findViewById(R.id.campaignBtn);
        inviteBtn = (Button) baseLayout.findViewById(R.id.inviteBtn);

        // キャンペーン中と、それ以外でのメッセージを変える
        SettingsV4 settings = SettingsV4.getInstance();
        long max = settings.getConfig_invitation_mission_maxcount();

        // The same max > 0 test is repeated when sharing, so the screen text and the shared
        // message agree while the setting is unchanged.
        if(max > 0){
            titleText.setText(R.string.invitation_campaign_title);
            msgText.setText(R.string.invitation_campaign_msg);
            msgText.setVisibility(View.VISIBLE);
            campaignBtn.setVisibility(View.VISIBLE);
        }else{
            //通常メッセージ
            titleText.setText(R.string.invitation_default_title);
            msgText.setVisibility(View.GONE);
            campaignBtn.setVisibility(View.GONE);
        }

        // ボタンにリスナーをセットする
        campaignBtn.setOnClickListener(this);
        inviteBtn.setOnClickListener(this);


        // タイトルバーを変更する
        ((BaseFragmentActivity)getActivity()).setActionBarIconClickable(true);
        ((BaseFragmentActivity)getActivity()).setActionBarMenuVisible(View.GONE);
        ((BaseFragmentActivity)getActivity()).setActionBarFunctionButtonVisible(View.GONE);
        ((BaseFragmentActivity)getActivity()).setActionBarRemoveAllTrashButtonVisible(View.GONE);
        ((BaseFragmentActivity)getActivity()).setActionbarHelpButtonVisible(View.GONE);
        // 生成したViewを返す
        
        handler = new Handler();
        // Posted so that ad creation runs after onCreateView returns. loadAdDelay looks up ad_area
        // inside baseLayout, which is already inflated by then.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadAdDelay();
            }
        });

        return baseLayout;
    }


    //-----------------------------------------------------------------------------
    // 解説:  表示処理
    // 引数:  なし
    // 返値:  なし
    //-----------------------------------------------------------------------------
    @Override
    public void onResume() {
        // 基底クラスのメソッドを実行する
        super.onResume();

        // タイトルバーを変更する
        ((BaseFragmentActivity)getActivity()).setTitleBarVisible(View.VISIBLE);
        ((BaseFragmentActivity)getActivity()).setActionBarCaption(MyApplication.getResourceString(R.string.home_invitation));
        // Null until loadAdDelay succeeds, so resuming is skipped if ad creation failed.
        if(ad_product != null) {
            try {
                ad_product.resume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //-----------------------------------------------------------------------------
    // 解説:  一時停止処理
    // 引数:  なし
    // 返値:  なし
    //-----------------------------------------------------------------------------
    @Override
    public void onPause() {
        // 基底クラスのメソッドを実行する
        super.onPause();
        if(ad_product != null) {
            try {
                ad_product.pause();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        
        // Drops view references so the destroyed view hierarchy is not kept alive by this
        // fragment.
        campaignBtn = null;

        inviteBtn = null;
        
        if(ad_product != null) {
            try {
                // ad_product is cleared only after destroy returns. If destroy throws, the
                // reference stays set.
                ad_product.destroy();
                ad_product = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cleanup runs while baseLayout still holds the hierarchy, before the field is cleared.
        MyApplication.cleanupView(baseLayout);
        baseLayout = null;
    }
    //-----------------------------------------------------------------------------
    // 解説:  クリックされた際に呼び出される
    // 引数:  View
    // 返値:  なし
    //-----------------------------------------------------------------------------
    @Override
    public void onClick(View view) {
        // Only the two button ids are handled. A click from any other view does nothing.
        switch(view.getId()) {
            case R.id.campaignBtn:{
                //キャンペーン詳細ページを開く
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ConnectConfig.URL_INVIATAION_DETAIL));
                startActivity(intent);
                break;
            }
            case R.id.inviteBtn:{
                onShareClicked();
                break;
            }
        }
    }

    private void onShareClicked() {

        //ログイン状態を確認
        User user = User.getInstance();
        String iconitID = user.getIconitId();
        // A missing ID means there is no logged-in user. The method returns without any message to
        // the user.
        if(iconitID == null){
            return;
        }

        //対象のIconITID(IPPUNID)もわかる
        try {
            // An encoding failure here reaches the outer catch, which shows the failed_share
            // toast.
            String dinamicLink = String.format(DINAMICLINK_LINK, URLEncoder.encode(iconitID, "UTF-8"));

            //テスト　エンコードされているかどうか
            final String patternStr = "^" + DINAMICLINK_LINK + "$";
            // The pattern is built from the template itself. A match only writes the whole match
            // and group 1 to the log, and dinamicLink is used unchanged afterwards.
            Pattern p = Pattern.compile(patternStr);
            Matcher m = p.matcher(dinamicLink);
            if(m.find()){
                LogUtil.s(m.group());
                LogUtil.s(m.group(1));
            }

            // These are the minimum app versions required to open the link on Android and iOS. The
            // values are passed through as given.
            DynamicLink.AndroidParameters androidParameters = new DynamicLink.AndroidParameters.Builder()
                    .setMinimumVersion(904070420)
                    .build();
            DynamicLink.IosParameters iosParameters = new DynamicLink.IosParameters.Builder("YOUR_IOS_BUNDLE_ID")
                    .setAppStoreId("YOUR_APP_STORE_ID")
                    .setMinimumVersion("4.7.47")
                    .build();
            // Shortening runs asynchronously. Because the listener is registered with the
            // activity, the Tasks API drops it when that activity stops.
            FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setLink(Uri.parse(dinamicLink))
                    .setDomainUriPrefix(DINAMICLINK_DOMAIN)
                    // Open links with this app on Android
                    .setAndroidParameters(androidParameters)
                    // Open links with this app on iOS
                    .setIosParameters(iosParameters)
                    .buildShortDynamicLink()
                    .addOnCompleteListener(getActivity(), new OnCompleteListener<ShortDynamicLink>() {
                        @Override
                        public void onComplete(Task<ShortDynamicLink> task) {
                            // If the fragment is detached, the callback returns without sharing or
                            // showing a toast.
                            if(getActivity()==null) return;
                            // A failed task, a null short link, and a missing chooser handler all
                            // fall through to the failed_share toast below.
                            if (task.isSuccessful()) {
                                // Short link created
                                Uri shortLink = task.getResult().getShortLink();

                                if(shortLink != null) {
                                    //キャンペーンとそれ以外でのメッセージを変える
                                    String message;
                                    SettingsV4 settings = SettingsV4.getInstance();
                                    long max = settings.getConfig_invitation_mission_maxcount();
                                    if(max > 0){
                                        // The campaign template takes the short link twice, while
                                        // the default template takes it once.
                                        message = String.format(MyApplication.getResourceString(R.string.invitation_campaign_mail_msg), shortLink, shortLink);
                                    }else{
                                        //通常メッセージ
                                        message = String.format(MyApplication.getResourceString(R.string.invitation_default_mail_msg), shortLink);
                                    }

                                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                    sharingIntent.setType("text/plain");
                                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, MyApplication.getResourceString(R.string.invitation_mail_title));
                                    sharingIntent.putExtra(Intent.EXTRA_TEXT, message);

                                    //招待ボタンログ
                                    LogManager log = LogManager.getInstance();
                                    try {
                                        // A successful start logs the tap and returns early,
                                        // skipping the failure toast. The log entry is written
                                        // only when the chooser actually started.
                                        startActivity(Intent.createChooser(sharingIntent, null));
                                        log.addLogByViewCounts("Tap_Invite_Button", "", true);
                                        return;
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            //ネットワーク障害等で発行が失敗した際に出す
                            // Error
                            Toast.makeText(getActivity().getApplicationContext(), R.string.failed_share, Toast.LENGTH_SHORT).show();
                        }
                    });
        }catch (Exception e){
            // Catches synchronous failures before the asynchronous request is made, such as
            // encoding, pattern or builder errors.
            e.printStackTrace();
            Toast.makeText(getActivity().getApplicationContext(), R.string.failed_share, Toast.LENGTH_SHORT).show();
        }
    }

    private void loadAdDelay() {
        try {
            // Creates the invitation-slot ad, inserts it into ad_area and starts it. Any exception
            // is logged and not rethrown.
            ad_product = AdProxy.adCreator_invitation().create(getActivity());
            ad_product.intoView(baseLayout.findViewById(R.id.ad_area));
            ad_product.start();
        } catch(Exception e) {
            LogUtil.e("loadAdDelay",  e.toString());
        }
    }

}
