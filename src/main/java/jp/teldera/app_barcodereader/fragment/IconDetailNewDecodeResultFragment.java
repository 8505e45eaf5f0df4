package jp.teldera.app_barcodereader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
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

import jp.teldera.app_barcodereader.DisplayInfo;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdmobPreloadManager;
import jp.teldera.app_barcodereader.ad.RewardAdProduct;
import jp.teldera.app_barcodereader.model.icon.BaseIconV4;
import jp.teldera.app_barcodereader.model.json.response.MonotalkGoodsResponse;
import jp.teldera.app_barcodereader.model.json.response.PointActionResponse;
import jp.teldera.app_barcodereader.model.log.LogManager;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.model.user.User;
import jp.teldera.app_barcodereader.parser.LocalParserItem;
import jp.teldera.app_barcodereader.util.FirebaseUtil;
import jp.teldera.app_barcodereader.util.LogicUtil;

public class IconDetailNewDecodeResultFragment extends IconDetailNewBaseFragment {

    private BaseIconV4 icon;
    private ViewGroup baseLayout;

    private Bitmap onceImage;
    private RatingBar showRatingBar;
    private TextView showRatingScores;
    private LinearLayout ratingbarCell;

    /**
     * Evaluated when the fragment is constructed, so the application object and its display info
     * must already exist. For example, a scaledDensity of 3.0 gives 100 * 3.0 / 1.5 = 200 px.
     */
    private final int image_size = (int)(100.0f * MyApplication.getMyApplication().getDisplayInfo().scaledDensity/1.5f);

    private ImageView iconImage; // icon
    private TextView iconInfoCaption; // caption
    private TextView iconDate; // date

    // QR
    private ImageView dataCellIcon;
    private TextView dataCellText;
    private ImageView dataCellArrow;
    private ImageView pickupCellIcon;
    private TextView pickupCellText;
    private ImageView pickupCellArrow;
    private TextView textView_pickup;
    private Button actionBtn;
    private RelativeLayout copyBtn;
    private RelativeLayout shareBtn;
    private RelativeLayout displayqrBtn;

    private enum LayoutType {
        JAN,
        QR,
        NW7,
        GS1,
        BASIC
    }
    private LayoutType layoutType = LayoutType.BASIC;

    private ProgressBar small_progress; // 進捗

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

    private PointActionResponse wupActionResponse;
    private RewardAdProduct wupAdProduct;
    private boolean isActioned = false;
    private boolean isWupActioned = false;
    private boolean isWupVideoEnded = false;

    private ViewGroup otokuinfoBtn;
    private ViewGroup gmoresearchBtn;
    private ViewGroup playtimeBtn;

    private AdProduct ad_product;
    private ViewGroup adArea; // ad_area

    private final int TYPE_JAN = 0;
    private final int TYPE_URL = 1;
    private final int TYPE_EMAIL = 2;
    private final int TYPE_ADDRESS = 3;
    private final int TYPE_TEL = 4;
    private final int TYPE_TEXT = 5;

    private String fileId;
    private String plainCaption;
    private int showType;

    private MyLinkMovementMethod mmm;
    private Activity mActivity;

    private LocalParserItem lp;
    private Bitmap reference_bitmap;

    private boolean isDoubleStamp = false;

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
     * Registered as a field initializer because androidx requires result launchers to be
     * registered before the fragment is created.
     */
    private final ActivityResultLauncher<Intent> allergenCheckLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new AllergenCheckCallback());
    /**
     * Runs for every result code, including cancel, so the product information is fetched again
     * with the current raw data after the allergen check screen closes.
     */
    private class AllergenCheckCallback implements ActivityResultCallback<ActivityResult> {
        @Override
        public void onActivityResult(ActivityResult result) {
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

    public class BookMarkItem{
        public String title;
        public String url;
    }
    private BookMarkItem bookMarkItem;
    private StringBuilder bookMarkAllItem;

    public class AddressBookItem {
        private String name;
        private String sound;
        private String text;
        private String address;
        private String url;
        private String[] tel;
        private String[] mail;
    }
    private AddressBookItem addrBookItem;
    private StringBuilder addrAllItemString;

    private String emailRawdata;
    private String rawJanCode;

    private Parameter param;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        new Handler();
        if(savedInstanceState != null){
            // 再生成された場合
            isRecreate = true;
        }

        // Captured before the arguments are read, so it is true only when this fragment instance
        // had no icon yet. If the view is rebuilt on the same instance, the field is already set,
        // and the add or inquire requests below are not sent again.
        boolean needIconRequest = (this.icon == null);
        String showRatingBarAndroid = SettingsV4.getInstance().getConfig_read_result_wide();
        // An empty remote setting triggers a fetch of remote config. The value read here is not
        // used further in this method.
        if(showRatingBarAndroid == null || showRatingBarAndroid.length() == 0) {
            FirebaseUtil.getRemoteConfig(getActivity());
        }

        Bundle bundle = getArguments();
        if(bundle != null){
            param = new Parameter(bundle);
            // The top area setting from the arguments is applied only when the bundle carries the
            // expected parameters.
            if(param.hasParam()) {
                ((BaseFragmentActivity)getActivity()).setTopAreaGone(bundle.getBoolean("topAreaGone"));
            }
            ((BaseFragmentActivity)getActivity()).setActionBarMenuVisible(4);

            this.icon = (BaseIconV4) bundle.getSerializable("icon");
            if(this.icon != null) {
                // The base class works on an icons array, so the single decoded icon is wrapped as
                // its only element.
                this.icons = new BaseIconV4[1];
                this.icons[0] = this.icon;
            }
        }

        // Assumes the arguments supplied an icon. With no bundle or no "icon" entry, this
        // dereference fails.
        final String rawType 		= this.icon.getSource().getType();
        // Read before the stamp-rally rewrite below, so the GS1 test and the URL match both use
        // the decoded value, not the replacement URL.
        final String classification = this.icon.getSource().getRawData();

        // スタンプラリー2倍
        if(SettingsV4.getInstance().getStamprallyDoubleType()){
            if("https://www.qrservice.example/client/lu/otoku/stamp".equals(classification)){
                isDoubleStamp = true;
                String doubleUrl = SettingsV4.getInstance().getStamprallyDoubleUrl();
                if(doubleUrl != null && doubleUrl.length() > 0){
                    this.icon.getSource().setRawData(doubleUrl);
                }
            }
        }

        boolean isGS1 = false;
        // Under GS1 element strings, a 16-character value starting with "01" is application
        // identifier 01 followed by a 14-digit GTIN. A leading GTIN digit of 0 means it carries a
        // 13-digit JAN/EAN code. For example, "0104912345678904" holds the GTIN 04912345678904,
        // which is the EAN 4912345678904. Other GS1 payloads fall through to the NW7 layout.
        if(("GS1".equals(rawType) || "GS1Stacked".equals(rawType) || "GS1Composite".equals(rawType)) && classification != null
                && classification.length() == 16 && classification.startsWith("010")){
            // JAN/EAN
            isGS1 = true;
        }

        // This test must stay ahead of the NW7 branch, because the GS1 type names also appear in
        // that branch's list and would otherwise win.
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
            // Layout choice depends on the device language. Outside Japanese, both JAN and QR
            // results use the basic layout and skip the product information setup.
            if(LogicUtil.isJapaneseLang()) {
                if ("JAN".equals(rawType)) {
                    this.layoutType = LayoutType.JAN;
                    if(AdmobPreloadManager.isSmallReadResultJanQr()){
                        this.baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_icon_detail_new_decode_result_jan2, container, false);
                    }else {
                        this.baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_icon_detail_new_decode_result_jan3, container, false);
                    }
                    setupJanLayout(needIconRequest);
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

            SettingsV4 settings = SettingsV4.getInstance();
            // The counter is persisted only up to 10. "Decode_Result_10" is logged exactly once,
            // on the tenth camera or gallery result, and later results leave the stored value at
            // 10. For example, a stored 9 becomes 10 and logs the event, and a stored 10 becomes
            // 11 and nothing is written.
            int timesDecodeResult = settings.getTimesDecodeResult();
            timesDecodeResult++;
            if(timesDecodeResult <= 10){
                if(timesDecodeResult == 10){
                    LogManager.getInstance().addLogByViewCounts("Decode_Result_10", "", true);
                }
                // A failed save is only printed. The view is still returned, and the same count
                // may be retried next time.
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
     * Used for non-Japanese locales. The base initializers run in order, the ads follow, and then
     * the icon requests.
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

        DisplayInfo info = MyApplication.getMyApplication().getDisplayInfo();
        int actionbarHeight = 48;
        int paddingSp = 10;
        // Caption size is derived from the screen height minus two 48 sp action bars and the
        // status bar. With scaledDensity 3, height 2400 and status bar 72, this gives 2400 - 288 -
        // 72 = 2040. The integer division gives 2040 / 10 * 3 = 612, minus 30 padding is 582, and
        // 582 / 8 = 72.75. Truncating and dividing by 3 gives a 24 dip caption and a 22 dip date.
        int widthPixels = (int)(info.height - actionbarHeight * info.scaledDensity * 2 - info.statusBarHeight);
        float dpi = widthPixels / 10 * 3 - paddingSp * info.scaledDensity;
        float sp = dpi / 2 / 4;
        float sp10 = (int)sp / info.scaledDensity;
        iconInfoCaption.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)sp10);
        iconDate 		= (TextView)baseLayout.findViewById(R.id.date);
        iconDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)sp10-2);

        text 			= (TextView)baseLayout.findViewById(R.id.text);

        addIconBtn_image = baseLayout.findViewById(R.id.add_icon);
        if(addIconBtn_image != null) {
            addIconBtn_image.setOnClickListener(this);
        }
        // Disabled only when the view is a Button and the user has no id yet. Other view types
        // stay clickable.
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

        doBasicInitialize();

        doBasicInitializeAfter();

        doLinkInitialize();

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

        // The observer is registered before the requests are posted, so their responses reach this
        // fragment.
        getConnectController().setObserver(this);
        getConnectController().enableObserver();

        // 照会、あるいは追加のAPIリクエストをする
        if (param.needIconRequest && needIconRequest && this.icons != null && this.icons.length > 0) {
            if (icons[0].hasIconitId()) {
                // Posted so the request starts after onCreateView has returned the layout.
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
                        // Copied into an ArrayList because Arrays.asList returns a fixed-size view
                        // backed by the array.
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

    private void setupQRLayout(boolean needIconRequest){
        if(param.isActivity) {
            baseLayout.findViewById(R.id.top_area).setVisibility(View.GONE);
        }

        if(((BaseFragmentActivity)getActivity()).isTopAreaGone()){
            LinearLayout top_area = (LinearLayout)baseLayout.findViewById(R.id.top_area);
            top_area.setVisibility(View.GONE);
        }

        // The QR layouts must contain all of these cells and buttons, because listeners are
        // attached without null checks.
        dataCellIcon = (ImageView)baseLayout.findViewById(R.id.data_cell_icon);
        dataCellText = (TextView)baseLayout.findViewById(R.id.data_cell_text);
        dataCellArrow = (ImageView)baseLayout.findViewById(R.id.data_cell_arrow);
        dataCellIcon.setOnClickListener(this);
        dataCellText.setOnClickListener(this);
        dataCellArrow.setOnClickListener(this);

        pickupCellIcon = (ImageView)baseLayout.findViewById(R.id.pickup_cell_icon);
        pickupCellText = (TextView)baseLayout.findViewById(R.id.pickup_cell_text);
        actionBtn = (Button)baseLayout.findViewById(R.id.action_btn);
        actionBtn.setOnClickListener(this);

        copyBtn = (RelativeLayout)baseLayout.findViewById(R.id.copy_btn);
        shareBtn = (RelativeLayout)baseLayout.findViewById(R.id.share_btn);
        displayqrBtn = (RelativeLayout)baseLayout.findViewById(R.id.display_qr_btn);
        copyBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        displayqrBtn.setOnClickListener(this);

        addIconBtn_image = baseLayout.findViewById(R.id.add_icon);
        // Unlike the basic layout, add_icon is required here, because it is dereferenced before
        // the null test below.
        addIconBtn_image.setOnClickListener(this);
        if(User.getInstance().getIconitId() == null || User.getInstance().getIconitId().length() == 0){
            if(addIconBtn_image != null && addIconBtn_image instanceof Button) {
                addIconBtn_image.setEnabled(false);
            }
        }

        doBasicInitialize();

        doBasicInitializeAfterQR();

        doLinkInitialize();

        adArea 			= (ViewGroup)baseLayout.findViewById(R.id.ad_area);
        ViewGroup adFrame = (ViewGroup)baseLayout.findViewById(R.id.ad_frame);
        // consumeフラグ有効の場合にはバナーを表示しない
        if(SettingsV4.getInstance().getDeleteAdFlag()){
            // The ad frame exists only in some QR layouts, so it is null-checked, while ad_area is
            // required.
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

}
