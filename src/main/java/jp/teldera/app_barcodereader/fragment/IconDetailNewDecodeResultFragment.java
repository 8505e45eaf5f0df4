/*
 * Shows the result of one scanned code and the actions the user can take on it, records the scan
 * in history, and feeds the point missions and the stamp rally. onCreateView reads the icon from
 * the arguments and picks one of five layouts from the code type and the device language. The
 * matching setup method binds the views, runs doBasicInitialize and its follow-up step, loads a
 * banner ad, and posts either a server request (inquiry, icon add, profile exchange or ID fetch)
 * or, for the NW7 and GS1 layouts, a date fetch. Server replies come back through the
 * response*Impl and onPostExecuteImpl overrides, which update captions and images and call
 * addHistory. Taps go through onClick into the clickAction* methods, steered by shared state:
 * layoutType, showType, and whichever of addrBookItem, bookMarkItem or lp the text parsers filled
 * in.
 */
package jp.teldera.app_barcodereader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import java.util.ArrayList;
import java.util.Arrays;
import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.DisplayInfo;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdmobPreloadManager;
import jp.teldera.app_barcodereader.ad.RewardAdProduct;
import jp.teldera.app_barcodereader.model.basic.CommonType;
import jp.teldera.app_barcodereader.model.icon.BaseIconV4;
import jp.teldera.app_barcodereader.model.json.response.MonotalkGoodsResponse;
import jp.teldera.app_barcodereader.model.json.response.PointActionResponse;
import jp.teldera.app_barcodereader.model.log.LogManager;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.model.user.User;
import jp.teldera.app_barcodereader.parser.LocalParserItem;
import jp.teldera.app_barcodereader.util.DebugUtil;
import jp.teldera.app_barcodereader.util.FirebaseUtil;
import jp.teldera.app_barcodereader.util.LogicUtil;
import java.util.Date;
import jp.teldera.app_barcodereader.activity.AllergenCheckActivity;
import jp.teldera.app_barcodereader.connect.ConnectClient;
import jp.teldera.app_barcodereader.connect.IConnectAsyncResponse;
import jp.teldera.app_barcodereader.connect.datetime.DatetimeTask;
import jp.teldera.app_barcodereader.model.basic.ActivityInformation;
import jp.teldera.app_barcodereader.model.basic.IconitStackIntent;
import jp.teldera.app_barcodereader.model.json.URLInfo;
import jp.teldera.app_barcodereader.model.json.response.CommonResponse;
import jp.teldera.app_barcodereader.model.json.response.URLInfoResponse;
import jp.teldera.app_barcodereader.util.LogUtil;
import jp.teldera.app_barcodereader.model.exception.IconitParserException;
import jp.teldera.app_barcodereader.model.icon.LocalizableData;
import jp.teldera.app_barcodereader.model.qr.VCardData;
import jp.teldera.app_barcodereader.model.qr.VCardItem;
import jp.teldera.app_barcodereader.parser.IconitParser;
import jp.teldera.app_barcodereader.parser.LocalParser;
import jp.teldera.app_barcodereader.parser.ParseItem;
import jp.teldera.app_barcodereader.parser.ParseResult;
import jp.teldera.app_barcodereader.util.DeviceUtil;
import jp.teldera.app_barcodereader.util.LocaleUtil;
import android.os.Looper;
import jp.teldera.app_barcodereader.activity.TextActivity;
import jp.teldera.app_barcodereader.model.icon.BaseAction;
import jp.teldera.app_barcodereader.model.icon.Params;
import android.net.Uri;
import java.util.Locale;
import jp.teldera.app_barcodereader.connect.ConnectRetry;
import jp.teldera.app_barcodereader.connect.IConnectImageResponseV4;
import jp.teldera.app_barcodereader.connect.ImageConnect;
import jp.teldera.app_barcodereader.connect.ImageConnectCacheManagerV4;
import jp.teldera.app_barcodereader.util.IconUtil;
import jp.teldera.app_barcodereader.util.ImageUtil;
import jp.teldera.app_barcodereader.util.TimeUtil;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import jp.teldera.app_barcodereader.activity.MainActivity;
import jp.teldera.app_barcodereader.dialogfragment.JumpPageDialogFragment;
import jp.teldera.app_barcodereader.model.icon.Action;
import jp.teldera.app_barcodereader.model.qr.AddressBookData;
import jp.teldera.app_barcodereader.model.qr.QRHistoryData;
import jp.teldera.app_barcodereader.model.qr.QRHistoryManager;
import jp.teldera.app_barcodereader.util.DialogUtil;
import jp.teldera.app_barcodereader.util.ReviewUtil;
import jp.teldera.app_barcodereader.util.SHA1Util;
import jp.teldera.app_barcodereader.activity.WriteCommentActivity;
import jp.teldera.app_barcodereader.connect.ConnectSimpleListener;
import jp.teldera.app_barcodereader.connect.monotalk.GetGoodsTask;
import jp.teldera.app_barcodereader.dialogfragment.ProgressDialogFragment;
import jp.teldera.app_barcodereader.util.PermissionUtil;
import java.text.SimpleDateFormat;
import java.util.UUID;
import jp.teldera.app_barcodereader.activity.WebViewActivity;
import jp.teldera.app_barcodereader.connect.point.PointActionTask;
import jp.teldera.app_barcodereader.connect.point.PointMissionTask;
import jp.teldera.app_barcodereader.connect.point.PointStatusTask;
import jp.teldera.app_barcodereader.connect.stamprally.GetStamprallyInfoTask;
import jp.teldera.app_barcodereader.dialogfragment.SolvvyPointResultGuideDialogFragment;
import jp.teldera.app_barcodereader.model.history.HistoryManager;
import jp.teldera.app_barcodereader.model.json.response.BaseResponse;
import jp.teldera.app_barcodereader.model.json.response.IconInquireResponse;
import jp.teldera.app_barcodereader.model.json.response.PointStatusResponse;
import jp.teldera.app_barcodereader.model.pointmission.PointMissionListItem;
import jp.teldera.app_barcodereader.model.pointmission.PointMissionManager;
import jp.teldera.app_barcodereader.model.stamprally.StamprallyManager;
import jp.teldera.app_barcodereader.util.AlarmUtil;
import jp.teldera.app_barcodereader.util.LocalStorageV4;
import android.content.DialogInterface;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import jp.teldera.app_barcodereader.activity.WupMissionActivity;
import jp.teldera.app_barcodereader.ad.RewardAdEventListener;
import jp.teldera.app_barcodereader.ad.RewardAdProxy;
import jp.teldera.app_barcodereader.connect.WebUIConnector;
import jp.teldera.app_barcodereader.dialogfragment.PointActionDialogFragment;
import jp.teldera.app_barcodereader.dialogfragment.SimpleDialogFragment;
import jp.teldera.app_barcodereader.model.json.response.IconAddResponse;

/**
 * The fields icons, handler, isAbort and clickedDelay, and the request*, replaceFragment and
 * canClick helpers used below, are inherited from IconDetailNewBaseFragment. This class fills
 * icons with a single entry and answers the base class's connection callbacks with the overrides
 * near the end.
 */
public class IconDetailNewDecodeResultFragment extends IconDetailNewBaseFragment {

    /**
     * Same object as icons[0] whenever the arguments carry an icon, so setTitle, setCaption and
     * setURL calls made through either reference show up in the other. Most methods dereference it
     * without a null check and rely on onCreateView having set it.
     */
    private BaseIconV4 icon;//デコードしたアイコン
    private ViewGroup baseLayout;
    /**
     * The one bitmap this fragment owns: a resized copy made for the pickup cell or the web
     * button, or a downloaded once image. The old one is recycled whenever it is replaced,
     * onDestroyView recycles it, and the add-icon tap prefers it over cached images when
     * uploading.
     */
    private Bitmap onceImage=null;
    private RatingBar showRatingBar;
    private TextView showRatingScores;
    private LinearLayout ratingbarCell;

    /**
     * Target edge in pixels for icon thumbnails: 100 scaled by scaledDensity / 1.5. With
     * scaledDensity 3.0 it is 200 px, and with 1.5 it is 100 px.
     */
    private final int image_size = (int)(100.0f * MyApplication.getMyApplication().getDisplayInfo().scaledDensity/1.5f);

    private ImageView iconImage; // icon
    private TextView iconInfoCaption; // caption
    private TextView iconDate; // date

    // QR
    private ImageView dataCellIcon;
    /**
     * The data-cell views exist in the QR, NW7 and GS1 layouts, and the pickup-cell views in the
     * QR layout. In the other layouts they stay null, so code that touches them is guarded by a
     * layoutType check.
     */
    private TextView dataCellText;
    private ImageView dataCellArrow;
    private ImageView pickupCellIcon;
    private TextView pickupCellText;
    private ImageView pickupCellArrow;
    private TextView textView_pickup;

    /**
     * Main action button of the QR and JAN layouts. Its text is switched to match showType
     * whenever an action is chosen for the pickup cell.
     */
    private Button actionBtn;
    private RelativeLayout copyBtn;
    private RelativeLayout shareBtn;
    private RelativeLayout displayqrBtn;

	/**
	 * QRタイプ： 所定のフォーマットに応じ処理を分岐させる為
	 */
	private enum LayoutType {
		/**
		 * JANコード
		 */
		JAN,
		/**
		 * QRコード
		 */
		QR,
		/**
		 * NW7コード
		 */
		NW7,
		/**
		 * GS1コード
		 */
		GS1,
		/**
		 * 上記以外のタイプ
		 */
		BASIC
	}

	/**
	 * フォーマットタイプ(初期値はBASIC)
	 */
	private LayoutType layoutType = LayoutType.BASIC;

    /**
     * Spinner shown while a page title is still being fetched for a URL icon.
     * requestURLInfoIfNecessary hides it when its request finishes.
     */
    private ProgressBar small_progress; // 進捗

    /**
     * Rows of the BASIC layout. doBasicInitializeAfter hides each row whose icon button
     * doBasicInitialize left unclickable. In onClick, the *_2 label and the *_next arrow of a row
     * lead to the same action as the row's icon button.
     */
    private ViewGroup addr_parent; // addr
    private ViewGroup mail_parent; // mail
    private ViewGroup web_parent;  // web
    private ViewGroup tel_parent;  // tel
    private ViewGroup shop_parent; // shop
    private ViewGroup text_parent; // text
    private TextView text; // text
    private TextView textView_readdata;
    private View addrbookBtn_2;
    private View mailBtn_2;
    private View webviewBtn_2;
    private View telBtn_2;
    private View shopBtn_2;
    private ImageView addrbookBtn;
    private ImageView mailBtn;
    private ImageView webviewBtn;
    private ImageView telBtn;
    private ImageView shopBtn;
    private ImageView next_addrbookBtn;
    private ImageView next_mailBtn;
    private ImageView next_webviewBtn;
    private ImageView next_telBtn;
    private ImageView next_shopBtn;
    private ImageView next_textBtn;
    private Button addIconBtn;
    private View addIconBtn_image;

    private TextView allergenAlertText;

    private Button allergenCheckBtn;

    private Button actionBtn1;
    private Button actionBtn2;
    private Button wupBtn;
    private Button actionBtn3;

    /**
     * Result of the reward-ad point action, parked here when it arrives before the video has
     * ended. The onVideoEnd callback passes it to showWupEndDialog.
     */
    private PointActionResponse wupActionResponse;
    private RewardAdProduct wupAdProduct;
    /**
     * Set before the first scan-mission point action is sent, so any later call to
     * actionScanMission in the same fragment stops before sending another.
     */
    private boolean isActioned = false;
    private boolean isWupActioned = false; // スキャンミッションが実行済みか、actionを二重に実行させないようにするフラグ
    private boolean isWupVideoEnded = false; // 動画広告が終了済みか。この値がtrueにならないうちは、ミッション実行のコールバックを受け付けて
                                     // も、みのがすように設計。

    private ViewGroup otokuinfoBtn;
    /**
     * Link buttons to pages of the home tab. doLinkInitialize shows them only inside MainActivity,
     * for Japanese, and when the matching setting is on.
     */
    private ViewGroup gmoresearchBtn;
    private ViewGroup playtimeBtn;

    /**
     * Banner ad placed into adArea by loadAdDelay. onResume and onPause forward to it, and
     * onDestroyView empties adArea.
     */
    private AdProduct ad_product;
    private ViewGroup adArea; // ad_area

    /**
     * Values of showType. The same values also appear as bare literals 0 to 5 in
     * doBasicInitialize, doBasicInitializeAfterQR and clickActionControl, so a change here has to
     * be made there as well. TYPE_MAIL, declared further down, holds the same value 2 as
     * TYPE_EMAIL.
     */
    private final int TYPE_JAN = 0;
    private final int TYPE_URL = 1;
    private final int TYPE_EMAIL = 2;
    private final int TYPE_ADDRESS = 3;
    private static final int TYPE_TEL = 4;
    private final int TYPE_TEXT = 5;

    /**
     * Server file id returned by the image upload. When it is not "ERROR" it is stored on icons[0]
     * before the add request is sent.
     */
    private String fileId;
    /**
     * Title text for the icon: the raw data for a plain URL, the bookmark title, or the title
     * returned by the inquiry.
     */
    private String plainCaption;

	/**
	 * ActionBtnを押下した際に発生するイベントの種類を識別させる変数
	 * <br/>1:URL
	 */
	private int showType;

    /**
     * Created by setTextForMail and installed on the mail text view, so that a tap on the mailto
     * link runs the app's own mail action.
     */
    private MyLinkMovementMethod mmm;
    /**
     * Activity captured in onAttach. The stamp-rally callback uses it to refresh the new-stamp
     * mark on MainActivity.
     */
    private Activity mActivity;

	/**
	 * @see LocalParserItem
	 */
	private LocalParserItem lp;
    /**
     * Handoff slot between the outside-image callback and the update runnable in
     * requestOutsideImage. The runnable clears it after use.
     */
    private Bitmap reference_bitmap;

    /**
     * Set in onCreateView when the raw data equals the configured double-stamp target. addHistory
     * then allows two stamps if at least two remain.
     */
    private boolean isDoubleStamp = false;	// ダブルスタンプかどうか 2スタンプ加算

    /**
     * Set whenever onCreateView receives saved state. addHistory then skips the point-mission step
     * for this instance.
     */
    private boolean isRecreate = false; // onCreateViewが再実行されたかどうか

    // Monotalk連携
    private RelativeLayout monotalkTransferArea;
    private TextView jan_caption;
    private ImageView jan_icon;
    private TextView item_caption;
    private ImageView item_icon;

    private TextView comment_to_get_point_text;
    private LinearLayout comment_to_get_point_btn;
    private ImageView monotalkArrowImage;

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment is created. The result goes to AllergenCheckCallback.
     */
    private final ActivityResultLauncher<Intent> allergenCheckLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new AllergenCheckCallback());
    private class AllergenCheckCallback implements ActivityResultCallback<ActivityResult> {
        @Override
        public void onActivityResult(ActivityResult result) {
            // Whatever the allergen screen returns, the goods lookup is repeated, so the allergen
            // alert is checked again against the current allergen setting.
            getItemMonotalk(icon.getSource().getRawData());
        }
    }

    // URL情報の遅延リクエスト
    private Runnable delayRequest = new Runnable() {
        @Override
        public void run() {
            requestURLInfoIfNecessary(icon);
        }
    };

    // Monotalk商品情報
    private MonotalkGoodsResponse goods;

    // スキャンミッション
    private ViewGroup scanMissionArea;

    /**
     * Filled by setTextForUrl when the raw data parses into more than one item. Once it is set,
     * copy, share and the menu use bookMarkAllItem instead of the raw data.
     */
    public class BookMarkItem{
        public String title;
        public String url;
    }

	/**
	 * @see BookMarkItem
	 */
	private BookMarkItem bookMarkItem;
    /**
     * Bookmark display text: the title, a newline and the URL, with empty parts left out.
     */
    private StringBuilder bookMarkAllItem;

    /**
     * Contact fields gathered by setTextForAddressBook. Phone and mail each get three slots; a
     * null slot counts as free, and entries beyond the third are dropped.
     */
    public class AddressBookItem {
        private String name;
        private String sound;
        private String text;
        private String address;
        private String url;
        private String[] tel;
        private String[] mail;
    }

	/**
	 * @see AddressBookItem
	 */
	private AddressBookItem addrBookItem;
    /**
     * Contact display text built by addCheckAddressBookItem, one "label：value" line per non-empty
     * field. Copy, share and the menu use it whenever addrBookItem is set.
     */
    private StringBuilder addrAllItemString;

    /**
     * Mail text exactly as shown in the view; set by setTextForMail.
     */
    private String emailRawdata;
    /**
     * JAN code stored by setupItemInfo for codes that are not coupons, and passed on to the review
     * screen.
     */
    private String rawJanCode;

    /**
     * Arguments parsed in onCreateView. It stays null when there are no arguments, and every setup
     * method reads it.
     */
    private Parameter param;

    /**
     * Runs once per view creation. It notes whether the view is being recreated, reads the icon,
     * chooses layoutType and the layout file, runs the matching setup, hides the scan-mission
     * area, and logs results opened from the camera or gallery.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        new Handler();
        // Saved state means the view is being restored, not opened by a fresh scan.
        if(savedInstanceState != null){
            // 再生成された場合
            isRecreate = true;
        }

        // Read before the arguments are applied. It is true for a new instance and false when the
        // same instance rebuilds its view with icon already set, so the server request is sent
        // once per instance.
        boolean needIconRequest = (this.icon == null);
        // When the stored remote-config value for the result screen is empty, a remote-config
        // fetch is started. This screen does not wait for it.
        String showRatingBarAndroid = SettingsV4.getInstance().getConfig_read_result_wide();
        if(showRatingBarAndroid == null || showRatingBarAndroid.length() == 0) {
            FirebaseUtil.getRemoteConfig(getActivity());
        }

        Bundle bundle = getArguments();
        if(bundle != null){
            param = new Parameter(bundle);
            // hasParam is true for any non-null bundle, so the top-area flag is applied whenever
            // arguments exist.
            if(param.hasParam()) {
                ((BaseFragmentActivity)getActivity()).setTopAreaGone(bundle.getBoolean("topAreaGone"));
            }
            ((BaseFragmentActivity)getActivity()).setActionBarMenuVisible(4);

            // The arguments must carry an icon under "icon". The lines after this block
            // dereference it without a check.
            this.icon = (BaseIconV4) bundle.getSerializable("icon");
            if(this.icon != null) {
                this.icons = new BaseIconV4[1];
                this.icons[0] = this.icon;
            }
        }

        final String rawType 		= this.icon.getSource().getType();
        final String classification = this.icon.getSource().getRawData();

        // スタンプラリー2倍
        if(SettingsV4.getInstance().getStamprallyDoubleType()){
            if(ConnectConfig.URL_STAMPRALLY_DOUBLE_TARGET.equals(classification)){
                isDoubleStamp = true;
                String doubleUrl = SettingsV4.getInstance().getStamprallyDoubleUrl();
                if(doubleUrl != null && doubleUrl.length() > 0){
                    this.icon.getSource().setRawData(doubleUrl);
                }
            }
        }

        // The GS1 layout takes GS1, GS1Stacked or GS1Composite data of exactly 16 characters that
        // start with "010". For example, the 16-character value "0104912345678904" qualifies,
        // while an 18-character value of the same type does not.
        boolean isGS1 = false;
        if(("GS1".equals(rawType) || "GS1Stacked".equals(rawType) || "GS1Composite".equals(rawType)) && classification != null
                && classification.length() == 16 && classification.startsWith("010")){
            // JAN/EAN
            isGS1 = true;
        }

        // Branch order matters. The GS1 types appear again in the second test, so a GS1 value that
        // fails the length test lands in the NW7 layout together with the other linear and matrix
        // types.
        if(isGS1){
            this.layoutType = LayoutType.GS1;
            this.baseLayout = (ViewGroup)inflater.inflate(R.layout.fragment_icon_detail_new_decode_result_gs1, container, false);
            setupGs1Layout(needIconRequest);
        }else if("NW7".equals(rawType) || "CODE39".equals(rawType) || "GS1".equals(rawType) || "GS1Omni".equals(rawType)
            || "GS1Stacked".equals(rawType) || "GS1Composite".equals(rawType) || "ITF".equals(rawType) || "EAN".equals(rawType) || "DATAMATRIX".equals(rawType)){
            // NW7
            this.layoutType = LayoutType.NW7;
            this.baseLayout = (ViewGroup)inflater.inflate(R.layout.fragment_icon_detail_new_decode_result_nw7_2, container, false);
            setupNw7Layout(needIconRequest);
        }else {
            // For the remaining types the language decides. In Japanese, JAN gets its own layout
            // and everything else gets the QR layout; in any other language everything uses the
            // BASIC layout.
            if(LogicUtil.isJapaneseLang()) {
                if ("JAN".equals(rawType)) {
                    this.layoutType = LayoutType.JAN;
                    // AdmobPreloadManager.isSmallReadResultJanQr chooses between two variants of
                    // the JAN and QR layouts. Both variants go through the same setup method.
                    if(AdmobPreloadManager.isSmallReadResultJanQr()){
                        this.baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_icon_detail_new_decode_result_jan2, container, false);
                    }else {
                        this.baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_icon_detail_new_decode_result_jan3, container, false);
                    }
                    setupJanLayout(needIconRequest);
                    // setupItemInfo needs the JAN views bound by setupJanLayout, so it runs after
                    // it.
                    setupItemInfo();
                } else {
                    this.layoutType = LayoutType.QR;
                    if(AdmobPreloadManager.isSmallReadResultJanQr()){
                        this.baseLayout = (ViewGroup)inflater.inflate(R.layout.fragment_icon_detail_new_decode_result_qr2, container, false);
                    }else {
                        this.baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_icon_detail_new_decode_result_qr3, container, false);
                    }
                    setupQRLayout(needIconRequest);
                }
            }else {
                this.layoutType = LayoutType.BASIC;
                this.baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_icon_detail_new_decode_result, container, false);
                setupLayout(needIconRequest);
            }
        }

        // スキャンミッション
        this.scanMissionArea	= (ViewGroup)baseLayout.findViewById(R.id.scanmission_area);
        this.wupBtn 			= (Button)baseLayout.findViewById(R.id.wupBtn);

        // スキャン結果によるエリア制御が確定するまではいったん非表示
        // 設定されない場合は非表示のままになる
        if(scanMissionArea != null) {
            this.scanMissionArea.setVisibility(View.GONE);
        }

        // LogManager
        if("Camera".equals(param.from) || "Gallery".equals(param.from)){
            if("JAN".equals(rawType)) {
                LogManager.getInstance().addLogByViewCounts("Show_Barcode_Result", "", true);
            }else if("NW7".equals(rawType)){
                LogManager.getInstance().addLogByViewCounts("Show_NW7_Result", "", true);
            }else if("CODE39".equals(rawType)){
                LogManager.getInstance().addLogByViewCounts("Show_Code39_Result", "", true);
            }else if("GS1".equals(rawType) || "GS1Omni".equals(rawType)
                    || "GS1Stacked".equals(rawType) || "GS1Composite".equals(rawType)){
                LogManager.getInstance().addLogByViewCounts("Show_GS1DataBar_Result", "", true);
            }else if("ITF".equals(rawType)){
                LogManager.getInstance().addLogByViewCounts("Show_ITF_Result", "", true);
            }else if("EAN".equals(rawType)){
                LogManager.getInstance().addLogByViewCounts("Show_Code128_Result", "", true);
            }else if("DATAMATRIX".equals(rawType)){
                LogManager.getInstance().addLogByViewCounts("Show_DataMatrix_Result", "", true);
            }else if("QR".equals(rawType)) {
                LogManager.getInstance().addLogByViewCounts("Show_QR_Result", "", true);
            }

            // Counts result views up to ten. A stored 9 becomes 10, logs Decode_Result_10 and is
            // saved. A stored 10 becomes 11, which fails the test, so the counter stays at 10 and
            // nothing more is saved.
            SettingsV4 settings = SettingsV4.getInstance();
            int timesDecodeResult = settings.getTimesDecodeResult();
            timesDecodeResult++;
            if(timesDecodeResult <= 10){
                if(timesDecodeResult == 10){
                    LogManager.getInstance().addLogByViewCounts("Decode_Result_10", "", true);
                }
                try{
                    settings.setTimesDecodeResult(timesDecodeResult);
                    settings.save();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }

        return baseLayout;
    }

    /**
     * BASIC layout setup. It binds the caption, date, text and action-button views, runs the
     * shared initializers in order, loads the ad and posts the first server request.
     */
    private void setupLayout(boolean needIconRequest){
        if(param.isActivity) {
            baseLayout.findViewById(R.id.top_area).setVisibility(View.GONE);
        }

        if(((BaseFragmentActivity)getActivity()).isTopAreaGone()){
            LinearLayout top_area = (LinearLayout)baseLayout.findViewById(R.id.top_area);
            top_area.setVisibility(View.GONE);
        }

        iconInfoCaption = (TextView)baseLayout.findViewById(R.id.caption);
        iconImage 		= (ImageView)baseLayout.findViewById(R.id.icon);

        // Caption text size derived from the screen height. For height 1920, scaledDensity 3 and a
        // 72 px status bar: widthPixels = 1920 − 288 − 72 = 1560, dpi = 1560/10*3 − 30 = 438, sp =
        // 54.75, and sp10 = 54 / 3 = 18. The caption is then 18 dip and the date 16 dip. The /10
        // is integer division.
        DisplayInfo info = MyApplication.getMyApplication().getDisplayInfo();
        int actionbarHeight = 48;
        int paddingSp = 10;
        int widthPixels = (int)(info.height - actionbarHeight * info.scaledDensity * 2 - info.statusBarHeight);
        float dpi = widthPixels / 10 * 3 - paddingSp * info.scaledDensity;
        float sp = dpi / 2 / 4;
        float sp10 = (int)sp / info.scaledDensity;
        iconInfoCaption.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)sp10);
        iconDate 		= (TextView)baseLayout.findViewById(R.id.date);
        iconDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)sp10-2);

        text 			= (TextView)baseLayout.findViewById(R.id.text);

        // The add button is disabled only when it is a Button and no iconit ID is stored; any
        // other view type stays enabled.
        addIconBtn_image = baseLayout.findViewById(R.id.add_icon);
        if(addIconBtn_image != null) {
            addIconBtn_image.setOnClickListener(this);
        }
        if(User.getInstance().getIconitId() == null || User.getInstance().getIconitId().length() == 0){
            if(addIconBtn_image != null && addIconBtn_image instanceof Button) {
                addIconBtn_image.setEnabled(false);
            }
        }

        addrbookBtn 	= (ImageView)baseLayout.findViewById(R.id.addrbook_btn);
        mailBtn 		= (ImageView)baseLayout.findViewById(R.id.mail_btn);
        webviewBtn 		= (ImageView)baseLayout.findViewById(R.id.webview_btn);
        telBtn 			= (ImageView)baseLayout.findViewById(R.id.tel_btn);
        shopBtn			= (ImageView)baseLayout.findViewById(R.id.shop_btn);

        small_progress  = (ProgressBar)baseLayout.findViewById(R.id.small_progressBar);
        textView_readdata 	= (TextView)baseLayout.findViewById(R.id.read_data);
        textView_pickup 	= (TextView)baseLayout.findViewById(R.id.pickupinfo_text);

        // Order matters. doBasicInitialize decides which action buttons become clickable,
        // doBasicInitializeAfter hides rows based on that state, and doLinkInitialize then sets up
        // the link buttons.
        doBasicInitialize();

        doBasicInitializeAfter();

        doLinkInitialize();

        // adArea is hidden when the ad-removal flag is set. Otherwise the ad loads in a posted
        // runnable, which runs after onCreateView has returned.
        adArea 			= (ViewGroup)baseLayout.findViewById(R.id.ad_area);
        // consumeフラグ有効の場合にはバナーを表示しない
        if(SettingsV4.getInstance().getDeleteAdFlag()){
            adArea.setVisibility(View.GONE);
        }else{
            // 表示する場合
            handler.post(new Runnable() {
                @Override
                public void run() {
                   loadAdDelay();
                }
            });
        }

        // Registers this fragment as the observer, so connection results reach the response*Impl
        // and onPostExecuteImpl overrides below.
        getConnectController().setObserver(this);
        getConnectController().enableObserver();

        // 照会、あるいは追加のAPIリクエストをする
        if (param.needIconRequest && needIconRequest && this.icons != null && this.icons.length > 0) {
            // Runs only when the arguments ask for a request and this is the first view of the
            // instance. An icon with its own ID is added, or profile-exchanged when its type is
            // "Profile". Otherwise, with a stored user ID the icons are sent for inquiry, and
            // without one the ID is fetched first.
            if (icons[0].hasIconitId()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (IconDetailNewDecodeResultFragment.this.icons[0].getType().equals("Profile")) {
                            requestProfileExchange(IconDetailNewDecodeResultFragment.this.icons[0]);
                        } else {
                            requestIconAdd(IconDetailNewDecodeResultFragment.this.icons[0]);
                        }
                    }
                });
            } else if (User.getInstance().getIconitId() != null && User.getInstance().getIconitId().length() != 0) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<BaseIconV4> tmp_icons = new ArrayList<>(Arrays.asList(icons));
                        requestIconInquire(tmp_icons);
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        requestIconitId();
                    }
                });
            }
        }
    }

    /**
     * QR layout setup. Same sequence as setupLayout, but with the data and pickup cells, the
     * action button, and the copy, share and show-QR buttons. add_icon is dereferenced without a
     * null check, so both QR layout files must contain it.
     */
    private void setupQRLayout(boolean needIconRequest){
        if(param.isActivity) {
            baseLayout.findViewById(R.id.top_area).setVisibility(View.GONE);
        }

        if(((BaseFragmentActivity)getActivity()).isTopAreaGone()){
            LinearLayout top_area = (LinearLayout)baseLayout.findViewById(R.id.top_area);
            top_area.setVisibility(View.GONE);
        }

        dataCellIcon = (ImageView)baseLayout.findViewById(R.id.data_cell_icon);
        dataCellText = (TextView)baseLayout.findViewById(R.id.data_cell_text);
        dataCellArrow = (ImageView)baseLayout.findViewById(R.id.data_cell_arrow);
        // A tap on any part of the data cell opens the full text in the text screen.
        dataCellIcon.setOnClickListener(this);
        dataCellText.setOnClickListener(this);
        dataCellArrow.setOnClickListener(this);

        pickupCellIcon = (ImageView)baseLayout.findViewById(R.id.pickup_cell_icon);
        pickupCellText = (TextView)baseLayout.findViewById(R.id.pickup_cell_text);
        actionBtn = (Button)baseLayout.findViewById(R.id.action_btn);
        // The action button and the pickup cell both go through clickActionControl, so they always
        // run the same action.
        actionBtn.setOnClickListener(this);

        copyBtn = (RelativeLayout)baseLayout.findViewById(R.id.copy_btn);
        shareBtn = (RelativeLayout)baseLayout.findViewById(R.id.share_btn);
        displayqrBtn = (RelativeLayout)baseLayout.findViewById(R.id.display_qr_btn);
        copyBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        displayqrBtn.setOnClickListener(this);

        addIconBtn_image = baseLayout.findViewById(R.id.add_icon);
        addIconBtn_image.setOnClickListener(this);
        if(User.getInstance().getIconitId() == null || User.getInstance().getIconitId().length() == 0){
            if(addIconBtn_image != null && addIconBtn_image instanceof Button) {
                addIconBtn_image.setEnabled(false);
            }
        }

        // doBasicInitializeAfterQR reads the pickup-cell clickability and showType set by
        // doBasicInitialize, so it must run after it.
        doBasicInitialize();

        doBasicInitializeAfterQR();

        doLinkInitialize();

        adArea 			= (ViewGroup)baseLayout.findViewById(R.id.ad_area);
        // adFrame is optional in the layout; when present it is hidden together with adArea.
        ViewGroup adFrame = (ViewGroup)baseLayout.findViewById(R.id.ad_frame);
        // consumeフラグ有効の場合にはバナーを表示しない
        if(SettingsV4.getInstance().getDeleteAdFlag()){
            adArea.setVisibility(View.GONE);
            if(adFrame != null) {
                adFrame.setVisibility(View.GONE);
            }
        }else{
            // 表示する場合
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadAdDelay();
                }
            });
        }

        getConnectController().setObserver(this);
        getConnectController().enableObserver();

        // 照会、あるいは追加のAPIリクエストをする
        if (param.needIconRequest && needIconRequest && this.icons != null && this.icons.length > 0) {
            if (icons[0].hasIconitId()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (IconDetailNewDecodeResultFragment.this.icons[0].getType().equals("Profile")) {
                            requestProfileExchange(IconDetailNewDecodeResultFragment.this.icons[0]);
                        } else {
                            requestIconAdd(IconDetailNewDecodeResultFragment.this.icons[0]);
                        }
                    }
                });
            } else if (User.getInstance().getIconitId() != null && User.getInstance().getIconitId().length() != 0) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<BaseIconV4> tmp_icons = new ArrayList<>(Arrays.asList(icons));
                        requestIconInquire(tmp_icons);
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        requestIconitId();
                    }
                });
            }
        }
    }

	/**
	 * JAN layout setup. Unlike setupLayout it has no add or profile-exchange path: with a stored
	 * user ID the icons are sent for inquiry, otherwise the ID is fetched. jan_icon, jan_caption,
	 * item_icon, item_caption and add_icon are used without null checks.
	 */
	private void setupJanLayout(boolean canRequestIcon) {
		if (param.isActivity) {
			baseLayout.findViewById(R.id.top_area).setVisibility(View.GONE);
		}
		if (((BaseFragmentActivity) getActivity()).isTopAreaGone()) {
			((LinearLayout) baseLayout.findViewById(R.id.top_area)).setVisibility(View.GONE);
		}
		actionBtn = (Button) baseLayout.findViewById(R.id.action_btn);
		if (actionBtn != null) {
			actionBtn.setOnClickListener(this);
		}
		// The review button and its text are optional in the JAN layouts and are null-checked
		// wherever they are used.
		comment_to_get_point_btn = (LinearLayout) baseLayout.findViewById(R.id.comment_to_get_point_btn);
		comment_to_get_point_text = (TextView) baseLayout.findViewById(R.id.comment_to_get_point_text);
		monotalkTransferArea = (RelativeLayout) baseLayout.findViewById(R.id.monotalk_transfer_area);
		if (comment_to_get_point_btn != null) {
			comment_to_get_point_btn.setOnClickListener(this);
		}
		jan_icon = (ImageView) baseLayout.findViewById(R.id.jan_cell_icon);
		jan_caption = (TextView) baseLayout.findViewById(R.id.jan_cell_caption);
		item_icon = (ImageView) baseLayout.findViewById(R.id.item_cell_icon);
		item_caption = (TextView) baseLayout.findViewById(R.id.item_cell_caption);
		jan_icon.setImageResource(R.mipmap.jan_icon);
		item_icon.setImageResource(R.mipmap.jan_btn_monotalk);
		showRatingBar = (RatingBar) baseLayout.findViewById(R.id.show_rating_bar);
		showRatingScores = (TextView) baseLayout.findViewById(R.id.show_rating_scores);
		monotalkArrowImage = (ImageView) baseLayout.findViewById(R.id.monotalk_arrow);
		ratingbarCell = (LinearLayout) baseLayout.findViewById(R.id.ratingbar_cell);
		addIconBtn_image = baseLayout.findViewById(R.id.add_icon);
		addIconBtn_image.setOnClickListener(this);
		// iconitID未取得の間はアイコン追加不可
		if (User.getInstance().getIconitId() == null || User.getInstance().getIconitId().length() == 0) {
			if (addIconBtn_image != null && addIconBtn_image instanceof Button) {
				addIconBtn_image.setEnabled(false);
			}
		}
		doBasicInitialize();
		doBasicInitializeAfterJan();
		doLinkInitialize();
		// The allergen button shows only while the allergen setting is on. Its result comes back
		// through allergenCheckLauncher.
		allergenAlertText = (TextView) baseLayout.findViewById(R.id.allergen_alert);
		allergenCheckBtn = (Button) baseLayout.findViewById(R.id.allergen_check);
		if (allergenCheckBtn != null) {
			if (SettingsV4.getInstance().getAllergenCheckShow()) {
				allergenCheckBtn.setVisibility(View.VISIBLE);
			} else {
				allergenCheckBtn.setVisibility(View.GONE);
			}
			allergenCheckBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					LogManager.getInstance().addLogByViewCounts("DecResult_Allergen", "", true);
					IconitStackIntent intent = IconitStackIntent.createIntent(getActivity());
					intent.setCallActivity(new ActivityInformation(AllergenCheckActivity.class));
					intent.setupForCallActivity();
					allergenCheckLauncher.launch(intent);
				}
			});
		}
		adArea = (ViewGroup) baseLayout.findViewById(R.id.ad_area);
		ViewGroup adFrame = (ViewGroup) baseLayout.findViewById(R.id.ad_frame);
		if (SettingsV4.getInstance().getDeleteAdFlag()) {
			adArea.setVisibility(View.GONE);
			if (adFrame != null) {
				adFrame.setVisibility(View.GONE);
			}
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					loadAdDelay();
				}
			});
		}
		getConnectController().setObserver(this);
		getConnectController().enableObserver();
		if (param.needIconRequest && canRequestIcon && icons != null && icons.length > 0) {
			// iconitIDがあればアイコン情報問い合わせ、なければ先にID取得
			if (User.getInstance().getIconitId() != null && User.getInstance().getIconitId().length() != 0) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						requestIconInquire(new ArrayList<>(Arrays.asList(icons)));
					}
				});
				// Stops here, so the ID fetch below is not posted as well.
				return;
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					requestIconitId();
				}
			});
		}
	}

	/**
	 * NW7 layout setup, also used for CODE39, ITF, EAN, DATAMATRIX and for GS1 values that fail
	 * the GS1 test. No inquiry is sent. With a stored user ID a server date is fetched and
	 * addHistory runs with it, or with null if the fetch fails; without the ID, only the ID is
	 * fetched.
	 */
	private void setupNw7Layout(boolean canRequestIcon) {
		if (param.isActivity) {
			baseLayout.findViewById(R.id.top_area).setVisibility(View.GONE);
		}
		if (((BaseFragmentActivity) getActivity()).isTopAreaGone()) {
			((LinearLayout) baseLayout.findViewById(R.id.top_area)).setVisibility(View.GONE);
		}
		dataCellIcon = (ImageView) baseLayout.findViewById(R.id.data_cell_icon);
		dataCellText = (TextView) baseLayout.findViewById(R.id.data_cell_text);
		dataCellArrow = (ImageView) baseLayout.findViewById(R.id.data_cell_arrow);
		dataCellIcon.setOnClickListener(this);
		dataCellText.setOnClickListener(this);
		dataCellArrow.setOnClickListener(this);
		copyBtn = (RelativeLayout) baseLayout.findViewById(R.id.copy_btn);
		shareBtn = (RelativeLayout) baseLayout.findViewById(R.id.share_btn);
		copyBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		doBasicInitialize();
		doLinkInitialize();
		if (icon != null) {
			dataCellText.setText(icon.getSource().getRawData());
		}
		adArea = (ViewGroup) baseLayout.findViewById(R.id.ad_area);
		if (SettingsV4.getInstance().getDeleteAdFlag()) {
			adArea.setVisibility(View.GONE);
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					loadAdDelay();
				}
			});
		}
		getConnectController().setObserver(this);
		getConnectController().enableObserver();
		if (param.needIconRequest && canRequestIcon && icons != null && icons.length > 0) {
			// iconitIDがあれば日時を取得して履歴追加、なければ先にID取得
			if (User.getInstance().getIconitId() != null && User.getInstance().getIconitId().length() != 0) {
				// A failed date fetch still records the history entry, but addHistory skips the
				// stamp rally when the date is null.
				new DatetimeTask(handler, new DatetimeTask.Listener() {
					@Override
					public void onPostExecute(Date date) {
						addHistory(icon, date);
					}

					@Override
					public void onError() {
						addHistory(icon, null);
					}
				}).execute();
				return;
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					requestIconitId();
				}
			});
		}
	}

	/**
	 * GS1 layout setup. It follows the NW7 flow and adds three buttons that open search pages for
	 * the code through clickActionGs1Tenbun with items 1 to 3.
	 */
	private void setupGs1Layout(boolean canRequestIcon) {
		if (param.isActivity) {
			baseLayout.findViewById(R.id.top_area).setVisibility(View.GONE);
		}
		if (((BaseFragmentActivity) getActivity()).isTopAreaGone()) {
			((LinearLayout) baseLayout.findViewById(R.id.top_area)).setVisibility(View.GONE);
		}
		dataCellIcon = (ImageView) baseLayout.findViewById(R.id.data_cell_icon);
		dataCellText = (TextView) baseLayout.findViewById(R.id.data_cell_text);
		dataCellArrow = (ImageView) baseLayout.findViewById(R.id.data_cell_arrow);
		dataCellIcon.setOnClickListener(this);
		dataCellText.setOnClickListener(this);
		dataCellArrow.setOnClickListener(this);
		actionBtn1 = (Button) baseLayout.findViewById(R.id.action_btn1);
		actionBtn2 = (Button) baseLayout.findViewById(R.id.action_btn2);
		actionBtn3 = (Button) baseLayout.findViewById(R.id.action_btn3);
		actionBtn1.setOnClickListener(this);
		actionBtn2.setOnClickListener(this);
		actionBtn3.setOnClickListener(this);
		copyBtn = (RelativeLayout) baseLayout.findViewById(R.id.copy_btn);
		shareBtn = (RelativeLayout) baseLayout.findViewById(R.id.share_btn);
		copyBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		doBasicInitialize();
		doLinkInitialize();
		if (icon != null) {
			dataCellText.setText(icon.getSource().getRawData());
		}
		adArea = (ViewGroup) baseLayout.findViewById(R.id.ad_area);
		if (SettingsV4.getInstance().getDeleteAdFlag()) {
			adArea.setVisibility(View.GONE);
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					loadAdDelay();
				}
			});
		}
		getConnectController().setObserver(this);
		getConnectController().enableObserver();
		if (param.needIconRequest && canRequestIcon && icons != null && icons.length > 0) {
			// iconitIDがあれば日時を取得して履歴追加、なければ先にID取得
			if (User.getInstance().getIconitId() != null && User.getInstance().getIconitId().length() != 0) {
				new DatetimeTask(handler, new DatetimeTask.Listener() {
					@Override
					public void onPostExecute(Date date) {
						addHistory(icon, date);
					}

					@Override
					public void onError() {
						addHistory(icon, null);
					}
				}).execute();
				return;
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					requestIconitId();
				}
			});
		}
	}

	/**
	 * The JAN and QR layouts take the READRESULT_JANQR unit and the other layouts take READRESULT.
	 * The three later get calls discard their results. Any exception, including a null unit, is
	 * only logged.
	 */
	private void loadAdDelay() {
		try {
			AdmobPreloadManager admobPreloadManager = MyApplication.getMyApplication().getAdmobPreloadManager();
			if (admobPreloadManager != null) {
				// JAN/QRは専用の広告ユニット
				if (layoutType != LayoutType.QR && layoutType != LayoutType.JAN) {
					ad_product = admobPreloadManager.get(AdmobPreloadManager.UNIT_TYPE.READRESULT);
				} else {
					ad_product = admobPreloadManager.get(AdmobPreloadManager.UNIT_TYPE.READRESULT_JANQR);
				}
				ad_product.intoView(adArea);
				ad_product.resume();
				// 遷移先で使う広告を先読み
				admobPreloadManager.get(AdmobPreloadManager.UNIT_TYPE.JUMPPAGE);
				admobPreloadManager.get(AdmobPreloadManager.UNIT_TYPE.CONFIRM);
				admobPreloadManager.get(AdmobPreloadManager.UNIT_TYPE.WRITE_COMMENT);
			}
		} catch (Exception e) {
			LogUtil.e("IconDetailNewDecodeResultFragment.loadAdDelay2", e.toString());
		}
	}

	/**
	 * Acts only for image type 4, which doBasicInitialize assigns when it turns raw text into a
	 * PlainUrl icon. It sends the raw data as a single URLInfo, lets responseURLInfoImpl apply the
	 * answer, and hides small_progress when the request completes.
	 */
	public void requestURLInfoIfNecessary(BaseIconV4 v) {
		LogUtil.s(">>requestURLInfoIfNecessary: " + v.getImageType());
		if (v.getImageType() == 4) {
			ArrayList<URLInfo> list = new ArrayList<>();
			list.add(new URLInfo(v.getSource().getRawData()));
			requestURLInfoAsync(list, new IConnectAsyncResponse() {
				@Override
				public void onPostExecuteImpl(ConnectClient client, Throwable e) throws Exception {
					if (small_progress != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								small_progress.setVisibility(View.GONE);
							}
						});
					}
				}

				@Override
				public void onConnect(ConnectClient client) throws Exception {
					responseURLInfoImpl(client);
				}
			});
		}
	}

	/**
	 * Uses only the first entry of response.urls, so the reply must contain at least one. When
	 * that entry is found, its title and icon URL go onto the icon and the image is requested if a
	 * URL came back. The title is then shown on the UI thread: in the pickup cell for QR,
	 * otherwise in the caption and the web row.
	 */
	@Override
	public void responseURLInfoImpl(ConnectClient client) throws Exception {
		URLInfoResponse response = client.getResponseWithJsonic(URLInfoResponse.class);
		ArrayList param_work_obj = (ArrayList) client.getRequestParam().param_work_obj;
		LogUtil.s(client.getResponse());
		LogUtil.s("response.urls=" + response.urls.length);
		final CommonResponse target = response.urls[0];
		LogUtil.s("setText: " + target.title);
		if (target.isFound()) {
			icon.setTitle(target.title);
			icon.setIconURL(target.iconURL);
			if (icon.hasIconURL()) {
				requestOutsideImage();
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (layoutType == LayoutType.QR) {
						LogUtil.s("タイトル取得");
						try {
							pickupCellText.setText(target.title);
						} catch (Exception e) {
							// 表示できない場合は無視
						}
					} else {
						iconInfoCaption.setText(target.title);
						LogUtil.s("タイトル取得");
						if (webviewBtn_2 != null) {
							try {
								((TextView) webviewBtn_2).setText(target.title);
							} catch (Exception e) {
								// 表示できない場合は無視
							}
						}
					}
				}
			});
		}
	}

	// 値がある項目だけ「項目名：値」の形で改行区切りに追加
	private void addCheckAddressBookItem(String label, String value) {
		// Example: with label "Name" and value "Taro", an empty builder becomes "Name：Taro", and a
		// following phone entry adds a newline first. A null or empty value adds nothing.
		if (value != null && value.length() > 0) {
			if (addrAllItemString.length() > 0) {
				addrAllItemString.append("\n");
			}
			addrAllItemString.append(label + "：" + value);
		}
	}

    /**
     * Same value as TYPE_EMAIL; setTextForAddressBook uses this one when it sets showType.
     */
    private static final int TYPE_MAIL = 2;


    /**
     * アドレス帳アイコンの内容を設定する
     */
    private void setTextForAddressBook() {
        // アイコンのキャプション
        String number = "";
        // The raw data is parsed once with IconitParser. A parse failure jumps to the catch below
        // and shows the raw data, which also skips the vCard attempt. When parsing succeeds, vCard
        // parsing is tried first and the item loop serves only as the fallback.
        try {
            ParseResult pr = IconitParser.parse(icon.getSource().getRawData().getBytes());

            // Every slot starts out empty, because the phone and mail loops treat a null slot as
            // free.
            addrBookItem = new AddressBookItem();
            addrBookItem.name = "";
            addrBookItem.sound = "";
            addrBookItem.url = "";
            addrBookItem.mail = new String[3];
            addrBookItem.tel = new String[3];
            addrBookItem.address = "";
            addrBookItem.text = "";

            ParseItem[] pis = pr.getItems();
            addrAllItemString = new StringBuilder();

            // A non-null vCard result supplies both the display text and the caption, replacing
            // anything the item loop would have built.
            VcardInfo vcardinfo=parseVcardForAddressBook(new String(icon.getSource().getRawData().getBytes()));
            if (vcardinfo != null) {
                addrAllItemString.setLength(0);
                addrAllItemString.append(vcardinfo.data);
                number=vcardinfo.caption;
            } else {
                String mail2 = null;
                String tel2 = null;
                boolean hasName = false;
                boolean hasMail = false;
                // Caption priority in this loop: a name always wins, a mail address beats a phone
                // number, and a phone number is used only while neither has appeared. Items are
                // handled in order, so a name that comes after a number still replaces it, while a
                // number that comes after a mail address does not.
                for (int i=0; i<pis.length; i++) {
                    switch (pis[i].getDataType()) {
                        case 1: // 名前
                            addrBookItem.name = new String(pis[i].getData());
                            number = addrBookItem.name;
                            addCheckAddressBookItem(MyApplication.getResourceString(R.string.name), addrBookItem.name);
                            hasName = true;
                            break;
                        case 2: // ふりがな
                            addrBookItem.sound = new String(pis[i].getData());
                            addCheckAddressBookItem(MyApplication.getResourceString(R.string.sound), addrBookItem.sound);
                            break;
                        case 4: // URL
                            addrBookItem.url = new String(pis[i].getData());
                            // Removes escapes from the URL. The colon and semicolon escapes are
                            // undone before the doubled backslash.
                            addrBookItem.url = addrBookItem.url.replace("\\:", ":");
                            addrBookItem.url = addrBookItem.url.replace("\\;", ";");
                            addrBookItem.url = addrBookItem.url.replace("\\\\", "\\");
                            addCheckAddressBookItem(MyApplication.getResourceString(R.string.url), addrBookItem.url);

                            // webviewBtn exists only outside the QR layout; in QR the contact URL
                            // is not offered as a pickup action here.
                            if (layoutType!=LayoutType.QR) {
                                webviewBtn.setClickable(true);
                                webviewBtn.setImageResource(R.drawable.action_webview_btn);
                                //リスナーをボタンに登録する
                                webviewBtn.setOnClickListener(this);
                            }
                            break;
                        case 3: // 電話番号
                            tel2 = new String(pis[i].getData());
                            // Finds the first of the three slots that is still free. When all
                            // three are taken, break leaves the switch, so the fourth and later
                            // numbers are ignored and the loop moves on to the next item.
                            int index = -1;
                            for (int j=0; j<addrBookItem.tel.length; j++) {
                                if (addrBookItem.tel[j] == null) {
                                    index = j;
                                    break;
                                }
                            }
                            if (index == -1) {
                                break;
                            }
                            addrBookItem.tel[index] = tel2;
                            if (!hasName && !hasMail) {
                                number = addrBookItem.tel[index];
                            }
                            addCheckAddressBookItem(MyApplication.getResourceString(R.string.tel), addrBookItem.tel[index]);
                            // The pickup cell is claimed only when nothing has made it clickable
                            // yet. When this runs from the PlainAddress branch of
                            // doBasicInitialize, the cell is already clickable, so showType stays
                            // 3.
                            if (DeviceUtil.canPhoneTo()) {
                                if (layoutType==LayoutType.QR) {
                                    if (!pickupCellIcon.isClickable()) {
                                        pickupCellIcon.setClickable(true);
                                        pickupCellIcon.setImageResource(R.drawable.action_tel_btn);
                                        pickupCellIcon.setOnClickListener(this);
                                        showType = TYPE_TEL;
                                        actionBtn.setText(R.string.action_tel);
                                    }
                                } else {
                                    if (!telBtn.isClickable()) {
                                        telBtn.setClickable(true);
                                        telBtn.setImageResource(R.drawable.action_tel_btn);
                                        telBtn.setOnClickListener(this);
                                    }
                                }
                            }
                            break;
                        case 7: // E-Mail
                            mail2 = new String(pis[i].getData());
                            // Same slot search as for phone numbers, with the same limit of three.
                            int indexM = -1;
                            for (int j=0; j<addrBookItem.mail.length; j++) {
                                if (addrBookItem.mail[j] == null) {
                                    indexM = j;
                                    break;
                                }
                            }
                            if (indexM == -1) {
                                break;
                            }
                            addrBookItem.mail[indexM] = mail2;
                            if (!hasName) {
                                number = addrBookItem.mail[indexM];
                                hasMail = true;
                            }
                            addCheckAddressBookItem(MyApplication.getResourceString(R.string.email), addrBookItem.mail[indexM]);
                            if (layoutType==LayoutType.QR) {
                                if (!pickupCellIcon.isClickable()) {
                                    pickupCellIcon.setClickable(true);
                                    pickupCellIcon.setImageResource(R.mipmap.icon_mail);
                                    pickupCellIcon.setOnClickListener(this);
                                    showType = TYPE_MAIL;
                                    actionBtn.setText(R.string.action_mail);
                                }
                            }else {
                                if (!mailBtn.isClickable()) {
                                    mailBtn.setClickable(true);
                                    mailBtn.setImageResource(R.drawable.action_mail_btn);
                                    mailBtn.setOnClickListener(this);
                                }
                            }
                            break;
                        case 5: // 住所
                            addrBookItem.address = new String(pis[i].getData());
                            addCheckAddressBookItem(MyApplication.getResourceString(R.string.addr), addrBookItem.address);
                            break;
                        case 6: // メモ
                            addrBookItem.text = new String(pis[i].getData());
                            addCheckAddressBookItem(MyApplication.getResourceString(R.string.memo), addrBookItem.text);
                            break;
                        default:
                            break;
                    }
                }
            }

            // The caption holds a single entry tagged with the current locale.
            ArrayList<LocalizableData> caption = new ArrayList<LocalizableData>();
            LocalizableData c = new LocalizableData();
            c.setLang(LocaleUtil.getLocale());
            // The NW7 layout has no text view, so nothing is displayed there, but the caption is
            // still set.
            if (layoutType==LayoutType.QR) {
                dataCellText.setText(addrAllItemString.toString());
            } else if (layoutType!=LayoutType.NW7) {
                text.setText(addrAllItemString.toString());
            }
            c.setValue(number);
            caption.add(c);
            icon.setCaption(caption);
        } catch (IconitParserException e) {
            if (layoutType==LayoutType.QR) {
                dataCellText.setText(icon.getSource().getRawData());
            } else if (layoutType!=LayoutType.NW7) {
                text.setText(icon.getSource().getRawData());
            }
        }
    }

    /**
     * data is the display text; caption is the name chosen for the icon.
     */
    private class VcardInfo {
        String caption;//アイコンの名前
        String data;
    }

    /**
     * Returns null when VCardData.putVCardData does not recognise the text or when any exception
     * occurs, so setTextForAddressBook falls back to its item loop. Lines are split on CRLF only.
     * The items are walked twice, names first, so flagName is known before phone numbers and mail
     * addresses decide whether they may become the caption.
     */
    public VcardInfo parseVcardForAddressBook(String iconsource){
        try{
            String[] lines = iconsource.split("\r\n");
            ArrayList<String> ilines = new ArrayList<String>(Arrays.asList(lines));

            VCardData vcarddata=null;
            if ((vcarddata =VCardData.putVCardData(ilines)) != null) {
                // VCardData の内容に従って名前とふりがなの設定
                String phoneticFamilyName = "";	// 苗字のふりがな
                String phoneticFirstName = "";	// 名前のふりがな
                String phoneticFullName = ""; // ふりがな全体（姓名の区別がない場合に使用）
                String fullName = "";		// 氏名全体（FN の内容）
                String structuredName = "";	// 氏名（N の内容）
                boolean flagName = false;	// N の設定があるかどうか
                boolean flagFn = false;		// 氏名全体の設定があるかどうか

                for (VCardItem vi : vcarddata.itemList) {
                    switch (vi.itemType) {
                        case 1: // 名前（N）
                            String itemData = vi.itemData;
                            LogUtil.s("名: " + vi.itemData);
                            structuredName = LogicUtil.removeSemicoron(itemData).trim();
                            LogUtil.s("  名: " + structuredName);
                            flagName = true;
                            break;
                        case 2: // 氏名全体（FN）
                            fullName = vi.itemData.trim();
                            LogUtil.s("フル名: " + vi.itemData);
                            flagFn = true;
                            break;
                        case 4: // ふりがな（苗字）
                            phoneticFamilyName = vi.itemData;
                            break;
                        case 3: // ふりがな（名前）
                            phoneticFirstName = vi.itemData;
                            break;
                        case 10: // ふりがな
                            phoneticFullName = vi.itemData;
                            break;
                    }
                }

                // FN があればその内容、無ければ N の内容を氏名とする
                if (flagFn) {
                    // With FN present, flagName is forced to true so the name line is added even
                    // without N. Without FN, the N text after LogicUtil.removeSemicoron becomes
                    // the name.
                    flagName = true;
                } else {
                    fullName = structuredName;
                }
                // The reading is the family part plus the first-name part when either exists,
                // otherwise the whole-name phonetic field.
                String sound = "";
                if ((phoneticFamilyName + phoneticFirstName).length() != 0) {
                    sound = phoneticFamilyName + phoneticFirstName;
                } else {
                    sound = phoneticFullName;
                }
                addrBookItem.name = fullName;
                addrBookItem.sound = sound;
                // The name line appears only when N or FN was present. The reading line is skipped
                // by addCheckAddressBookItem when it is empty.
                if (flagName) {
                    addCheckAddressBookItem(MyApplication.getResourceString(R.string.name), addrBookItem.name);
                }
                addCheckAddressBookItem(MyApplication.getResourceString(R.string.sound), addrBookItem.sound);

                boolean hasMail = false;
                String tel2 = null;
                String mail2 = null;

                for (VCardItem vi : vcarddata.itemList) {
                    switch (vi.itemType) {
                        case 5: // 電話番号
                            tel2 = vi.itemData;
                            int indexT = -1;
                            for (int i=0; i<addrBookItem.tel.length; i++) {
                                if (addrBookItem.tel[i] == null) {
                                    indexT = i;
                                    break;
                                }
                            }
                            if (indexT == -1) {
                                break;
                            }
                            addrBookItem.tel[indexT] = tel2;
                            // Without any name, a phone number becomes the caption until a mail
                            // address appears, and a mail address then replaces it.
                            if (flagName == false && !hasMail) {
                                fullName = addrBookItem.tel[indexT];
                            }
                            addCheckAddressBookItem(MyApplication.getResourceString(R.string.tel), addrBookItem.tel[indexT]);

                            if (DeviceUtil.canPhoneTo()) {
                                if (layoutType==LayoutType.QR) {
                                    if (!pickupCellIcon.isClickable()) {
                                        pickupCellIcon.setClickable(true);
                                        pickupCellIcon.setImageResource(R.drawable.action_tel_btn);
                                        pickupCellIcon.setOnClickListener(this);
                                        showType = TYPE_TEL;
                                        actionBtn.setText(R.string.action_tel);
                                    }
                                } else {
                                    if (!telBtn.isClickable()) {
                                        telBtn.setClickable(true);
                                        telBtn.setImageResource(R.drawable.action_tel_btn);
                                        telBtn.setOnClickListener(this);
                                    }
                                }
                            }
                            break;
                        case 6: // E-Mail
                            mail2 = vi.itemData;
                            int indexM = -1;
                            for (int i=0; i<addrBookItem.mail.length; i++) {
                                if (addrBookItem.mail[i] == null) {
                                    indexM = i;
                                    break;
                                }
                            }
                            if (indexM == -1) {
                                break;
                            }
                            addrBookItem.mail[indexM] = mail2;
                            if (flagName == false) {
                                fullName = addrBookItem.mail[indexM];
                                hasMail = true;
                            }
                            addCheckAddressBookItem(MyApplication.getResourceString(R.string.email), addrBookItem.mail[indexM]);

                            if (layoutType==LayoutType.QR) {
                                if (!pickupCellIcon.isClickable()) {
                                    pickupCellIcon.setClickable(true);
                                    pickupCellIcon.setImageResource(R.mipmap.icon_mail);
                                    pickupCellIcon.setOnClickListener(this);
                                    showType = TYPE_MAIL;
                                    actionBtn.setText(R.string.action_mail);
                                }
                            }else {
                                if (!mailBtn.isClickable()) {
                                    mailBtn.setClickable(true);
                                    mailBtn.setImageResource(R.drawable.action_mail_btn);
                                    mailBtn.setOnClickListener(this);
                                }
                            }
                            break;
                        case 8: // URL
                            addrBookItem.url = vi.itemData;
                            addrBookItem.url = addrBookItem.url.replace("\\:", ":");
                            addrBookItem.url = addrBookItem.url.replace("\\;", ";");
                            addrBookItem.url = addrBookItem.url.replace("\\\\", "\\");
                            addCheckAddressBookItem(MyApplication.getResourceString(R.string.url), addrBookItem.url);
                            if (layoutType!=LayoutType.QR) {
                                webviewBtn.setClickable(true);
                                webviewBtn.setImageResource(R.drawable.action_webview_btn);
                                //リスナーをボタンに登録する
                                webviewBtn.setOnClickListener(this);
                            }
                            break;
                        case 9: // 自由
                            addrBookItem.text = vi.itemData;
                            addCheckAddressBookItem(MyApplication.getResourceString(R.string.memo), addrBookItem.text);
                            break;
                        case 7: // address
                            addrBookItem.address = vi.itemData;
                            addCheckAddressBookItem(MyApplication.getResourceString(R.string.addr), addrBookItem.address);
                            break;
                    }
                }

                // The returned caption can still be empty when the card holds no name, phone
                // number or mail address.
                VcardInfo vcardinfo=new VcardInfo();
                vcardinfo.data=addrAllItemString.toString();
                vcardinfo.caption = fullName;
                return vcardinfo;
            }else{
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * メールアイコンの内容を設定する
     */
    private void setTextForMail() {
        // LocalParser.parse is tried first; if it throws, the raw data is treated as a single
        // recipient address. The display text lists the recipients one per line, then the subject,
        // then the body, or the raw data when all of them are empty. Any later exception shows the
        // raw data instead.
        try {
            // lp is non-null after this block. getActionMail, clickActionMail and
            // MyLinkMovementMethod read it whenever addrBookItem is null.
            lp = null;
            try{
                lp = LocalParser.parse(icon.getSource().getRawData());

            } catch (Exception e) {
                lp = new LocalParserItem();
                lp.to.add(icon.getSource().getRawData());
                lp.concat_mailto_address = icon.getSource().getRawData();
            }
            emailRawdata = null;
            if (lp != null) {
                ArrayList<LocalizableData> caption = new ArrayList<LocalizableData>();
                LocalizableData c = new LocalizableData();
                c.setLang(LocaleUtil.getLocale());
                // This title is also what MyLinkMovementMethod compares a tapped mailto link
                // against.
                c.setValue(lp.getIconTitle());
                caption.add(c);
                icon.setCaption(caption);
                // Example: one recipient and a subject give the recipient, a newline and the
                // subject; with no body, nothing more is added.
                StringBuffer sb = new StringBuffer();
                ArrayList<String> addr = lp.getTo();
                for (String a : addr) {
                    if (sb.length()>0) {
                        sb.append("\n");
                    }
                    sb.append(a);
                }
                if (lp.getSubject() != null && lp.getSubject().length() > 0) {
                    if (sb.length()>0) {
                        sb.append("\n");
                    }
                    sb.append(lp.getSubject());
                }
                if (lp.getBody() != null && lp.getBody().length() > 0) {
                    if (sb.length()>0) {
                        sb.append("\n");
                    }
                    sb.append(lp.getBody());
                }
                if (sb.length() == 0) {
                    sb.append(icon.getSource().getRawData());
                }
                emailRawdata = sb.toString();
                if (layoutType==LayoutType.QR) {
                    dataCellText.setText(sb.toString());
                } else {
                    text.setText(sb.toString());
                }
            }

            // Replaces the view's link handling, so a tap on the mailto link runs the app's mail
            // action with the subject and body.
            mmm = new MyLinkMovementMethod();
            if (layoutType==LayoutType.QR) {
                dataCellText.setMovementMethod(mmm);
            } else {
                text.setMovementMethod(mmm);
            }
        } catch (Exception e) {
            if (layoutType==LayoutType.QR) {
                dataCellText.setText(icon.getSource().getRawData());
            } else {
                text.setText(icon.getSource().getRawData());
            }
        }
    }


    /**
     * URLアイコンの内容を設定する
     */
    private void setTextForUrl() {
        // A parse result with one item or none is a plain URL: the raw data is displayed and
        // becomes the icon URL. More items make a bookmark: type 4 supplies the URL and type 6 the
        // title, the display text is the title then the URL, the caption is the title, and the
        // icon URL is the bookmark URL. A parse exception displays the raw data and leaves the
        // icon URL as it was.
        String caption = "";
        try {
            ParseResult pr = IconitParser.parse(icon.getSource().getRawData().getBytes());

            ParseItem[] psi = pr.getItems();

            if (psi.length <= 1) {
                // ブックマークタイプではない通常のアイコン
                plainCaption = icon.getSource().getRawData();
                if (layoutType==LayoutType.QR) {
                    dataCellText.setText(icon.getSource().getRawData());
                } else {
                    text.setText(icon.getSource().getRawData());
                }
                icon.setURL(icon.getSource().getRawData());
                return;
            }

            bookMarkItem = new BookMarkItem();
            bookMarkItem.title = "";
            bookMarkItem.url = "";

            ParseItem[] pis = pr.getItems();
            for (int i=0; i<pis.length; i++) {
                switch (pis[i].getDataType()) {
                    case 4: // URL
                        bookMarkItem.url = new String(pis[i].getData());
                        bookMarkItem.url = bookMarkItem.url.replace("\\:", ":");
                        bookMarkItem.url = bookMarkItem.url.replace("\\;", ";");
                        bookMarkItem.url = bookMarkItem.url.replace("\\\\", "\\");
                        break;
                    case 6: // タイトル
                        bookMarkItem.title = new String(pis[i].getData());
                        caption = bookMarkItem.title;

                        plainCaption = caption;
                        break;
                }
            }
            // Example: the title "News" and a URL give "News", a newline and the URL; an empty
            // title gives the URL alone.
            bookMarkAllItem = new StringBuilder();

            if (bookMarkItem.title!=null && bookMarkItem.title.length()>0) {
                bookMarkAllItem.append(bookMarkItem.title);
            }
            if (bookMarkItem.url!=null && bookMarkItem.url.length()>0) {
                if (bookMarkAllItem.length()>0) {
                    bookMarkAllItem.append("\n");
                }
                bookMarkAllItem.append(bookMarkItem.url);
            }

            if (layoutType==LayoutType.QR) {
                dataCellText.setText(bookMarkAllItem.toString());
            } else {
                text.setText(bookMarkAllItem.toString());
            }

            ArrayList<LocalizableData> captions = new ArrayList<LocalizableData>();
            LocalizableData c = new LocalizableData();
            c.setLang(LocaleUtil.getLocale());
            c.setValue(caption);
            captions.add(c);
            icon.setCaption(captions);

            icon.setURL(bookMarkItem.url);
        } catch (IconitParserException e) {
            plainCaption = icon.getSource().getRawData();
            // パースに失敗した場合（ブックマークタイプではない通常のアイコン）
            if (layoutType==LayoutType.QR) {
                dataCellText.setText(icon.getSource().getRawData());
            } else {
                text.setText(icon.getSource().getRawData());
            }
            return;
        }
    }

	/**
	 * Used by the BASIC layout. It hides each row whose icon button doBasicInitialize left
	 * unclickable and fills the labels of the rows that stay visible. Everything up to the catch
	 * shares one try block, so a missing view silently stops the rest of the row setup. Afterwards
	 * it hides the add button for plain-icon results, makes the text open in the text screen, and
	 * lets a URL title replace the web label.
	 */
	public void doBasicInitializeAfter() {
		try {
			text_parent = (ViewGroup) baseLayout.findViewById(R.id.text_parent);
			addr_parent = (ViewGroup) baseLayout.findViewById(R.id.addrbook_btn_parent);
			mail_parent = (ViewGroup) baseLayout.findViewById(R.id.mail_btn_parent);
			web_parent	= (ViewGroup) baseLayout.findViewById(R.id.webview_btn_parent);
			tel_parent	= (ViewGroup) baseLayout.findViewById(R.id.tel_btn_parent);
			shop_parent	 = (ViewGroup) baseLayout.findViewById(R.id.shop_btn_parent);

			addrbookBtn_2 = baseLayout.findViewById(R.id.addrbook_btn_2);
			mailBtn_2 = baseLayout.findViewById(R.id.mail_btn_2);
			telBtn_2 = baseLayout.findViewById(R.id.tel_btn_2);
			shopBtn_2 = baseLayout.findViewById(R.id.shop_btn_2);
			webviewBtn_2 = baseLayout.findViewById(R.id.webview_btn_2);


			addrbookBtn_2.setOnClickListener(this);
			mailBtn_2.setOnClickListener(this);
			telBtn_2.setOnClickListener(this);
			shopBtn_2.setOnClickListener(this);
			webviewBtn_2.setOnClickListener(this);

			next_textBtn = (ImageView) baseLayout.findViewById(R.id.text_next);
			next_addrbookBtn = (ImageView) baseLayout.findViewById(R.id.addrbook_next);
			next_mailBtn = (ImageView) baseLayout.findViewById(R.id.mail_next);
			next_telBtn = (ImageView) baseLayout.findViewById(R.id.tel_next);
			next_shopBtn = (ImageView) baseLayout.findViewById(R.id.shop_next);
			next_webviewBtn = (ImageView) baseLayout.findViewById(R.id.webview_next);

			next_addrbookBtn.setOnClickListener(this);
			next_mailBtn.setOnClickListener(this);
			next_telBtn.setOnClickListener(this);
			next_shopBtn.setOnClickListener(this);
			next_webviewBtn.setOnClickListener(this);


			if (webviewBtn.isClickable() == false) {
				web_parent.setVisibility(View.GONE);
			} else {
				// Web label priority: the first URL found in the data, then the icon title, then
				// the raw data.
				String val = getActionWebView();
				if(val == null || val.length() == 0) {
					val = icon.getIconTitleForIconDetailDecodeResult();
					if(val == null || val.length() == 0) {
						val = icon.getSource().getRawData();
					}
				}
				((TextView)webviewBtn_2).setText(val);
				textView_pickup.setVisibility(View.VISIBLE);
			}
			if (shopBtn.isClickable() == false) {
				shop_parent.setVisibility(View.GONE);
			}else{
				// The shop row belongs to JAN codes and shows the raw code when its label is
				// empty.
				if (((TextView)shopBtn_2).getText().length() < 1){
					((TextView)shopBtn_2).setText(icon.getSource().getRawData());
				}
			}
			if (telBtn.isClickable() == false) {
				tel_parent.setVisibility(View.GONE);
			}  else {
				// The phone row can only have been made clickable by the contact parser, which
				// also creates addrBookItem, so getActionTel has it here.
				String val = getActionTel();
				if(val == null || val.length() == 0) {
					val = icon.getSource().getRawData();
				}
				((TextView)telBtn_2).setText(val);
			}
			if (mailBtn.isClickable() == false) {
				mail_parent.setVisibility(View.GONE);
			} else {
				// getActionMail falls back to lp when there is no addrBookItem. The mail row
				// becomes clickable only after setTextForMail or the contact parser has run, so
				// one of the two is set.
				String val = getActionMail();
				if(val == null || val.length() == 0) {
					val = icon.getSource().getRawData();
				}
				((TextView)mailBtn_2).setText(val);
			}
			// A contact row replaces the separate phone and mail rows. Its label drops ';' and '\'
			// only when the first one sits after position 0: "Yamada;Taro" becomes "YamadaTaro",
			// while a value that starts with ';' is left unchanged.
			if (addrbookBtn.isClickable() == false) {
				addr_parent.setVisibility(View.GONE);
			} else {
				tel_parent.setVisibility(View.GONE);
				mail_parent.setVisibility(View.GONE);
				String val = getAddressAddrBook();
				if(val == null || val.length() == 0) {
					val = icon.getIconTitleForIconDetailDecodeResult();
					if(val == null || val.length() == 0) {
						val = icon.getSource().getRawData();
					}
				}
				if (val.indexOf(";") > 0) {
					val = val.replace(";", "");
				}
				if (val.indexOf("\\") > 0) {
					val = val.replace("\\", "");
				}

				((TextView)addrbookBtn_2).setText(val);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (param.fromPlainIcon) {
			if (addIconBtn_image != null) {
				addIconBtn_image.setVisibility(View.GONE);
			}
		}

		// text_parent must exist in the layout. When it is visible, taps on the text and its arrow
		// open the text screen with the current text.
		if (text_parent.getVisibility() == View.VISIBLE) {
			OnClickListener clicker = new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Starts TextActivity from a new thread that prepares a Looper first. The
						// intent carries a BaseAction whose data is the shown text, with mode "2".
						Thread thread = new Thread() {
							@Override
							public void run() {
								Looper.prepare();
								BaseAction action = new BaseAction();
								Params params = new Params();
								params.setData(text.getText().toString());
								action.setParams(params);
								Intent intent = new Intent(getActivity(), TextActivity.class);
								intent.putExtra("action", action);
								intent.putExtra("mode", "2");
								getActivity().startActivity(intent);
							}
						};
						thread.start();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};
			text.setOnClickListener(clicker);
			if(next_textBtn != null) {
				next_textBtn.setOnClickListener(clicker);
			}
		}
		// A URL title stored on the icon overrides whatever label the web row received above.
		String subtitle = icon.getUrlTitle();
		if(subtitle != null && subtitle.length() > 0){
			((TextView)webviewBtn_2).setText(subtitle);
		}
	}

	/**
	 * QR counterpart of doBasicInitializeAfter. It fills the pickup text for the action that
	 * doBasicInitialize chose, using the same label rules as the BASIC rows. showType 5 needs
	 * nothing here because its text is already set, and for showType 0 the raw code is used only
	 * when the cell is empty. A URL title on the icon replaces the result at the end.
	 */
	public void doBasicInitializeAfterQR(){
		try{
			pickupCellText.setOnClickListener(this);
			pickupCellArrow = (ImageView)baseLayout.findViewById(R.id.pickup_cell_arrow);
			pickupCellArrow.setOnClickListener(this);
			if(pickupCellIcon.isClickable()){
				if (showType == 1){
					String val = getActionWebView();
					if(val == null || val.length() == 0) {
						val = icon.getIconTitleForIconDetailDecodeResult();
						if(val == null || val.length() == 0) {
							val = icon.getSource().getRawData();
						}
					}
					pickupCellText.setText(val);
				}else if (showType == 0){
					if (pickupCellText.getText().length() < 1){
						pickupCellText.setText(icon.getSource().getRawData());
					}
				}else if (showType == 4){
					String val = getActionTel();
					if(val == null || val.length() == 0) {
						val = icon.getSource().getRawData();
					}
					pickupCellText.setText(val);
				}else if(showType == 2){
					String val = getActionMail();
					if(val == null || val.length() == 0) {
						val = icon.getSource().getRawData();
					}
					pickupCellText.setText(val);
				}else if (showType == 3){
					String val = getAddressAddrBook();
					if(val == null || val.length() == 0) {
						val = icon.getIconTitleForIconDetailDecodeResult();
						if(val == null || val.length() == 0) {
							val = icon.getSource().getRawData();
						}
					}
					if (val.indexOf(";") > 0) {
						val = val.replace(";", "");
					}
					if (val.indexOf("\\") > 0) {
						val = val.replace("\\", "");
					}
					pickupCellText.setText(val);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		if (param.fromPlainIcon) {
			if (addIconBtn_image != null) {
				addIconBtn_image.setVisibility(View.GONE);
			}
		}

		String subtitle = icon.getUrlTitle();
		if(subtitle != null && subtitle.length() > 0){
			pickupCellText.setText(subtitle);
		}
	}

	/**
	 * Shows the JAN code in its cell and sets the review prompt text. The product name arrives
	 * later from the lookup started by setupItemInfo.
	 */
	public void doBasicInitializeAfterJan() {
		if (param.fromPlainIcon) {
			if (addIconBtn_image != null) {
				addIconBtn_image.setVisibility(View.GONE);
			}
		}
		if(icon != null) {
			jan_caption.setText(icon.getSource().getRawData());
		}
		if (comment_to_get_point_text != null) {
			comment_to_get_point_text.setText(R.string.review_get_point_simple);
		}
	}

	// Sets up the detail view of a decoded icon: the action bar, the icon image and caption,
	// and the buttons and text for URL, mail, address book and plain text results.
	// Each layout type, told apart by its position in the enum, sets up other views.
	@Override
	protected void doBasicInitialize() {
		// The ordinal selects the branch: 0 JAN, 1 QR, 2 NW7, 3 GS1, 4 BASIC. Reordering
		// LayoutType therefore changes which views each branch touches.
		int ordinal = layoutType.ordinal();
		if (ordinal == 0) {
			((BaseFragmentActivity) getActivity()).setActionBarMenuVisible(View.VISIBLE);
			((BaseFragmentActivity) getActivity()).getActionBarMenu().setOnClickListener(this);
			((BaseFragmentActivity) getActivity()).setActionBarFunctionButtonVisible(View.GONE);
			((BaseFragmentActivity) getActivity()).setActionBarIconClickable(true);
			if (icon != null) {
				// For an icon with its own ID, the server image is requested. A bitmap already in
				// the cache is shown at once. A later download is posted to the UI thread from the
				// callback, which returns null when the image was not updated.
				icon.applyDetailTime();
				if (icon.hasIconitId()) {
					ImageConnect connect = icon.getConnect();
					connect.iconitId = icon.iconitId;
					Bitmap bmp = ImageConnectCacheManagerV4.getInstance().addByIconImageRequest(connect, 0, iconImage, new IConnectImageResponseV4() {
						@Override
						public ConnectRetry onConnect(final ImageConnect image, int attachId, Object obj, ConnectRetry connectRetry) {
							if (image.isUpdated == false) {
								return null;
							}

							if (image != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										try {
											Bitmap img = image.img;
											if (img != null) {
												iconImage.setImageBitmap(img);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
								return connectRetry;
							}

							if (connectRetry == null) {
								return new ConnectRetry();
							}

							return connectRetry;
						}
					});
					if (null != bmp) {
						try {
							iconImage.setImageBitmap(bmp);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					if (icon.getSource().getType().equals("JAN")) {
					} else {
					}
				}
			}

			// The title is the detail caption for board and topics results and the decode-result
			// caption otherwise. icon.from becomes "Board", "Topics" or, in every other case,
			// "History".
			if (param.fromBoard || param.fromTopics) {
				setTitleCaption(MyApplication.getResourceString(R.string.detail));
			} else {
				setTitleCaption(MyApplication.getResourceString(R.string.decode_result_title));
			}
			if (param.fromBoard) {
				icon.from = "Board";
			} else if (param.fromTopics) {
				icon.from = "Topics";
			} else {
				if (param.fromHistory) {
					icon.from = "History";
				} else {
					icon.from = "History";
				}
			}
		} else if (ordinal == 1) {
			((BaseFragmentActivity) getActivity()).setActionBarMenuVisible(View.VISIBLE);
			((BaseFragmentActivity) getActivity()).getActionBarMenu().setOnClickListener(this);
			((BaseFragmentActivity) getActivity()).setActionBarFunctionButtonVisible(View.GONE);
			((BaseFragmentActivity) getActivity()).setActionBarIconClickable(true);
			// Without an ID, checkFindFirstUrl first offers a URL if the data contains one. The
			// type checks that follow can replace that choice, and the last one that matches sets
			// showType, the pickup icon and the button text.
			if (icon != null) {
				icon.applyDetailTime();

				// Without an icon ID the actions are set up from the decoded data.
				if (icon.hasIconitId() == false) {
					// Check if there is URL.
					checkFindFirstUrl(icon.getSource().getRawData());

					if ("JAN".equals(icon.getSource().getType())) {
						// Button setting.
						pickupCellIcon.setClickable(true);
						pickupCellIcon.setImageResource(R.mipmap.icon_barcode);
						pickupCellIcon.setOnClickListener(this);
						showType = 0;
						// A JAN code gets the shop action, and AutoLink is turned off so the
						// digits are not turned into links.
						actionBtn.setText(R.string.action_item);

						// Deactivate AutoLink.
						dataCellText.setAutoLinkMask(0);
					}

					if ("PlainUrl".equals(icon.getType())) {
						// Button settings
						pickupCellIcon.setClickable(true);
						pickupCellIcon.setImageResource(R.mipmap.icon_url);
						pickupCellIcon.setOnClickListener(this);
						showType = 1;
						actionBtn.setText(R.string.action_url);

						setTextForUrl();

						// Unless the result came from history or a plain icon, a URL with the
						// fixed prefix tested here opens in the browser at once, and one whose
						// host passes isZigenchatUrl opens with the parameter added by
						// addZigenchatParam. Both are posted so they run after setup, and their
						// failures are ignored.
						final String strSpUrl = icon.getSource().getRawData();
						if (strSpUrl != null) {
							if (param.fromHistory == false) {
								if (param.fromPlainIcon == false) {
									if (strSpUrl.startsWith("https://tripnscan.com/")) {
										handler.post(new Runnable() {
											@Override
											public void run() {
												try {
													Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strSpUrl));
													getActivity().startActivity(browserIntent);
												} catch (Exception e) {
												}
											}
										});
										// True if the URL's host is zigenchat.com or one of its subdomains.
									} else if (isZigenchatUrl(strSpUrl)) {
										handler.post(new Runnable() {
											@Override
											public void run() {
												try {
													String connectUrl = addZigenchatParam(strSpUrl);
													if (connectUrl != null) {
														Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(connectUrl));
														getActivity().startActivity(browserIntent);
													}
												} catch (Exception e) {
												}
											}
										});
									}
								}
							}
						}
					} else if ("PlainMail".equals(icon.getType())) {
						// Button settings
						pickupCellIcon.setClickable(true);
						pickupCellIcon.setImageResource(R.mipmap.icon_mail);
						pickupCellIcon.setOnClickListener(this);
						showType = 2;
						actionBtn.setText(R.string.action_mail);

						setTextForMail();
					} else if ("PlainAddress".equals(icon.getType())) {
						// Button settings
						pickupCellIcon.setClickable(true);
						pickupCellIcon.setImageResource(R.mipmap.icon_card);
						pickupCellIcon.setOnClickListener(this);
						showType = 3;
						actionBtn.setText(R.string.action_address);

						setTextForAddressBook();
					} else {
						// For any other type, the first URL found anywhere in the raw data turns
						// the icon into a PlainUrl with image type 4, which later makes
						// requestURLInfoIfNecessary fetch a title. With no URL, the data is shown
						// as text and showType is 5.
						String strUrl = LogicUtil.findFirstUrl(icon.getSource().getRawData());
						if (strUrl != null) {
							// Button settings
							pickupCellIcon.setClickable(true);
							pickupCellIcon.setImageResource(R.mipmap.icon_url);
							pickupCellIcon.setOnClickListener(this);
							showType = 1;
							actionBtn.setText(R.string.action_url);

							setTextForUrl();

							icon.setType("PlainUrl");
							icon.setImageType(4);
							icon.setURL(strUrl);
						} else {
							// Set the text to be displayed.
							dataCellText.setText(icon.getSource().getRawData());
							pickupCellText.setText(icon.getSource().getRawData());

							// Button settings
							pickupCellIcon.setClickable(true);
							pickupCellIcon.setImageResource(R.mipmap.icon_text);
							pickupCellIcon.setOnClickListener(this);
							showType = 5;
							actionBtn.setText(R.string.action_text);
						}
					}


					// A cached outside image is resized to image_size; when resizing produces a
					// new bitmap, that copy is kept in onceImage so it can be recycled later.
					// Otherwise a once image is downloaded. If isAbort is set by then, it is
					// recycled at once; if not, it is resized, the original is recycled when a
					// copy was made, and the result is shown on the UI thread.
					if (icon.hasIconURL()) {
						// This icon has an icon URL: show its image from the cache, if any.
						Bitmap img = ImageConnectCacheManagerV4.getInstance().getOutside(icon.getUUID());
						if (img != null) {
							Bitmap resized = DebugUtil.resizeBitmap(img, image_size, image_size);
							if (resized.equals(img) == false) {
								onceImage = resized;
								img = resized;
							}
							try {
								pickupCellIcon.setImageBitmap(img);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else if (icon.hasOnceImageURL() == true) {
						// This icon has a once image URL: download the image and show it.
						try {
							ImageConnectCacheManagerV4.getInstance().getOnceImageByOutsideImageRequest(icon.getOnceImageURL(), "", 0, null, new IConnectImageResponseV4() {
								@Override
								public ConnectRetry onConnect(ImageConnect image, int attachId, Object obj, ConnectRetry connectRetry) {
									if (image.img != null) {
										if (isAbort) {
											image.img.recycle();
										} else {
											onceImage = image.img;

											final Bitmap img = DebugUtil.resizeBitmap(onceImage, image_size, image_size);
											if (img.equals(onceImage) == false){
												if (onceImage != null) {
													onceImage.recycle();
												}
											}
											onceImage = img;
											handler.post(new Runnable() {
												@Override
												public void run() {
													try {
														pickupCellIcon.setImageBitmap(onceImage);
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											});
										}
									}
									return null;
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

			if (param.fromBoard || param.fromTopics) {
				setTitleCaption(MyApplication.getResourceString(R.string.detail));
			} else {
				setTitleCaption(MyApplication.getResourceString(R.string.decode_result_title));
			}
			if (param.fromBoard) {
				icon.from = "Board";
			} else if (param.fromTopics) {
				icon.from = "Topics";
			} else {
				if (param.fromHistory) {
					icon.from = "History";
				} else {
					icon.from = "History";
				}
			}
		} else if (ordinal == 2 || ordinal == 3) {
			((BaseFragmentActivity) getActivity()).setActionBarMenuVisible(View.VISIBLE);
			((BaseFragmentActivity) getActivity()).getActionBarMenu().setOnClickListener(this);
			((BaseFragmentActivity) getActivity()).setActionBarFunctionButtonVisible(View.GONE);
			((BaseFragmentActivity) getActivity()).setActionBarIconClickable(true);
			// Set image from image type.
			dataCellIcon.setImageResource(IconUtil.getDefaultIconFromImageType(icon.getImageType()));
		} else if (ordinal == 4) {
			((BaseFragmentActivity) getActivity()).setActionBarMenuVisible(View.VISIBLE);
			((BaseFragmentActivity) getActivity()).getActionBarMenu().setOnClickListener(this);
			((BaseFragmentActivity) getActivity()).setActionBarFunctionButtonVisible(View.GONE);
			((BaseFragmentActivity) getActivity()).setActionBarIconClickable(true);
			// BASIC branch. It shows the operation time, then either sets up actions from the raw
			// data (no ID) or downloads the server image (with an ID), and finally writes the icon
			// title into the caption.
			if (icon != null) {
				icon.applyDetailTime();
				// Show the operation time.
				if (icon.hasOpTime()) {
					iconDate.setText(TimeUtil.getDateFromGMT(
							icon.getOpTime())
					);
				}

				// Without an icon ID a default image is shown and the actions are set up
				// from the decoded data.
				if (icon.hasIconitId() == false) {
					iconImage.setImageResource(IconUtil.getDefaultIconFromImageType(icon.getImageType()));

					// Also routes caption and image taps to clickActionFindFirstUrl. The type
					// branches below point them at their own button instead.
					checkFindFirstUrl(icon.getSource().getRawData());

					if ("JAN".equals(icon.getSource().getType())) {
						shopBtn.setClickable(true);
						shopBtn.setImageResource(R.drawable.action_shop_btn);
						shopBtn.setOnClickListener(this);

						// Deactivate AutoLink.
						text.setAutoLinkMask(0);

						// After these two calls, taps on the image and the caption act as taps on
						// the given button.
						setOnClickIconImage(R.id.shop_btn);
						setOnClickIconInfoCaption(R.id.shop_btn);
					}

					if ("PlainUrl".equals(icon.getType())) {
						webviewBtn.setClickable(true);
						webviewBtn.setImageResource(R.drawable.action_webview_btn);
						webviewBtn.setOnClickListener(this);

						setTextForUrl();

						setOnClickIconImage(R.id.webview_btn);
						setOnClickIconInfoCaption(R.id.webview_btn);

						final String strSpUrl = icon.getSource().getRawData();
						if (strSpUrl != null) {
							if (param.fromHistory == false) {
								if (param.fromPlainIcon == false) {
									if (strSpUrl.startsWith("https://tripnscan.com/")) {
										handler.post(new Runnable() {
											@Override
											public void run() {
												try {
													Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strSpUrl));
													getActivity().startActivity(browserIntent);
												} catch (Exception e) {
												}
											}
										});
										// True if the URL's host is zigenchat.com or one of its subdomains.
									} else if (isZigenchatUrl(strSpUrl)) {
										handler.post(new Runnable() {
											@Override
											public void run() {
												try {
													String connectUrl = addZigenchatParam(strSpUrl);
													if (connectUrl != null) {
														Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(connectUrl));
														getActivity().startActivity(browserIntent);
													}
												} catch (Exception e) {
												}
											}
										});
									}
								}
							}
						}
					} else if ("PlainMail".equals(icon.getType())) {
						mailBtn.setClickable(true);
						mailBtn.setImageResource(R.drawable.action_mail_btn);
						mailBtn.setOnClickListener(this);

						setTextForMail();

						setOnClickIconImage(R.id.mail_btn);
						setOnClickIconInfoCaption(R.id.mail_btn);
					} else if ("PlainAddress".equals(icon.getType())) {
						addrbookBtn.setClickable(true);
						addrbookBtn.setImageResource(R.drawable.action_addrbook_btn);
						addrbookBtn.setOnClickListener(this);

						setTextForAddressBook();

						setOnClickIconImage(R.id.addrbook_btn);
						setOnClickIconInfoCaption(R.id.addrbook_btn);
					} else {
						// Stricter than the QR branch: a URL is taken only when the raw data is a
						// single line with no space, so a sentence that contains a URL stays plain
						// text here.
						String strUrl = null;
						String[] lines = icon.getSource().getRawData().split("\n");
						if (lines.length == 1) {
							String[] words = icon.getSource().getRawData().split(" ");
							if (words.length == 1) {
								strUrl = LogicUtil.findFirstUrl(words[0]);
							}
						}
						if (strUrl != null) {
							webviewBtn.setClickable(true);
							webviewBtn.setImageResource(R.drawable.action_webview_btn);
							webviewBtn.setOnClickListener(this);

							setTextForUrl();

							// Image type 4 makes requestURLInfoIfNecessary fetch a page title for
							// this icon later.
							icon.setType("PlainUrl");
							icon.setImageType(4);
							icon.setURL(strUrl);
							iconImage.setImageResource(IconUtil.getDefaultIconFromImageType(icon.getImageType()));

							setOnClickIconImage(R.id.webview_btn);
							setOnClickIconInfoCaption(R.id.webview_btn);
						} else {
							// Set the text to be displayed.
							text.setText(icon.getSource().getRawData());

							// The pickup header is hidden for plain text, except for JAN codes.
							if ("JAN".equals(icon.getSource().getType()) == false) {
								textView_pickup.setVisibility(View.GONE);
							}
						}
					}


					if (icon.hasIconURL()) {
						// This icon has an icon URL: show its image from the cache, if any.
						Bitmap img = ImageConnectCacheManagerV4.getInstance().getOutside(icon.getUUID());
						if (img != null) {
							Bitmap resized = DebugUtil.resizeBitmap(img, image_size, image_size);
							if (resized.equals(img) == false) {
								onceImage = resized;
								img = resized;
							}
							try {
								if (null != webviewBtn) webviewBtn.setImageBitmap(img);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else if (icon.hasOnceImageURL() == true) {
						// This icon has a once image URL: download the image and show it.
						try {
							ImageConnectCacheManagerV4.getInstance().getOnceImageByOutsideImageRequest(icon.getOnceImageURL(), "", 0, null, new IConnectImageResponseV4() {
								@Override
								public ConnectRetry onConnect(ImageConnect image, int attachId, Object obj, ConnectRetry connectRetry) {
									if (image.img != null) {
										if (isAbort) {
											image.img.recycle();
										} else {
											onceImage = image.img;
											final Bitmap img = DebugUtil.resizeBitmap(onceImage, image_size, image_size);
											if (img.equals(onceImage) == false){
												if (onceImage != null) {
													onceImage.recycle();
												}
											}
											onceImage = img;
											handler.post(new Runnable() {
												@Override
												public void run() {
													if (null != webviewBtn) {
														try {
															webviewBtn.setImageBitmap(onceImage);
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												}
											});
										}
									}
									return null;
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					// This icon has its ID which means it can retrieve Icon using it.

					// Download the icon image from the icon server.
					ImageConnect connect = icon.getConnect();
					// With an ID, the image comes from the icon server through the same
					// cache-then-callback flow as the JAN branch.
					connect.iconitId = icon.iconitId;
					Bitmap img = ImageConnectCacheManagerV4.getInstance().addByIconImageRequest(connect, 0, iconImage, new IConnectImageResponseV4() {
						@Override
						public ConnectRetry onConnect(final ImageConnect image, int attachId, Object obj, ConnectRetry connectRetry) {
							if (image.isUpdated == false) {
								return null;
							}

							if (image != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										try {
											iconImage.setImageBitmap(image.img);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
								return connectRetry;
							}

							if (connectRetry == null) {
								return new ConnectRetry();
							}
							return connectRetry;
						}
					});
					if (img != null) {
						try {
							iconImage.setImageBitmap(img);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				iconInfoCaption.setText(icon.getIconTitleForIconDetailDecodeResult());
			}

			if (param.fromBoard || param.fromTopics) {
				setTitleCaption(MyApplication.getResourceString(R.string.detail));
			} else {
				setTitleCaption(MyApplication.getResourceString(R.string.decode_result_title));
			}
			if (param.fromBoard) {
				icon.from = "Board";
			} else if (param.fromTopics) {
				icon.from = "Topics";
			} else {
				if (param.fromHistory) {
					icon.from = "History";
				} else {
					icon.from = "History";
				}
			}
		}
	}

	/**
	 * Compares the lowercased host with a fixed name and accepts an exact match or any subdomain.
	 * A URL without a host returns false, and a host that merely ends in the name without the dot
	 * before it is rejected.
	 */
	private static boolean isZigenchatUrl(String url) {
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		host = host.toLowerCase(Locale.ROOT);
		return host.equals("zigenchat.com") || host.endsWith(".zigenchat.com");
	}

	/**
	 * リンクボタンの表示・非表示とクリックイベントを設定する
	 */
	private void doLinkInitialize() {
		// Each of the three link buttons, when the layout has it, shows only when the host
		// activity is MainActivity, the language is Japanese and its own setting is on. A tap
		// calls actionLink with a home view id.
		FragmentActivity activity = getActivity();
		otokuinfoBtn = (ViewGroup) baseLayout.findViewById(R.id.otokuinfoBtn);
		playtimeBtn = (ViewGroup) baseLayout.findViewById(R.id.playtimeBtn);
		gmoresearchBtn = (ViewGroup) baseLayout.findViewById(R.id.gmoresearchBtn);

		if (otokuinfoBtn != null) {
			if (activity instanceof MainActivity && LogicUtil.isJapaneseLang()
					&& SettingsV4.getInstance().getOtokuInfoShow()) {
				otokuinfoBtn.setVisibility(View.VISIBLE);
				otokuinfoBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						actionLink("home_otokuinfo");
					}
				});
			} else {
				otokuinfoBtn.setVisibility(View.GONE);
			}
		}

		if (playtimeBtn != null) {
			if (activity instanceof MainActivity && LogicUtil.isJapaneseLang()
					&& SettingsV4.getInstance().getPlayTimeShow()) {
				playtimeBtn.setVisibility(View.VISIBLE);
				playtimeBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						actionLink("home_playtime");
					}
				});
			} else {
				playtimeBtn.setVisibility(View.GONE);
			}
		}

		if (gmoresearchBtn != null) {
			if (activity instanceof MainActivity && LogicUtil.isJapaneseLang()
					&& SettingsV4.getInstance().getGMOResearchShow()) {
				gmoresearchBtn.setVisibility(View.VISIBLE);
				gmoresearchBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						actionLink("home_gmoresearch");
					}
				});
			} else {
				gmoresearchBtn.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 指定されたリンク先のタブへ遷移する
	 */
	private void actionLink(String viewId) {
		// Does nothing outside MainActivity. Two ids switch to their own tabs; any other id opens
		// the home tab with the id in a "viewid" bundle. All three callers in this class pass home
		// ids, so they take the last path.
		FragmentActivity activity = getActivity();
		if (activity instanceof MainActivity) {
			if ("home_coderally".equals(viewId)) {
				((MainActivity) activity).updateFragment(R.id.tab_stamprally, true);
				return;
			}
			if ("home_pointmission".equals(viewId)) {
				((MainActivity) activity).updateFragment(R.id.tab_pointmission, true);
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putString("viewid", viewId);
			((MainActivity) activity).updateFragment(R.id.tab_home, true, bundle);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for the stamp-rally callback, which checks it against MainActivity.
		mActivity = activity;
	}

	/**
	 * 取り込んだQRコード内のテキストからHTTP(S)形式のURLが含まれているかの確認を行い、確認結果に応じてViewの参照・イベントを貼り付ける。
	 */
	private void checkFindFirstUrl(String addr) {
		// Does nothing when LogicUtil.findFirstUrl finds no URL. R.id.icon taps end up in
		// clickActionFindFirstUrl through onClick.
		String matchAddr = LogicUtil.findFirstUrl(addr);
		if (matchAddr != null) {
			if (layoutType == LayoutType.QR) {
				pickupCellIcon.setClickable(true);
				pickupCellIcon.setImageResource(R.mipmap.icon_url);
				pickupCellIcon.setOnClickListener(this);
				showType = 1;
				actionBtn.setText(R.string.action_url);
			} else {
				webviewBtn.setClickable(true);
				webviewBtn.setImageResource(R.drawable.action_webview_btn);
				webviewBtn.setOnClickListener(this);
				// 「iconInfoCaption」と「iconImage」の押下もアイコン押下として扱う
				setOnClickIconInfoCaption(R.id.icon);
				setOnClickIconImage(R.id.icon);
			}
		}
	}

	/**
	 * 「iconInfoCaption」押下時に、指定したIDのViewとしてonClickを呼び出す。
	 *
	 * @param v 押下時に設定するViewのID
	 */
	private void setOnClickIconInfoCaption(final int v) {
		// The tapped view's id is overwritten with the target before onClick runs, so the switch
		// in onClick sees the target id. The view keeps that id afterwards.
		iconInfoCaption.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v2) {
				v2.setId(v);
				IconDetailNewDecodeResultFragment.this.onClick(v2);
			}
		});
	}

	/**
	 * 「iconImage」押下時に、指定したIDのViewとしてonClickを呼び出す。
	 *
	 * @param v 押下時に設定するViewのID
	 */
	private void setOnClickIconImage(final int v) {
		// Same id substitution as setOnClickIconInfoCaption, applied to the icon image.
		iconImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v2) {
				v2.setId(v);
				IconDetailNewDecodeResultFragment.this.onClick(v2);
			}
		});
	}

	@Override
	public void onActivityResultImpl(int requestCode, int resultCode,
	                                    Intent data) {

		// Only REQUEST_WEBVIEW with RESULT_OK is handled; every other code does nothing.
		switch (requestCode) {
			case CommonType.REQUEST_WEBVIEW:

				if (resultCode != Activity.RESULT_OK) {
					return;
				}

				// ajustment for webview popup
				boolean isInterstitialAdShown;
				// When the extra "interstatialAd" is true, isInterstitialAdShown becomes false and
				// the method ends here. A missing intent is treated as no ad.
				if (data != null) {
					isInterstitialAdShown = !data.getBooleanExtra("interstatialAd", false);
				} else {
					isInterstitialAdShown = true;
				}

				// インタースティシャル広告が表示された場合は処理しない
				if (!isInterstitialAdShown) {
					return;
				}

				// webviewからもどってきた場合、reviewダイアログのチェックをする
				try {
					// Review prompt counter; a negative maxCount turns it off. With maxCount 3,
					// the count goes 0→1→2, and at count 2 the prompt shows if ReviewUtil allows
					// it, after which the count resets to 0. If ReviewUtil does not allow it, the
					// count keeps rising and is checked again next time. The counter is saved
					// either way.
					int maxCount = SettingsV4.getInstance().getConfig_reviewpopup_maxcount();
					if (maxCount >= 0) {
						int count = SettingsV4.getInstance().getWebViewReviewpopupCount();
						if (count >= maxCount - 1 && ReviewUtil.checkShowReviewDialog()) {
							SettingsV4.getInstance().setWebViewReviewpopupCount(0);
							ReviewUtil.showOriginalReviewDialog(getActivity());
						} else {
							SettingsV4.getInstance().setWebViewReviewpopupCount(count+1);
						}
						SettingsV4.getInstance().save();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}

	/**
	 * アドレス帳追加ボタン
	 */
	public void clickActionAddrbook() {
		//アドレス帳へ追加
		AddressBookData addrBookData = AddressBookData.createAddressBookData(icon.getSource().getRawData());

		// Opens the contacts insert-or-edit screen filled from AddressBookData. It passes the
		// name, the reading, up to three phone numbers and three mail addresses mapped to the
		// primary, secondary and tertiary extras (further ones are ignored), the postal address
		// and the notes. If no activity can handle the intent, a toast is shown.
		Intent Editintent = new Intent(Intent.ACTION_INSERT_OR_EDIT, Uri.parse("content://contacts/people/1"));
		Editintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// 名前
		Editintent.putExtra("name", addrBookData.name);
		// フリガナ
		Editintent.putExtra("phonetic_name", addrBookData.sound);
		// 電話番号
		for (int j = 0; j < addrBookData.tel.size(); j++) {
			switch (j) {
				case 0:
					Editintent.putExtra("phone", addrBookData.tel.get(j));
					break;
				case 1:
					Editintent.putExtra("secondary_phone", addrBookData.tel.get(j));
					break;
				case 2:
					Editintent.putExtra("tertiary_phone", addrBookData.tel.get(j));
					break;
			}
		}

		// メールアドレス
		for (int j = 0; j < addrBookData.mail.size(); j++) {
			switch (j) {
				case 0:
					Editintent.putExtra("email", addrBookData.mail.get(j));
					break;
				case 1:
					Editintent.putExtra("secondary_email", addrBookData.mail.get(j));
					break;
				case 2:
					Editintent.putExtra("tertiary_email", addrBookData.mail.get(j));
					break;
			}

		}
		// 住所
		Editintent.putExtra("postal", addrBookData.addr);
		// 補足事項
		Editintent.putExtra("notes", addrBookData.note);

		try {

			startActivity(Editintent);

		} catch (Exception e) {

			Toast.makeText(getActivity().getApplicationContext(), R.string.activity_not_found_error, Toast.LENGTH_SHORT).show();
		}
	}

	private String getAddressAddrBook() {
		// Parses the raw data again with AddressBookData and returns only the name, which the row
		// labels use.
		AddressBookData addrBookData = AddressBookData.createAddressBookData(icon.getSource().getRawData());
		return addrBookData.name;
	}

	/**
	 * With contact data, the non-empty addresses are collected: more than one gives a MailSelect
	 * action, one gives Mail with that address, and none gives Mail with an empty address. Without
	 * contact data, the address, subject and body come from lp, so setTextForMail must have run.
	 */
	private void clickActionMail() {
		//初期処理
		if (addrBookItem != null) {
			Action action = new Action();
			Params params = new Params();

			//アドレス帳のメールアドレス取得
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < addrBookItem.mail.length; i++) {
				if (addrBookItem.mail[i] != null && addrBookItem.mail[i].length() > 0) {
					list.add(addrBookItem.mail[i]);
				}
			}

			//メールアドレスが無い場合はダミーを入れておく
			if (list.size() == 0) {
				list.add(new String(""));
			}

			if (list.size() > 1) {
				action.setType("MailSelect");
				params.setEmail(list.toArray(new String[list.size()]));
			} else {
				action.setType("Mail");
				params.setAddress(list.get(0));
			}

			action.setParams(params);
			//変換結果のアクションを実行
			LogicUtil.takeAction((BaseFragmentActivity) getActivity(), action, null);
		} else {
			//初期処理
			Action action = new Action();
			Params params = new Params();

			action.setType("Mail");

			//宛先
			String address = lp.getConcatMailToAddress();
			if (address != null && address.length() > 0) {
				params.setAddress(address);
			}

			//件名
			String subject = lp.getSubject();
			if (subject != null && subject.length() > 0) {
				params.setSubject(subject);
			}

			//本文
			String body = lp.getBody();
			if (body != null && body.length() > 0) {
				params.setBody(body);
			}

			action.setParams(params);
			//変換結果のアクションを実行
			LogicUtil.takeAction((BaseFragmentActivity) getActivity(), action, null);
		}

	}

	/**
	 * Returns the first contact address, an empty string when there is none, or lp's concatenated
	 * recipient address when there is no contact data.
	 */
	public String getActionMail() {
		if (addrBookItem != null) {
			Action action = new Action();
			Params params = new Params();

			//アドレス帳のメールアドレス取得
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < addrBookItem.mail.length; i++) {
				if (addrBookItem.mail[i] != null && addrBookItem.mail[i].length() > 0) {
					list.add(addrBookItem.mail[i]);
				}
			}

			//メールアドレスが無い場合はダミーを入れておく
			if (list.size() == 0) {
				list.add(new String(""));
			}

			if (list.size() > 1) {
				action.setType("MailSelect");
				params.setEmail(list.toArray(new String[list.size()]));
			} else {
				action.setType("Mail");
				params.setAddress(list.get(0));
			}

			action.setParams(params);
			return list.get(0);
		} else {
			return lp.getConcatMailToAddress();
		}
	}

	private void clickActionJumpPage() {
		// The dialog shows the pickup text when it is non-empty, otherwise the icon URL. OK
		// continues to clickActionWebview.
		String siteText = null;
		if (icon != null) {
			siteText = icon.getIconURL();
		}

		if (pickupCellText != null) {
			CharSequence chars = pickupCellText.getText();
			if ((chars != null) && (0 < chars.length())) {
				siteText = chars.toString();
			}
		}

		JumpPageDialogFragment dialogFragment = new JumpPageDialogFragment();
		dialogFragment.setSiteText(siteText);
		dialogFragment.setListener(new JumpPageDialogFragment.OnClickListener() {
			@Override
			public void onOkClick() {
				clickActionWebview();
			}
		});
		DialogUtil.showDialogFragment((jp.teldera.app_barcodereader.activity.FragmentActivity) getActivity(), dialogFragment);
	}

	private void clickActionWebview() {

		// icon.getURL decides the two early exits. A store-page URL is reopened with the market
		// scheme using everything after the first "id=", so any extra query parameters come along.
		// A .pdf or market URL goes straight to an external viewer. Any other address opens
		// through a URL action whose data is taken again from the raw data, or from the contact's
		// URL for PlainAddress.
		String rawData = icon.getURL();

		//PlayストアのURLの場合
		if (rawData.startsWith("https://play.google.com/store/apps/details?id=")) {
			// Playストアアプリで開く
			String appURL = "market://details?id=" + rawData.split("id=")[1];

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(appURL));
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(getActivity().getApplicationContext(), R.string.activity_not_found_error, Toast.LENGTH_SHORT).show();
			}
			return;
		}

		//PDFまたはmarket://の場合は外部アプリで開く
		if(rawData.endsWith(".pdf") || rawData.startsWith("market://")) {
			Uri uri = Uri.parse(rawData);
			Intent intent = new Intent(Intent.ACTION_VIEW,uri);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(getActivity().getApplicationContext(), R.string.activity_not_found_error, Toast.LENGTH_SHORT).show();
			}
			return;
		}
		Action action = new Action();
		Params params = new Params();

		action.setType("URL");

		if (icon.getType().equals("PlainMail")) {

			params.setData(LogicUtil.findFirstUrl(icon.getSource().getRawData()));
		} else if (icon.getType().equals("PlainText")) {

			params.setData(LogicUtil.findFirstUrl(icon.getSource().getRawData()));
		} else if (icon.getType().equals("PlainAddress")) {

			params.setData(addrBookItem.url);
		} else {
			params.setData(LogicUtil.findFirstUrl(icon.getSource().getRawData()));
		}

		params.setFrom("Result");

		action.setParams(params);

		//閲覧回数をログに記録する
		if (SettingsV4.getInstance().getBrowserSettings() == 0) {
			LogManager.getInstance().addLogByViewCounts("Web_View", "", true);
		}

		//変換結果のアクションを実行
		LogicUtil.takeAction((BaseFragmentActivity) getActivity(), action, null);

	}

	/**
	 * Makes the same address choice as clickActionWebview without opening anything. It returns
	 * null when no URL is found, and the label code treats that like an empty value.
	 */
	private String getActionWebView() {
		Action action = new Action();
		Params params = new Params();

		action.setType("URL");

		if (icon.getType().equals("PlainMail")) {

			params.setData(LogicUtil.findFirstUrl(icon.getSource().getRawData()));
		} else if (icon.getType().equals("PlainText")) {

			params.setData(LogicUtil.findFirstUrl(icon.getSource().getRawData()));
		} else if (icon.getType().equals("PlainAddress")) {

			params.setData(addrBookItem.url);
		} else {
			params.setData(LogicUtil.findFirstUrl(icon.getSource().getRawData()));
		}
		return params.getData();
	}

	/**
	 * 電話ボタン
	 */
	public void clickActionTel() {
		// Needs addrBookItem, which exists because only the contact parser enables the phone
		// actions. Several numbers give TelSelect; one number, or none, gives Tel with that number
		// or an empty string.
		Action action = new Action();
		Params params = new Params();

		//アドレス帳の電話番号取得
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < addrBookItem.tel.length; i++) {
			if (addrBookItem.tel[i] != null && addrBookItem.tel[i].length() > 0) {
				list.add(addrBookItem.tel[i]);
			}
		}

		//電話番号が無い場合はダミーを入れておく
		if (list.size() == 0) {
			list.add(new String(""));
		}

		if (list.size() > 1) {
			action.setType("TelSelect");
			params.setTel(list.toArray(new String[list.size()]));
		} else {
			action.setType("Tel");
			params.setData(list.get(0));
		}

		action.setParams(params);
		//変換結果のアクションを実行
		LogicUtil.takeAction((BaseFragmentActivity) getActivity(), action, null);

	}

	/**
	 * Returns the first non-empty contact number, or an empty string when there is none.
	 */
	private String getActionTel() {

		//アドレス帳の電話番号取得
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < addrBookItem.tel.length; i++) {
			if (addrBookItem.tel[i] != null && addrBookItem.tel[i].length() > 0) {
				list.add(addrBookItem.tel[i]);
			}
		}

		//電話番号が無い場合はダミーを入れておく
		if (list.size() == 0) {
			list.add(new String(""));
		}
		return list.get(0);
	}

	/**
	 * ショップボタン
	 */
	private void clickActionShop() {
		// Passes the raw code as a Shop action.
		Action action = new Action();
		Params params = new Params();

		action.setType("Shop");

		//構築結果をセット
		params.setData(icon.getSource().getRawData());

		action.setParams(params);
		//変換結果のアクションを実行
		LogicUtil.takeAction((BaseFragmentActivity) getActivity(), action, null);
	}

	/**
	 * 「Function」アクションを実行する
	 */
	private void clickActionFunction() {
		// The menu action receives the contact text, the bookmark text or the raw data, in that
		// order of preference, together with the source data, source type and icon type.
		Action action = new Action();
		Params params = new Params();

		action.setType("Function");

		//構築結果をセット
		//アドレス帳の場合全ての項目を渡す
		if (addrBookItem != null) {
			params.setData(addrAllItemString.toString());
		}
		//ブックマーク帳の場合全ての項目を渡す
		else if (bookMarkItem != null) {
			params.setData(bookMarkAllItem.toString());
		}
		//アクション自動起動の項目のみ渡す
		else {
			params.setData(icon.getSource().getRawData());
		}

		params.setSourceRawdata(this.icon.getSource().getRawData());
		params.setSourceType(this.icon.getSource().getType());

		params.setIconType(this.icon.getType());

		action.setParams(params);
		//変換結果のアクションを実行
		LogicUtil.takeAction((BaseFragmentActivity) getActivity(), action, null);
	}

	private void clickActionFindFirstUrl() {
		// Opens the first URL found in the raw data; when there is none, null is passed on as the
		// data.
		Action action = new Action();
		Params params = new Params();

		action.setType("URL");

		params.setData(LogicUtil.findFirstUrl(icon.getSource().getRawData()));

		action.setParams(params);

		//変換結果のアクションを実行
		LogicUtil.takeAction((BaseFragmentActivity) getActivity(), action, null);
	}

	private void clickActionDisplayQR() {
		// Records the raw data in the QR history with the current GMT time, ignores save failures,
		// and opens QRDisplayFragment with the raw data as both caption and text.
		QRDisplayFragment frag = new QRDisplayFragment();
		Bundle bundle = new Bundle();
		String rawData = icon.getSource().getRawData();
		bundle.putString("caption", rawData);
		bundle.putString("freetext", rawData);

		//QR生成履歴に追加
		QRHistoryManager.getInstance().addData(new QRHistoryData(3, TimeUtil.getGMT(), rawData, rawData));
		try {
			QRHistoryManager.getInstance().save();
		} catch (Exception e) {
		}

		//QR表示画面へ遷移
		replaceFragment(frag, "test", true, bundle);
	}

	/**
	 * カロリーチェックリンク押下時処理
	 */
	private void clickActionCaloriecheck() {
		// Builds the lookup address with the user ID hashed by SHA1Util and with the code and
		// goods name URL-encoded as UTF-8; missing values become empty strings. On any exception
		// it opens the same address with all three parameters empty.
		try {
			String iconitId = User.getInstance().getIconitId();
			String rawData = "";
			String goodsName = "";
			if (icon != null) {
				rawData = icon.getSource().getRawData();
			}
			if (goods != null) {
				goodsName = goods.goods_name;
			}
			if (iconitId == null || iconitId.length() == 0) {
				iconitId = "";
			} else {
				iconitId = SHA1Util.encrypt(iconitId);
			}
			if (rawData == null || rawData.length() == 0) {
				rawData = "";
			}
			if (goodsName == null || goodsName.length() == 0) {
				goodsName = "";
			}

			String url = String.format("https://calorie.example/diet/redirect.php?iconit_id=%1$s&code=%2$s&goods_name=%3$s"
					, iconitId
					, URLEncoder.encode(rawData, "UTF-8")
					, URLEncoder.encode(goodsName, "UTF-8")
			);
			//閲覧回数をログに記録する
			LogManager.getInstance().addLogByViewCounts("Search_Product_Calorie", "", true);

			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} catch (Exception ex) {
			ex.printStackTrace();
			String url = String.format("https://calorie.example/diet/redirect.php?iconit_id=%1$s&code=%2$s&goods_name=%3$s"
					, ""
					, ""
					, ""
			);
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	private void clickActionMonotalk() {

		// Fills ConnectConfig.URL_MONOTALK with the URL-encoded raw code and opens it in
		// WebViewActivity. Errors are only logged.
		String rawData;

		try {
			if (icon != null) {
				rawData = icon.getSource().getRawData();
			} else {
				rawData = "";
			}
			if (rawData == null || rawData.length() == 0) {
				rawData = "";
			}
			String url = String.format(ConnectConfig.URL_MONOTALK
					, URLEncoder.encode(rawData, "UTF-8")
			);
			//閲覧回数をログに記録する
			LogManager.getInstance().addLogByViewCounts("Search_Product_Monotalk", "", true);
			showWebViewActivity(url);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//共通系
	/**
	 * コピーボタン
	 */
	private void clickActionCopy() {
		// Copies the contact text, the bookmark text or the raw data as plain text. The toast
		// appears only on API levels below S_V2.
		ClipboardManager mgr = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		String rawData = "";
		//アドレス帳の場合全ての項目を渡す
		if (addrBookItem != null) {
			rawData = addrAllItemString.toString();
		}
		//ブックマークの場合全ての項目を渡す
		else if (bookMarkItem != null) {
			rawData = bookMarkAllItem.toString();
		}
		//アクション自動起動の項目のみ渡す
		else {
			rawData = icon.getSource().getRawData();
		}
		ClipData.Item item = new ClipData.Item(rawData);
		String[] mimeType = new String[1];
		mimeType[0] = ClipDescription.MIMETYPE_TEXT_PLAIN;
		ClipData cd = new ClipData(new ClipDescription("text_data", mimeType), item);
		mgr.setPrimaryClip(cd);

//		クリップボードにコピーしましたのtoastを表示させないようにする。
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S_V2) {
			Toast.makeText(getActivity().getApplicationContext(), R.string.success_copy, Toast.LENGTH_SHORT).show(); //コピーに成功しました
		}
	}


	/**
	 * シェアボタン
	 */
	private void clickActionShare() {
		// Shares the same choice of text as the copy button through a system chooser with no
		// title. A toast reports when nothing can handle it.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		String rawData = "";

		//アドレス帳の場合全ての項目を渡す
		if (addrBookItem != null) {
			rawData = addrAllItemString.toString();
		}
		//ブックマークの場合全ての項目を渡す
		else if (bookMarkItem != null) {
			rawData = bookMarkAllItem.toString();
		}
		//アクション自動起動の項目のみ渡す
		else {
			rawData = icon.getSource().getRawData();
		}
		intent.putExtra(Intent.EXTRA_TEXT, rawData);

		try {
			startActivity(Intent.createChooser(intent, null));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getActivity().getApplicationContext(),
					MyApplication.getResourceString(R.string.activity_not_found_error),
					Toast.LENGTH_SHORT).show();
		}
	}

    /**
     * Runs the action behind showType: 3 adds a contact, 2 writes a mail, 1 opens the URL (through
     * the confirm dialog unless that dialog is turned off), 4 places a call, 0 opens the shop
     * action and 5 shows the text. The permission checks return false after asking, so without
     * permission the first tap only shows the request.
     */
    private void clickActionControl(){
        if(showType == 3) {
            // パーミッション許可ダイアログ
            if(showPermissionDialogPhonebook()){
                clickActionAddrbook();
            }
        }
        else if(showType == 2){
            clickActionMail();
        }
        else if(showType == 1) {
            if(SettingsV4.getInstance().getJumpNotShowFlag()){
                // ジャンプ先ページ確認ダイアログ表示をOFFの場合は確認ダイアログを省略
                clickActionWebview();
            }
            else{
                clickActionJumpPage();
            }
        }
        else if(showType == 4){
            // パーミッション許可ダイアログ
            if(showPermissionDialogTel()){
                clickActionTel();
            }
        }
        else if(showType == 0){
            clickActionShop();
        }
        else if(showType == 5){
            // テキストそのまま表示
            try {
                Thread t = new Thread(){
                    public void run() {
                        Looper.prepare();
                        BaseAction action = new BaseAction();
                        Params params = new Params();
                        params.setData(dataCellText.getText().toString());
                        action.setParams(params);
                        Intent intent = new Intent(getActivity(), TextActivity.class);
                        intent.putExtra("action",action);
                        intent.putExtra("mode","2");
                        getActivity().startActivity(intent);
                    }
                };
                t.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The first three digits identify coupon codes: 981–983 and 990–999 show the coupon caption
     * and skip the lookup. For example, a code starting with 991 is a coupon, while one starting
     * with 490 is looked up. A code shorter than three characters, or with a non-digit prefix,
     * leaves 0 and is looked up.
     */
    private void setupItemInfo(){
        String janCode = icon.getSource().getRawData();
        int contryCode = 0;
        try {
            contryCode = Integer.parseInt(janCode.substring(0,3));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
        if((981 <= contryCode && contryCode <= 983)||(990 <= contryCode && contryCode <= 999)){
            // クーポン用JANコードの場合、シンプルタイプ
            item_caption.setText(R.string.jan_item_coupon);
        }
        else {
            // In Japanese, the review button, the rating row, the arrow and the tap on the
            // transfer area become active.
            if (LogicUtil.isJapaneseLang()) {

                if (comment_to_get_point_btn != null) {
                    comment_to_get_point_btn.setVisibility(View.VISIBLE);
                }

                ratingbarCell.setVisibility(View.VISIBLE);
                monotalkArrowImage.setVisibility(View.VISIBLE);
                monotalkTransferArea.setOnClickListener(this);
            }
            getItemMonotalk(janCode);

            rawJanCode = janCode;
        }
    }

    /**
     * A null response is handled like an error. A named product sets the caption and the stars: a
     * score of 100 or more gives 5, 80–99 gives 4, 50–79 gives 3, 21–49 gives 2, 1–20 gives 1 and
     * 0 gives 0. For example, score 85 with 12 reviews shows 4 stars and "4.0(12)". A negative or
     * unreadable score shows 0 stars and "-".
     */
    private void getItemMonotalk(String janCode) {
        GetGoodsTask connect = new GetGoodsTask(handler, new GetGoodsTask.Listener() {

            @Override
            public void onPostExecute(final MonotalkGoodsResponse response) {
                if(response == null){
                    // APIエラー
                    onError();
                }
                else {
                    goods = response;
                    if(goods.goods_name!=null && !"".equals(goods.goods_name)){
                        // 商品名設定
                        item_caption.setText(goods.goods_name);
                        int rates = -1;
                        try {
                            int score = Integer.parseInt(goods.score);
                            if (100<=score) {
                                rates = 5;
                            }else if(80<=score){
                                rates = 4;
                            }else if(50<=score){
                                rates = 3;
                            }else if(21<=score){
                                rates = 2;
                            }else if(1<=score){
                                rates = 1;
                            }else if(0<=score){
                                rates = 0;
                            }else{
                                rates = -1;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            rates = -1;
                        }
                        int reviews = 0;
                        try {
                            reviews = Integer.parseInt(goods.reviews);
                        } catch (Exception e) {
                            e.printStackTrace();
                            reviews = 0;
                        }

                        if(0<=rates) {
                            showRatingBar.setRating(rates);
                            showRatingScores.setText(String.format(Locale.getDefault(), "%d.0(%d)", rates, reviews));
                        }
                        else{
                            showRatingBar.setRating(0);
                            showRatingScores.setText("-");
                        }
                    }
                    else{
                        // アイテムのデータが存在しない
                        item_caption.setText(R.string.jump_jan_item);
                        // A blank product name gets the same treatment as an error: the not-found
                        // caption, a hidden rating row and a disabled review button.
                        ratingbarCell.setVisibility(View.GONE);

                        if(comment_to_get_point_btn !=null){
                            comment_to_get_point_btn.setEnabled(false);
                        }

                    }
                    // The allergen alert shows when the goods flag is "1" and the allergen setting
                    // is on. The error path leaves the alert unchanged.
                    if(allergenAlertText!=null) {
                        if ("1".equals(goods.allergen) && SettingsV4.getInstance().getAllergenCheckShow()) {
                            allergenAlertText.setVisibility(View.VISIBLE);
                        } else {
                            allergenAlertText.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onError() {
                // アイテムのデータが存在しない
                item_caption.setText(R.string.jump_jan_item);
                ratingbarCell.setVisibility(View.GONE);
                if(comment_to_get_point_btn!=null){
                    comment_to_get_point_btn.setEnabled(false);
                }
            }
        });
        connect.execute(janCode);
    }

    /**
     * Uses the last 14 characters of the raw data, so a 16-character GS1 value loses its first
     * two; a value shorter than 14 does nothing. Items 1 and 2 choose the general and the
     * professional variant of one search page, item 3 opens another page, and any other item does
     * nothing. The choice is logged before the browser opens.
     */
    private void clickActionGs1Tenbun(int item) {
        String code;
        code = icon.getSource().getRawData();
        if (code == null ||code.length() < 14) {
            return;
        }
        code = code.substring(code.length() - 14);

        String url;
        String pmdaType;
        switch (item) {
            case 1:
                url = String.format("https://www.pmda.go.jp/PmdaSearch/rdSearch/01/%s?user=2", code);
                pmdaType = "general";
                break;
            case 2:
                url = String.format("https://www.pmda.go.jp/PmdaSearch/rdSearch/01/%s?user=1", code);
                pmdaType = "professional";
                break;
            case 3:
                url = String.format("https://www.pmda.go.jp/PmdaSearch/bookSearch/01/%s", code);
                pmdaType = "document";
                break;
            default:
                return;
        }

        Bundle logParams = new Bundle();
        logParams.putString("pmda_type", pmdaType);
        LogManager.getInstance().addLogByViewCounts("DecResult_Pmda", "", true, logParams);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Ignored while canClick is false. Every tap that gets past that check, even one that throws,
     * ends by setting clickedDelay to 500 ms from now. Log events are written only for the
     * Japanese QR layout.
     */
    @Override
    public void onClick(View v) {
        if(!canClick()) return;
        try {
            int id = v.getId();
            switch (id) {
                case R.id.data_cell_text:
                case R.id.data_cell_icon:
                case R.id.data_cell_arrow:
                    if (LogicUtil.isJapaneseLang()) {
                        if (layoutType == LayoutType.QR) {
                            LogManager.getInstance().addLogByViewCounts("DecResult_RawData", "", true);
                        }
                    }

                    // テキストそのまま表示
                    try {
                        // Opens the full data-cell text in TextActivity from a new thread with a
                        // prepared Looper, like the text-row handler.
                        Thread t = new Thread() {
                            public void run() {
                                Looper.prepare();
                                BaseAction action = new BaseAction();
                                Params params = new Params();
                                params.setData(dataCellText.getText().toString());
                                action.setParams(params);
                                Intent intent = new Intent(getActivity(), TextActivity.class);
                                intent.putExtra("action", action);
                                intent.putExtra("mode", "2");
                                getActivity().startActivity(intent);
                            }
                        };
                        t.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case R.id.action_btn:
                    if (LogicUtil.isJapaneseLang()) {
                        if (layoutType == LayoutType.QR) {
                            LogManager.getInstance().addLogByViewCounts("DecResult_Action", "", true);
                        }
                    }
                    clickActionControl();
                    break;
                case R.id.add_icon:
                    if (LogicUtil.isJapaneseLang()) {
                        if (layoutType == LayoutType.QR) {
                            LogManager.getInstance().addLogByViewCounts("DecResult_Favorite", "", true);
                        }
                    }

                    // The icon's image field is cleared first. Without an icon URL or a once-image
                    // URL, the add request is posted directly. Otherwise the image comes from the
                    // server cache by ID, or else from the outside cache by UUID, and onceImage
                    // takes precedence when a once image exists. With no bitmap at all, the add
                    // request is sent without an upload.
                    if(icons!=null && icons.length>0){
                        // お気に入り登録前にicon画像をnullにセット
                        icons[0].iconImage = null;

                        if(!icons[0].hasIconURL() && !icons[0].hasOnceImageURL()){
                            postIconAddRequest();
                        }
                        else{
                            Bitmap transImage;
                            if(icons[0].hasIconitId()) {
                                transImage = ImageConnectCacheManagerV4.getInstance().get(icons[0].iconitId);
                            }
                            else {
                                transImage = ImageConnectCacheManagerV4.getInstance().getOutside(icons[0].getUUID());
                            }
                            if(icons[0].hasOnceImageURL() && onceImage!=null){
                                // onceImageが取得できていれば優先的に使う
                                transImage = onceImage;
                            }
                            // サイズ調節
                            Bitmap transImageOrg = transImage;
                            // Squaring rule: a square image of up to 400 px is kept as it is.
                            // Otherwise the edge is the longer side when both sides fit in 400,
                            // else the shorter side capped at 400. For example, 200×100 gives 200,
                            // 600×300 gives 300 and 1000×800 gives 400. The scaled image is then
                            // made square by ImageUtil.resizeSquareBitmap.
                            if(transImage!=null) {
                                // アイコンの調節
                                int w = transImage.getWidth();
                                int h = transImage.getHeight();
                                Bitmap scaledImage = null;
                                if (w != h || 400 < w || 400 < h) {
                                    int resizeValue = 0;
                                    if(w<=400 && h<=400){
                                        // どちらも400px以下の場合、長いほうを基準にする
                                        resizeValue = Math.max(w,h);
                                    }
                                    else {
                                        // 最大400px、縦横の小さいほうを基準に変更
                                        resizeValue = Math.min(400,Math.min(w,h));
                                    }
                                    scaledImage = ImageUtil.sacaleBitmap(transImage, resizeValue);

                                    // リサイズする
                                    transImage = ImageUtil.resizeSquareBitmap(scaledImage, resizeValue);
                                }

                                // 画像が取得できていれば、プログレスダイアログを表示し、1枚目の画像をアップロード
                                final ProgressDialogFragment pdf = new ProgressDialogFragment();
                                final Bundle args = new Bundle();
                                args.putInt("messageId", R.string.connect_msg);
                                //	処理中は、画面操作させたくない
                                args.putBoolean("cancel", false);
                                pdf.setArguments(args);


                                // The progress dialog cannot be cancelled and is shown and
                                // dismissed on the UI thread. The upload result continues in
                                // responseFileUploadImpl, which sends the add request.
                                requestImageFileUpload(transImage,new ConnectSimpleListener(){

                                    @Override
                                    public void onConnectStart() {
                                        handler.post(new Runnable(){

                                            @Override
                                            public void run() {
                                                try {
                                                    pdf.show(getParentFragmentManager(), null);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                        });
                                    }

                                    @Override
                                    public void onConnectEnd() {
                                        handler.post(new Runnable(){

                                            @Override
                                            public void run() {
                                                try {
                                                    pdf.dismiss();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                        });
                                    }

                                });

                                // The intermediate bitmap is recycled right after the upload call
                                // returns, and the square copy is recycled only when it differs
                                // from the original image.
                                if (scaledImage != null) {
                                    scaledImage.recycle();
                                }
                                if(!transImage.equals(transImageOrg)){
                                    transImage.recycle();
                                }
                            }
                            else {
                                // アイコン登録
                                postIconAddRequest();
                            }
                        }
                    }
                    break;
                case R.id.display_qr_btn:
                    if (LogicUtil.isJapaneseLang()) {
                        if (layoutType == LayoutType.QR) {
                            LogManager.getInstance().addLogByViewCounts("DecResult_ShowQr", "", true);
                        }
                    }
                    clickActionDisplayQR();
                    break;
                case R.id.share_btn:
                    if (LogicUtil.isJapaneseLang()) {
                        if (layoutType == LayoutType.QR) {
                            LogManager.getInstance().addLogByViewCounts("DecResult_Share", "", true);
                        }
                    }
                    clickActionShare();
                    break;
                case R.id.actionbar_menu:
                    if (LogicUtil.isJapaneseLang()) {
                        if (layoutType == LayoutType.QR) {
                            LogManager.getInstance().addLogByViewCounts("DecResult_Menu", "", true);
                        }
                    }
                    clickActionFunction();
                    break;
                case R.id.copy_btn:
                    if (LogicUtil.isJapaneseLang()) {
                        if (layoutType == LayoutType.QR) {
                            LogManager.getInstance().addLogByViewCounts("DecResult_Copy", "", true);
                        }
                    }
                    clickActionCopy();
                    break;
                case R.id.pickup_cell_icon:
                case R.id.pickup_cell_text:
                case R.id.pickup_cell_arrow:
                    if (LogicUtil.isJapaneseLang()) {
                        if (layoutType == LayoutType.QR) {
                            LogManager.getInstance().addLogByViewCounts("DecResult_PickUp", "", true);
                        }
                    }
                    clickActionControl();
                    break;
                case R.id.tel_btn:
                case R.id.tel_btn_2:
                case R.id.tel_next:
                    if(showPermissionDialogTel()){
                        clickActionTel();
                    }
                    break;
                case R.id.addrbook_btn:
                case R.id.addrbook_btn_2:
                case R.id.addrbook_next:
                    if(showPermissionDialogPhonebook()){
                        clickActionAddrbook();
                    }
                    break;
                case R.id.mail_btn:
                case R.id.mail_btn_2:
                case R.id.mail_next:
                    clickActionMail();
                    break;
                case R.id.webview_btn:
                case R.id.webview_btn_2:
                case R.id.webview_next:
                    clickActionWebview();
                    break;
                case R.id.shop_btn:
                case R.id.shop_btn_2:
                case R.id.shop_next:
                    clickActionShop();
                    break;
                // Opens the review screen with the stored JAN code and the product name, or an
                // empty name when no goods data arrived.
                case R.id.comment_to_get_point_btn:
                    LogManager.getInstance().addLogByViewCounts("Show_Monotalk_Review_View", "", true);
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), WriteCommentActivity.class);
                    intent.putExtra("rawJanCode", rawJanCode);
                    intent.putExtra("productName", goods != null ? goods.goods_name : "");
                    startActivity(intent);
                    break;
                // R.id.icon comes from the caption and image taps that checkFindFirstUrl rerouted.
                case R.id.icon:
                    clickActionFindFirstUrl();
                    break;
                case R.id.monotalk_transfer_area:
                    clickActionMonotalk();
                    break;
                // The three GS1 buttons act only in the GS1 layout.
                case R.id.action_btn1:
                    if (layoutType == LayoutType.GS1) {
                        clickActionGs1Tenbun(1);
                    }
                    break;
                case R.id.action_btn2:
                    if (layoutType == LayoutType.GS1) {
                        clickActionGs1Tenbun(2);
                    }
                    break;
                case R.id.action_btn3:
                    if (layoutType == LayoutType.GS1) {
                        clickActionGs1Tenbun(3);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        clickedDelay = System.currentTimeMillis() + 500;
    }

    /**
     * Returns true when CALL_PHONE is granted. Otherwise it shows the request dialog and returns
     * false, and the call is not placed on this tap.
     */
    private boolean showPermissionDialogTel(){
        boolean result = false;
        if(!PermissionUtil.havePermission(getActivity(), "android.permission.CALL_PHONE")){
            PermissionUtil.showPermissionDialog(getActivity(), getParentFragmentManager(), "", MyApplication.getResourceString(R.string.permission_use_call_phone), new String[] {"android.permission.CALL_PHONE"}, CommonType.REQUEST_PERMISSION_CALL_PHONE);
        }
        else {
            result = true;
        }
        return result;
    }

    /**
     * Same check for READ_CONTACTS, guarding the contact insert.
     */
    private boolean showPermissionDialogPhonebook(){
        boolean result = false;
        if(!PermissionUtil.havePermission(getActivity(), "android.permission.READ_CONTACTS")){
            PermissionUtil.showPermissionDialog(getActivity(), getParentFragmentManager(), "", MyApplication.getResourceString(R.string.permission_use_phonebook), new String[] {"android.permission.READ_CONTACTS"}, CommonType.REQUEST_PERMISSION_READ_CONTACTS);
        }
        else {
            result = true;
        }
        return result;
    }

    /**
     * Opens the URI in a viewer and shows a toast when nothing can handle it.
     */
    private void startShopFunction(Uri uri){
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.activity_not_found_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        // Restores the title bar and resumes the banner.
        super.onResume();
        ((BaseFragmentActivity) getActivity()).setTitleBarVisible(View.VISIBLE);
        if (ad_product != null) {
            try {
                ad_product.resume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        // Pauses the banner and saves the scan history between startWriteMode and endWriteMode.
        super.onPause();
        if (ad_product != null) {
            try {
                ad_product.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 読み取り履歴の保存
        try {
            LocalStorageV4.startWriteMode();
            HistoryManager.getInstance().saveIfNecessary();
            LocalStorageV4.endWriteMode();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        // Copies the product name onto the JAN icon, recycles onceImage, cancels the delayed title
        // request, empties the ad area, destroys the reward ad and releases the view tree.
        super.onDestroyView();

        if(layoutType == LayoutType.JAN && goods != null){
            // 取得した商品名をアイコンにセット
            icons[0].setTitle(goods.goods_name);
        }

        if(onceImage !=null){
            try {
                if(!onceImage.isRecycled()){
                    onceImage.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            onceImage = null;
        }

        LogUtil.s("IconDetail::onDestroyView");
        handler.removeCallbacks(delayRequest);
        try {
            adArea.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        wupActionResponse = null;
        if (wupAdProduct != null) {
            try {
                wupAdProduct.destroy();
                wupAdProduct = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        MyApplication.cleanupView(baseLayout);
    }

	/**
	 * Profiles are not recorded, and neither are results opened from history, a plain icon, the
	 * board or topics. A recorded scan then runs the point mission, only on first creation, in
	 * Japanese and with its setting on, and the stamp rally when a server date exists.
	 */
	private void addHistory(final BaseIconV4 icon,final Date date_server)
	{
		// プロフィールは履歴に保存しない
		if("Profile".equals(icons[0].getType()))
		{
			return;
		}
		// 履歴・プレーンアイコン・ボード・トピックスから来た場合は履歴に含めない
		if (param.fromHistory || param.fromPlainIcon || param.fromBoard || param.fromTopics) {
			return;
		}

		HistoryManager.getInstance().add(icon);
		if (handler != null && !isRecreate) {
			// ポイントミッション
			if (LogicUtil.isJapaneseLang() && SettingsV4.getInstance().getPointMissionShow()) {
				// The mission list is refreshed from the server when the manager asks for it.
				// Either way, a user who has agreed gets mission 1 run, and anyone else sees the
				// guide dialog.
				if (PointMissionManager.getInstance().doRefreshMissionList(date_server)) {
					new PointStatusTask(handler, new PointStatusTask.Listener() {
						@Override
						public void onPostExecute(PointStatusResponse[] response) {
							// A null context means the fragment is no longer attached, so the
							// reply is dropped.
							Context context = getContext();
							if (context == null) return;
							boolean isAction = false;
							try {
								PointMissionManager.getInstance().setMissionList(context, date_server, response);
								PointMissionManager.getInstance().save();
								isAction = SettingsV4.getInstance().getPointMissionAgree();
							} catch (Exception e) {
								e.printStackTrace();
								onError();
								return;
							}
							try {
								if (isAction) {
									actionScanMission(1, date_server);
								} else {
									showPointMissionGuideDialog();
								}
							} catch (Exception e) {
								e.printStackTrace();
								onError();
							}
						}

						// A failed status fetch, or a failure while storing or acting on the
						// status, shows the fatal error dialog.
						@Override
						public void onError()
						{
							// 読み込み失敗
							showDialog(R.string.solvvypoint, R.string.fatal_error, null);
						}
					}).execute(getContext());
				} else {
					boolean isAction = SettingsV4.getInstance().getPointMissionAgree();
					if (isAction) {
						actionScanMission(1, date_server);
					} else {
						showPointMissionGuideDialog();
					}
				}
			}
		}

		// コードラリー スタンプ追加
		if (date_server != null && LogicUtil.isJapaneseLang() && SettingsV4.getInstance().getStamprallyShow()) { // 日本語対応
			// The task's event and result IDs are used, or the stored ones when the task fails. A
			// null event ID deletes the reminder and adds no stamp.
			GetStamprallyInfoTask task = new GetStamprallyInfoTask(handler, new GetStamprallyInfoTask.Listener()
			{
				@Override
				public void onPreExecute() {
				}

				@Override
				public void onPostExecute(String eventId, String resultId)
				{
					addStamp(eventId, resultId);
				}

				@Override
				public void onError()
				{
					// 該当データ無し 時は保存データを取得して判断させる。
					StamprallyManager mgr = StamprallyManager.getInstance();
					addStamp(mgr.getEventId(), mgr.getResultId());
				}

				private void addStamp(String eventId, String resultId)
				{
					StamprallyManager mgr = StamprallyManager.getInstance();
					try {
						// CodeRallyIDが無いときは、リマインダーを削除する
						if (eventId == null) {
							AlarmUtil.reminderDelete(getActivity(), 1);
							return;
						}
						// スタンプ数の制限を2スタンプにする場合は、max-現在の数が ２以上のときのみ可
						int limit = isDoubleStamp && StamprallyManager.getMaxCount() - mgr.getCount() > 1 ? 2 : 1;
						// スタンプ集計
						if (mgr.add(date_server, icon.getSource().rawData, limit)) {
							// Limit example: with a maximum of 10 and 8 stamps, 2 remain, so a
							// double scan adds 2; with 9 stamps it adds 1. When add reports a
							// stamp, the data is saved, the new mark is refreshed, and the
							// reminder is set if an interval exists and the card is not full,
							// otherwise deleted. Counts 1, 2, 3, 5, 8 and 10 are logged.
							mgr.save();
							// NEWマークを表示する必要があるかチェックする
							if (mActivity != null && (mActivity instanceof MainActivity))
								((MainActivity) mActivity).setupStamprallyNewMark();
							// アラームセット
							if (SettingsV4.getInstance().getStamprallyReminderInterval() > 0 && mgr.getCount() < StamprallyManager.getMaxCount()) {
								AlarmUtil.settingStamprallyReminder(getActivity(), SettingsV4.getInstance().getStamprallyReminderInterval());
							} else {
								AlarmUtil.reminderDelete(getActivity(), 1);
							}
							// アクションログ
							int cnt = mgr.getCount();
							if (cnt == 1 || cnt == 2 || cnt == 3 || cnt == 5 || cnt == 8 || cnt == 10) {
								LogManager.getInstance().addLogByViewCounts("Coderally_Stamp_" + cnt, "",  true);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			task.execute(true);
		}
	}

	/*
	 * スキャンミッションアクション
	 */
	private void actionScanMission(int missionId, Date server_date) {
		// Runs under the fragment's lock. A missing mission ends it. Once the count for the server
		// date reaches the maximum, mission 1 hands over to mission 7 (the lock is reentrant) and
		// nothing else happens. isActioned lets one point action through per fragment.
		if (handler == null) return;
		synchronized (this)
		{
			PointMissionListItem item = PointMissionManager.getInstance().getMissionInfo(missionId);
			if (item == null) return;
			// ミッション達成?
			long count = PointMissionManager.getInstance().countMissionAction(server_date, missionId);
			if (count >= item.getMax()) {
				// スキャンミッション達成済みの場合はミッション7を実行する
				if (missionId == 1)
					actionScanMission(7, server_date);
				return; // 達成済みのため、なにもしない
			}
			if (isActioned) return;
			isActioned = true;
			PointActionTask task = new PointActionTask(handler, new PointActionTask.Listener()
			{
				@Override
				public void onPostExecute(PointActionResponse response)
				{
					try {
						// "OK" stores the new status and shows the area with the points, error 201
						// clears the agreement, and error 202 marks the mission DONE. A network
						// error goes to onErrorScanMission.
						if ("OK".equals(response.result)) {
							PointMissionManager.getInstance().updateMissionStatus(missionId, response.status, response.count, response.next);
							PointMissionManager.getInstance().save();
							// 獲得ポイントあり
							showScanMissionArea(response.points);
						} else if(response.errcode == 201){
							// 同意してないエラー
							PointMissionManager.setAgreeFlag(false);
						} else if(response.errcode == 202) {
							// ミッション完了?
							PointMissionManager.getInstance().updateMissionStatus(missionId, "DONE", 0, null);
							PointMissionManager.getInstance().save();
						}
					}catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				@Override
				public void onError()
				{
					onErrorScanMission(missionId);
				}
			});
			task.execute(getContext(), (long)missionId);
		}
	}

	private void onErrorScanMission(int missionId)
	{
		// The error dialog appears only when addHoldingData reports that it stored the action.
		try {
			// 保留データとして保存する
			if (PointMissionManager.getInstance().addHoldingData(missionId)) {
				PointMissionManager.getInstance().save();
				// エラーを表示する
				showDialog(R.string.solvvypoint, R.string.pointmission_error_action, null);
			}
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/*
	 * ポイントミッション説明ダイヤログ
	 */
	private void showPointMissionGuideDialog() {
		// Shows at most once per local calendar day, comparing the last shown time as yyyyMMdd.
		// The time is saved before the status query, so a failed query still counts as shown.
		long timestamp = SettingsV4.getInstance().getPointmissionResultGuideTimestamp();
		if (timestamp > 0) {
			// 今日の日付か判定
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
			String now = sdf.format(new Date());
			String stamp = sdf.format(new Date(timestamp));
			if (now.equals(stamp)) return; // 既に出力済
		}
		try {
			// 表示日時を記録
			SettingsV4.getInstance().setPointmissionResultGuideTimestamp(System.currentTimeMillis());
			SettingsV4.getInstance().save();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 現在のポイント状況を問い合わせる
		new PointMissionTask(handler, new PointMissionTask.Listener()
		{
			@Override
			public void onPostExecute(PointStatusResponse response)
			{
				int points = 0;
				// Mission 12's points are shown only when its status is "NONE"; otherwise 0 is
				// shown. The dialog's listener calls MainActivity.showSolvvyPointTos(true).
				if (response != null && "NONE".equals(response.status)) {
					points = response.points;
				}
				showGuideDialog(points);
			}

			@Override
			public void onError()
			{
				showGuideDialog(0);
			}

			private void showGuideDialog(int points) {
				SolvvyPointResultGuideDialogFragment fragment = new SolvvyPointResultGuideDialogFragment();
				fragment.setPoints(points);
				fragment.setListener(view -> {
					FragmentActivity activity = getActivity();
					if (activity instanceof MainActivity) {
						((MainActivity)activity).showSolvvyPointTos(true);
					}
				});
				DialogUtil.showDialogFragment((jp.teldera.app_barcodereader.activity.FragmentActivity)getActivity(), fragment);
			}
		}).execute(getContext(), 12L);
	}

	/**
	 * Parses server.sysTime from the response with the pattern yyyy-MM-dd'T'HH:mm:ssZ. A missing
	 * field or a parse failure returns null, which makes addHistory skip the stamp rally.
	 */
	private Date getServerDate(ConnectClient connectClient) {
		Date date_server = null;
		try {
			BaseResponse res = connectClient.getResponseWithJsonic(BaseResponse.class);
			if (res != null && res.server != null && res.server.sysTime != null)
				date_server = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault()).parse(res.server.sysTime);
		} catch(Exception e)
		{
			e.printStackTrace();
		}
		return date_server;
	}

	private void showWebViewActivity(String url)
	{
		// Null URLs are ignored. The URL is passed as a "webview" action to WebViewActivity
		// through IconitStackIntent.
		if(url==null)
			return;
		Params params=new Params();
		params.setData(url);
		Action action=new Action();
		action.setType("webview");
		action.setParams(params);
		IconitStackIntent intent=IconitStackIntent.createIntent(getActivity());
		intent.setCallActivity(new ActivityInformation(WebViewActivity.class));
		intent.putExtra("action", action);
		intent.startActivity();
	}


	@Override
	public void onConnectDropped(final ConnectClient client)
	{
		// Records the history entry with whatever server date the client holds and, for an icon
		// with its own ID, leaves the screen.
		LogUtil.s("::onConnectDropped");
		handler.post(new Runnable() {
			@Override
			public void run() {
				addHistory(icon, getServerDate(client));
				try {
					if (icon.hasIconitId()) {
						Activity a = getActivity();
						if (a != null) {
							a.onBackPressed();
						}
					}
				} catch (Exception e) {}
			}
		});
	}

	@Override
	public void onPostExecuteImpl(final ConnectClient client,Throwable error) throws Exception
	{
		// On error, records history and, for an icon with its own ID, leaves the screen and posts
		// a connection-failure toast. Without an error nothing else happens here.
		super.onPostExecuteImpl(client,error);
		LogUtil.out("onPostExecutImpl");
		if (error!=null){
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					addHistory(icon, getServerDate(client));
					if(icon.hasIconitId())
					{
						try
						{
							Activity a=getActivity();
							if(a!=null)
							{
								a.onBackPressed();
							}
						}catch(Exception e){}

						handler.post(new Runnable() {
							@Override
							public void run()
							{
								try{
									Toast.makeText(getActivity(), R.string.failed_connect,
											Toast.LENGTH_SHORT).show();
								}catch(Exception e){}
							}
						});
					}
				}
			});
		}

		LogUtil.out(">>>>> onPostExecuteImpl exception = " + (error == null));
	}

	@Override
	public void responseIconInquireImpl(ConnectClient connectClient) throws Exception
	{
		super.responseIconInquireImpl(connectClient);
		// Looks only at the first returned icon. On "Found", a new icon copied from the reply
		// keeps this icon's source and type and goes to profile exchange or icon add, and this
		// icon is overwritten as well. Otherwise the reply's image URL and title go onto this icon
		// with a fresh random UUID, which is the key for the outside-image cache, and the history
		// entry is written on the UI thread.
		try
		{
			IconInquireResponse response=connectClient.getResponseWithJsonic(IconInquireResponse.class);

			LogUtil.s(connectClient.getResponse());

			ArrayList<CommonResponse> list=response.icons;
			if(list!=null)
			{
				if(list.size()>0)
				{
					final CommonResponse cr=list.get(0);
					//アイコンが見つかった場合
					if(cr.result.equals("Found")){
						BaseIconV4 icon_send=new BaseIconV4();
						icon_send.copy(cr);
						icon_send.setSource(icon.getSource());
						icon_send.setType(icon.getType());
						// 上書き用
						icon.copy(cr);

						if(icon_send.getType().equals("Profile"))
						{
							requestProfileExchange(icon_send);
						}else
						{
							requestIconAdd(icon_send);
						}
					}else
					{
						// On debuggable builds the thread pauses for 500 ms before the result is
						// applied.
						if(LogUtil.isDebuggable())
							try
							{
								Thread.sleep(500);
							}catch(Exception e){}

						icon.setIconURL(cr.iconURL);
						icon.setUUID(UUID.randomUUID().toString());
						icon.setTitle(cr.title);

						LogUtil.s("[UUID] "+icon.getUUID());
						handler.post(new Runnable() {
							@Override
							public void run() {
								if ((cr.title!=null)&&(cr.title.length()>0))
								{
									if(layoutType==LayoutType.QR){
										plainCaption=cr.title;
										LogUtil.s("タイトル取得");
										try
										{
											pickupCellText.setText(cr.title);
										}catch(Exception e)
										{
											e.printStackTrace();
										}
									}else
									{
										plainCaption=cr.title;
										try
										{
											iconInfoCaption.setText(cr.title);
										}catch(Exception e)
										{
											e.printStackTrace();
										}

										if(webviewBtn_2!=null)
										{
											LogUtil.s("タイトル取得");

											try
											{
												((TextView)webviewBtn_2).setText(cr.title);
											}catch(Exception e)
											{
												e.printStackTrace();
											}
										}
									}
								}
								addHistory(icon, getServerDate(connectClient));
							}
						});

						if(icon.hasIconURL())
						{
							requestOutsideImage();
						}

						// With no title, the page title is requested after 5000 ms through
						// delayRequest, the spinner shows for URL icons outside the QR layout, and
						// the user's update time is cleared.
						if(cr.title==null)
						{
							handler.postDelayed(delayRequest,5000);

							if(layoutType!=LayoutType.QR&&small_progress!=null&&icon.getImageType()==4)
							{
								handler.post(new Runnable()
								{
									@Override
									public void run()
									{
										small_progress.setVisibility(View.VISIBLE);
									}
								});
							}

							// 更新間隔をクリアする
							User.getInstance().clearUpdateTime();
						}
					}
				}
			}
		}catch(Exception e)
		{
			LogUtil.out(e.toString());
		}
	}

	/**
	 * Requests the icon URL keyed by the icon's UUID. A cached bitmap is used at once and a later
	 * download arrives through the callback; both paths go through reference_bitmap and the update
	 * runnable on the UI thread. QR shows a resized copy in the pickup cell, while other layouts
	 * show the full image in iconImage and a resized copy on the web button. onceImage is recycled
	 * when the new copy differs from it and is replaced when the copy is a new bitmap.
	 */
	public void requestOutsideImage()
	{
		Runnable update = new Runnable() {
			@Override
			public void run() {
				if (layoutType == LayoutType.QR) {
					Bitmap change_bitmap = DebugUtil.resizeBitmap(reference_bitmap, image_size, image_size);
					if (change_bitmap != null && !change_bitmap.equals(onceImage)) { // 前回取得した画像とは異なるので、回収
						if (onceImage != null)
							onceImage.recycle();
					}
					if (change_bitmap != null && !change_bitmap.equals(reference_bitmap)) { // 縮小画像を保持
						onceImage = change_bitmap;
					}
					try {
						pickupCellIcon.setImageBitmap(change_bitmap);
					} catch (Exception e) {
					}
					reference_bitmap = null;
				} else {
					iconImage.setImageBitmap(reference_bitmap);
					iconImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

					Bitmap change_bitmap = DebugUtil.resizeBitmap(reference_bitmap, image_size, image_size);
					if (!change_bitmap.equals(onceImage)) { // 前回取得した画像とは異なるので、回収
						if (onceImage != null)
							onceImage.recycle();
					}
					if (!change_bitmap.equals(reference_bitmap)) { // 縮小画像を保持
						onceImage = change_bitmap;
					}
					try {
						webviewBtn.setImageBitmap(change_bitmap);
					} catch (Exception e) {
					}
					reference_bitmap = null;
				}
			}
		};

		Bitmap tmp=ImageConnectCacheManagerV4.getInstance().addByOutsideImageRequest(
				icon.getIconURL(), icon.getUUID(),0, null,new IConnectImageResponseV4() {

					@Override
					public ConnectRetry onConnect(ImageConnect connect,int type,Object obj_param,ConnectRetry retry)
					{
						if(connect.img!=null)
						{
							reference_bitmap=connect.img;

							handler.post(update);
						}
						return null;
					}
				}
		);

		if(tmp!=null)
		{
			reference_bitmap=tmp;
			handler.post(update);
		}
	}

	@Override
	public void responseProfileExchangeImpl(ConnectClient connectClient) throws Exception
	{
		// Profile-exchange replies are handled exactly like icon-add replies.
		super.responseProfileExchangeImpl(connectClient);

		responseIconAddImpl(connectClient);
	}

    /**
     * Parsed from the fragment arguments. "prev" is a single string, so at most one of the four
     * from* flags is set, and all of them stay false when it is absent or has an unknown value.
     */
    private static class Parameter {
        private boolean exist_param;
        public boolean isActivity;
        public boolean needIconRequest;
        public String prev;
        public String from;
        public boolean fromHistory;
        public boolean fromPlainIcon;
        public boolean fromBoard;
        public boolean fromTopics;

        public Parameter(Bundle bundle) {
            if (bundle != null) {
                exist_param = true;
                // needIconRequest defaults to false, so the server request is sent only when the
                // caller asks for it.
                needIconRequest = bundle.getBoolean("needIconRequest", false);

                prev = bundle.getString("prev");
                isActivity = bundle.getBoolean("isActivity", false);
                from = bundle.getString("from");

                if (prev != null) {
                    if (prev.equals("History")) {
                        fromHistory = true;
                    }
                    if (prev.equals("PlainIcon")) {
                        fromPlainIcon = true;
                    }
                    if (prev.equals("Board")) {
                        fromBoard = true;
                    }

                    if (prev.equals("Topics")) {
                        fromTopics = true;
                    }
                }
            }
        }

        public boolean hasParam() {
            return exist_param;
        }
    }

    @Override
    public void onPreServerMessage() {
    }

    /**
     * A reply without an icon does nothing. On "OK", a result icon is built from the reply with
     * this icon's source, type and operation time; any other result keeps this icon. The reply's
     * history flag decides whether the scan is recorded. A web UI in the reply replaces this
     * screen with a WebViewFragment that is not added to the back stack; otherwise a back press is
     * posted. A message in the reply is toasted first.
     */
    @Override
    public void responseIconAddImpl(final ConnectClient connect) throws Exception {
        super.responseIconAddImpl(connect);
        try {
            LogUtil.s(connect.getResponse());
            final CommonResponse cr = connect.getResponseWithJsonic(IconAddResponse.class).icon;

            if (cr != null) {
                Runnable r = new Runnable() {
                    public void run() {
                        BaseIconV4 resultIcon = new BaseIconV4();
                        if (cr.result.equals("OK")) {
                            LogUtil.s(cr.webUI.page);
                            resultIcon.copy(cr);
                            resultIcon.setSource(icon.getSource());
                            resultIcon.setType(icon.getType());
                            resultIcon.setOpTime(icon.getOpTime());
                        }
                        else {
                            resultIcon = icon;
                        }

                        if (cr.history) {
                            addHistory(resultIcon, getServerDate(connect));
                        }

                        if (cr.webUI != null) {
                            WebUIConnector.WebUIRequest request = WebUIConnector.createParamRequestByWebUI(cr.webUI);
                            LogUtil.s("post: " + request.post);

                            Bundle bundle = new Bundle();
                            bundle.putString("url", request.url);
                            bundle.putString("post", request.post);
                            bundle.putBoolean("fromTab", true);
                            WebViewFragment fragment = new WebViewFragment();
                            fragment.setArguments(bundle);
                            replaceFragmentNotPopback(fragment, bundle);
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Activity activity = getActivity();
                                    if(activity != null){
                                        activity.onBackPressed();
                                    }
                                }
                            });
                        }
                    }
                };

                if (cr.message != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity().getApplicationContext(), cr.message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // Runs the runnable directly on the calling thread, not through the handler.
                r.run();
            }
        } catch (Exception e) {
            LogUtil.out(e.toString());
        }
    }

    /**
     * Board and topics results get the current GMT operation time, and a JAN icon takes the
     * product name as its title. The add request for icons[0] is then shown in a WebViewFragment
     * that stays on the back stack.
     */
    protected void postIconAddRequest() {
        if (param.fromBoard || param.fromTopics) {
            icon.setOpTime(TimeUtil.getGMT());
        }

        if (layoutType == LayoutType.JAN && goods != null) {
            icons[0].setTitle(goods.goods_name);
        }

        WebUIConnector.WebUIRequest request = WebUIConnector.createIconAddRequest(icons[0]);
        Bundle bundle = new Bundle();
        bundle.putString("url", request.url);
        bundle.putString("post", request.post);
        LogUtil.s(request.post);

        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(bundle);
        replaceFragment(fragment, "test", true, bundle);
    }

    @Override
    public void responseFileUploadImpl(final ConnectClient connect) throws Exception {
        // The trimmed response body is the file id. "ERROR" leaves the icon image unset, and the
        // add request is sent in both cases.
        fileId = connect.getResponse().trim();
        if (fileId != null && !fileId.equals("ERROR")) {
            icons[0].setIconImage(fileId);
        }
        postIconAddRequest();
    }

    /**
     * Iconit Id受信時の動作
     * @param connect 受信したAPIのコネクトオブジェクト
     */
    @Override
    public void responseIconitIdImple(final ConnectClient connect) {
        // Stores and saves a non-empty ID from the reply. A null reply or an empty ID changes
        // nothing, and save failures are ignored.
        BaseResponse response = connect.getResponseWithJsonic(BaseResponse.class);
        if (response == null) {
            return;
        }
        if (response.client != null && response.client.iconitId != null && response.client.iconitId.length() > 0) {
            User.getInstance().setIconitId(response.client.iconitId);
            try {
                User.getInstance().saveIconitId();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 動画広告の読み込み
     * @return 読み込みの可否
     */
    private boolean loadWupRewardAd() {
        // Creates the reward ad and maps its callbacks to button states. The point action for
        // mission 16 starts on onRewarded at most once per fragment. Its result is shown right
        // away if the video has ended, or else parked in wupActionResponse until onVideoEnd shows
        // it, so the dialog appears after whichever of the two events comes second. Returns false
        // only when creating the ad throws.
        try {
            RewardAdEventListener listener = new RewardAdEventListener() {
                // 広告情報の受信に成功した時。ロード完了時
                public void onReceiveAd() {
                    LogUtil.s("RewardAdListener#onReceiveAd");
                    changeWupStatus(WupMissionActivity.WUP_STATUS.RECIEVED);
                }
                // 広告のロードに失敗した時
                public void onFailedToReceiveAd(int arg0, int arg1) {
                    LogUtil.s("RewardAdListener#onFailedToReceiveAd");
                    changeWupStatus(WupMissionActivity.WUP_STATUS.RECIEVE_ERROR);
                    String msg = MyApplication.getResourceString(R.string.failed_loadad) + String.format(Locale.getDefault(), "(%d,%d)", arg0, arg1);
                    Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                }
                // 動画の再生が終わった時
                public void onVideoEnd() {
                    LogUtil.s("RewardAdListener#onVideoEnd");
                    handler.post(() -> {
                        isWupVideoEnded = true;
                        showWupEndDialog(wupActionResponse); // 終了時のダイアログ表示。
                    });
                }
                // 動画広告を表示しようとしたが、表示が出来なかった時
                public void onFailedToShowAd(int arg0, int arg1) {
                    LogUtil.s("RewardAdListener#onFailedToShowAd");
                    changeWupStatus(WupMissionActivity.WUP_STATUS.SHOW_ERROR);
                    String title = MyApplication.getResourceString(R.string.error);
                    String message = MyApplication.getResourceString(R.string.failed_showad) + String.format(Locale.getDefault(), "(%d,%d)", arg0, arg1);
                    showDialog(title, message, null);
                }
                // 動画広告を最後まで見終わった時。その動画広告の報酬を得てしかるべきタイミング。
                public void onRewarded() {
                    LogUtil.s("RewardAdListener#onRewarded");
                    if (handler == null) { // 何らかの理由で遷移している場合
                        return;
                    }
                    synchronized (IconDetailNewDecodeResultFragment.this) {
                        if (isWupActioned) {
                            return;
                        }
                        isWupActioned = true;
                        PointActionTask task = new PointActionTask(handler, new PointActionTask.Listener() {
                            @Override
                            public void onPostExecute(PointActionResponse response) {
                                try {
                                    if (response.errcode == 201) {
                                        PointMissionManager.setAgreeFlag(false);
                                    }
                                    if (isWupVideoEnded) {
                                        showWupEndDialog(response);
                                    } else {
                                        wupActionResponse = response;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            @Override
                            public void onError() {
                                // A failed action is stored as holding data; the result reads
                                // "HOLDING" when that storing succeeds and "NG" otherwise.
                                PointActionResponse response = new PointActionResponse();
                                response.result = "NG";
                                try {
                                    if (PointMissionManager.getInstance().addHoldingData(16L)) {
                                        PointMissionManager.getInstance().save();
                                        response.result = "HOLDING";
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (isWupVideoEnded) {
                                    showWupEndDialog(response);
                                } else {
                                    wupActionResponse = response;
                                }
                            }
                        });
                        task.execute(getContext(), 16L);
                    }
                }
            };
            wupAdProduct = RewardAdProxy.adCreator_wup_scan().create(getActivity(), listener);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 動画広告表示
     * @return 表示の可否
     */
    private boolean showWupRewardAd() {
        // Shows the ad when it is loaded and show succeeds, switching the button to SHOW. Every
        // other outcome sets SHOW_ERROR and returns false.
        if (wupAdProduct != null) {
            try {
                if (wupAdProduct.isLoaded() && wupAdProduct.show(handler, getActivity())) {
                    changeWupStatus(WupMissionActivity.WUP_STATUS.SHOW);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        changeWupStatus(WupMissionActivity.WUP_STATUS.SHOW_ERROR);
        return false;
    }

    /**
     * 終了ダイアログの表示
     * @param response アクション実行の結果
     */
    private void showWupEndDialog(PointActionResponse response) {
        // "OK" shows the points awarded for mission 16, "HOLDING" shows the saved-for-later
        // message, and anything else shows the fatal error. A null response does nothing.
        if (response == null) {
            return;
        }
        try {
            if ("OK".equals(response.result)) {
                PointActionDialogFragment pfragment = new PointActionDialogFragment();
                pfragment.setActionAndPoints(16L, response.points);
                DialogUtil.showDialogFragment((jp.teldera.app_barcodereader.activity.FragmentActivity)getActivity(), pfragment);
            } else if ("HOLDING".equals(response.result)) {
                showDialog(R.string.solvvypoint, R.string.pointmission_error_action, null);
            } else {
                showDialog(R.string.solvvypoint, R.string.fatal_error, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 動画広告用エリアの表示。
     * @param points 報酬ポイント
     */
    private void showScanMissionArea(int points) {
        // With no points, the area is hidden. Otherwise the caption and points message are set,
        // the button stays disabled, and mission 16's status is checked: a null reply, a failed
        // setNondispMission or a count for the current date already at the maximum sets
        // PREPARE_ERROR. Otherwise the ad is loaded, after levelPlayInitialize when
        // canLevelPlayRequestAds is false.
        ViewGroup v = scanMissionArea;
        try {
            if (v != null) {
                if (points <= 0) {
                    v.setVisibility(View.GONE);
                    return;
                }
                v.setVisibility(View.VISIBLE);
                TextView tvCaption = baseLayout.findViewById( R.id.scanmission_caption);
                if (tvCaption != null) tvCaption.setText(getString(R.string.pointaction_caption, getString(R.string.scanmission_name)));
                TextView tvMessage = baseLayout.findViewById( R.id.scanmission_message);
                if (tvMessage != null) tvMessage.setText( points > 0 ?
                        getString(R.string.pointaction_msg, points) :
                        getString(R.string.pointaction_msg0) );
                if (wupBtn != null) {
                    // スキャンミッションはボタンを押すと実行される
                    wupBtn.setEnabled(false);
                    // A tap disables the button and shows the ad, with an error dialog when it
                    // cannot be shown.
                    wupBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                v.setEnabled(false);
                                if (!showWupRewardAd()) {
                                    showDialog(R.string.error, R.string.fatal_error, null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    PointMissionTask task = new PointMissionTask(handler, new PointMissionTask.Listener() {
                        @Override
                        public void onPostExecute(PointStatusResponse response) {
                            if (response == null) {
                                onError();
                                return;
                            }
                            if (!PointMissionManager.getInstance().setNondispMission(response)) {
                                onError(); // 非表示モードにはならない
                                return;
                            }
                            if (PointMissionManager.getInstance().countMissionAction(new Date(), 16L) >= response.max) {
                                onError(); // 本日ミッション消化済み
                                return;
                            }
                            if (MyApplication.getMyApplication().canLevelPlayRequestAds()) {
                                if (loadWupRewardAd()) {
                                    changeWupStatus(WupMissionActivity.WUP_STATUS.PREPARED);
                                } else {
                                    onError(); // 広告が作れなくてダメ
                                }
                            } else {
                                MyApplication.getMyApplication().levelPlayInitialize(() -> {
                                    if (loadWupRewardAd()) {
                                        changeWupStatus(WupMissionActivity.WUP_STATUS.PREPARED);
                                    } else {
                                        onError(); // 広告が作れなくてダメ
                                    }
                                });
                            }
                        }
                        @Override
                        public void onError() {
                            changeWupStatus(WupMissionActivity.WUP_STATUS.PREPARE_ERROR);
                        }
                    });
                    task.execute(getContext(), 16L);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 広告の状態変化に応じてボタンの有効無効や表示切換
     * @param wupStatus 現在の広告の状態
     */
    private void changeWupStatus(WupMissionActivity.WUP_STATUS wupStatus) {
        // Applies the state on the UI thread. PREPARED disables the button with the loading text,
        // RECIEVED enables it, SHOW disables it while keeping the same text, and the three error
        // states disable it with the error text. A null state or a null handler does nothing.
        if (wupStatus != null) {
            if (handler != null) {
                handler.post( () -> {
                    try {
                        switch (wupStatus) {
                            case PREPARED: {
                                wupBtn.setEnabled(false);
                                wupBtn.setText(R.string.loading);
                                break;
                            }
                            case RECIEVED: {
                                wupBtn.setEnabled(true);
                                wupBtn.setText(R.string.pointaction_wup1);
                                break;
                            }
                            // 動画広告をタップした時
                            case SHOW: {
                                wupBtn.setEnabled(false);
                                wupBtn.setText(R.string.pointaction_wup1); // ボタン文言は同じ
                                break;
                            }
                            // 以下全部エラーが出た時
                            case PREPARE_ERROR:
                            case RECIEVE_ERROR:
                            case SHOW_ERROR: {
                                wupBtn.setEnabled(false);
                                wupBtn.setText(R.string.error);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        }
    }

    /**
     * ダイアログの表示
     * @param titleId タイトルのリソースID
     * @param messageId 内容のリソースID
     * @param listener 押下時のリスナ
     */
    protected void showDialog(int titleId, int messageId, DialogInterface.OnClickListener listener) {
        showDialog(MyApplication.getResourceString(titleId), MyApplication.getResourceString(messageId), listener);
    }

    /**
     * A simple dialog that cannot be cancelled. The int overload looks up the resource strings
     * first.
     */
    protected void showDialog(String title, String message, DialogInterface.OnClickListener listener) {
        SimpleDialogFragment d = new SimpleDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("cancel", false);
        bundle.putString("title", title);
        bundle.putString("message", message);
        d.setArguments(bundle);
        d.setListener(listener);
        DialogUtil.showDialogFragment((jp.teldera.app_barcodereader.activity.FragmentActivity)getActivity(), d);
    }

    /**
     * Maps a touch to a text offset by subtracting the padding and adding the scroll: a tap at x
     * 50 with left padding 10 and no scroll becomes x 40, from which the line for y and the offset
     * for x are found. On release, a URLSpan equal to "mailto:" plus lp's icon title runs the mail
     * action built from lp, other URL spans get the default handling, and other clickable spans
     * are clicked directly.
     */
    public class MyLinkMovementMethod extends LinkMovementMethod {
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            try {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();
                    x += widget.getScrollX();
                    y += widget.getScrollY();
                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);
                    ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
                    if (link.length != 0) {
                        if (action == MotionEvent.ACTION_UP) {
                            if (link[0] instanceof URLSpan) {
                                String url = Uri.parse(((URLSpan) link[0]).getURL()).toString();
                                if (url.equals("mailto:" + lp.getIconTitle())) {
                                    // メール送信
                                    Action item = new Action();
                                    Params params = new Params();
                                    item.setType("Mail");
                                    String data = lp.getConcatMailToAddress();
                                    if (data != null && data.length() > 0) {
                                        params.setAddress(data);
                                    }
                                    data = lp.getSubject();
                                    if (data != null && data.length() > 0) {
                                        params.setSubject(data);
                                    }
                                    data = lp.getBody();
                                    if (data != null && data.length() > 0) {
                                        params.setBody(data);
                                    }

                                    item.setParams(params);

                                    LogicUtil.takeAction((BaseFragmentActivity) getActivity(), item, null);
                                } else {
                                    return super.onTouchEvent(widget, buffer, event);
                                }
                            } else {
                                link[0].onClick(widget);
                            }
                        } else if (action == MotionEvent.ACTION_DOWN) {
                            // On press the span under the finger is selected. A touch that hits no
                            // span clears the selection, and any exception falls back to the
                            // default handling.
                            Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                        }
                        return true;
                    } else {
                        Selection.removeSelection(buffer);
                    }
                }
                return super.onTouchEvent(widget, buffer, event);
            } catch (Exception e) {
                return super.onTouchEvent(widget, buffer, event);
            }
        }
    }
}
