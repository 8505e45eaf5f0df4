package jp.teldera.app_barcodereader.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.util.Locale;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.activity.TextActivity;
import jp.teldera.app_barcodereader.activity.WriteCommentActivity;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.RewardAdProduct;
import jp.teldera.app_barcodereader.connect.ConnectSimpleListener;
import jp.teldera.app_barcodereader.connect.ImageConnectCacheManagerV4;
import jp.teldera.app_barcodereader.connect.monotalk.GetGoodsTask;
import jp.teldera.app_barcodereader.dialogfragment.ProgressDialogFragment;
import jp.teldera.app_barcodereader.model.icon.BaseAction;
import jp.teldera.app_barcodereader.model.icon.BaseIconV4;
import jp.teldera.app_barcodereader.model.icon.Params;
import jp.teldera.app_barcodereader.model.json.response.MonotalkGoodsResponse;
import jp.teldera.app_barcodereader.model.json.response.PointActionResponse;
import jp.teldera.app_barcodereader.model.log.LogManager;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.util.ImageUtil;
import jp.teldera.app_barcodereader.util.LogUtil;
import jp.teldera.app_barcodereader.util.LogicUtil;
import jp.teldera.app_barcodereader.util.PermissionUtil;

/**
 * Result screen for a decoded code; the layout variant decides which cells are shown, which clicks
 * do anything and which events are logged.
 */
public class IconDetailNewDecodeResultFragment extends IconDetailNewBaseFragment {

    private enum LayoutType{
        JAN,QR,NW7,GS1,BASIC;
    }
    private LayoutType layoutType = LayoutType.BASIC;
    private ViewGroup baseLayout;
    private ViewGroup adArea;
    private AdProduct ad_product;
    private TextView dataCellText;

    private Runnable delayRequest;
    private RatingBar showRatingBar;
    private TextView showRatingScores;

    private ImageView iconImage;
    private LinearLayout ratingbarCell;
    private TextView item_caption;
    private String rawJanCode;
    private LinearLayout comment_to_get_point_btn;
    private ImageView monotalkArrowImage;
    private RelativeLayout monotalkTransferArea;
    private TextView allergenAlertText;
    private MonotalkGoodsResponse goods;

    // アクションフラグ制御用
    private int showType;
    private RewardAdProduct wupAdProduct;
    private PointActionResponse wupActionResponse;
    private BaseIconV4 icon;
    private Bitmap onceImage;

    /**
     * Dispatches the main action by showType: 0 shop, 1 web page, 2 mail, 3 address book, 4 phone,
     * 5 raw text. Any other value does nothing.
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
            // When the user has turned off the jump confirmation, the page opens directly instead
            // of going through the confirmation step.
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
                // The text screen is opened from a new thread, which calls Looper.prepare() first;
                // dataCellText is read on that thread, and getActivity() can be null there if the
                // fragment was detached in the meantime.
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
     * Sets up the product caption and rating for a JAN code. The first three digits decide between
     * a coupon code and a product lookup.
     */
    private void setupItemInfo(){
        String janCode = icon.getSource().getRawData();
        int contryCode = 0;
        try {
            // Codes shorter than three characters or with a non-numeric prefix leave contryCode at
            // 0, so they are treated as ordinary product codes and still looked up.
            contryCode = Integer.parseInt(janCode.substring(0,3));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Prefixes 981-983 and 990-999 are shown as coupon codes. Example: "9912345678901" has
        // prefix 991, so it shows the coupon caption and skips the lookup.
        if((981 <= contryCode && contryCode <= 983)||(990 <= contryCode && contryCode <= 999)){
            // クーポン用JANコードの場合、シンプルタイプ
            item_caption.setText(R.string.jan_item_coupon);
        }
        else {
            // The rating cell, the review button and the tap target for the product page are only
            // shown for Japanese UI; the lookup runs in every language.
            if (LogicUtil.isJapaneseLang()) {

                if (comment_to_get_point_btn != null) {
                    comment_to_get_point_btn.setVisibility(View.VISIBLE);
                }

                ratingbarCell.setVisibility(View.VISIBLE);
                monotalkArrowImage.setVisibility(View.VISIBLE);
                monotalkTransferArea.setOnClickListener(this);
            }
            getItemMonotalk(janCode);

            // rawJanCode is only set for non-coupon codes, so the comment screen gets null if it
            // is opened for a coupon.
            rawJanCode = janCode;
        }
    }
    /**
     * Looks up the product asynchronously; the listener updates views through handler, so it may
     * run after the view is gone.
     */
    private void getItemMonotalk(String janCode) {
        GetGoodsTask connect = new GetGoodsTask(handler, new GetGoodsTask.Listener() {

            @Override
            public void onPostExecute(final MonotalkGoodsResponse response) {
                // A null response is handled the same way as a network error: caption falls back,
                // rating hidden, comment button disabled.
                if(response == null){
                    // APIエラー
                    onError();
                }
                else {
                    goods = response;
                    // An empty or missing product name is treated as "no product data", even if
                    // the response is otherwise present.
                    if(goods.goods_name!=null && !"".equals(goods.goods_name)){
                        // 商品名設定
                        item_caption.setText(goods.goods_name);
                        int rates = -1;
                        try {
                            int score = Integer.parseInt(goods.score);
                            // Maps a 0-100+ score to stars: 100+ gives 5, 80-99 gives 4, 50-79
                            // gives 3, 21-49 gives 2, 1-20 gives 1, 0 gives 0, and a negative or
                            // unparseable score gives -1.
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
                            // A missing or non-numeric review count is shown as 0.
                            reviews = Integer.parseInt(goods.reviews);
                        } catch (Exception e) {
                            e.printStackTrace();
                            reviews = 0;
                        }

                        // Example: score 85 with 12 reviews shows four stars and "4.0(12)". With a
                        // negative or unparseable score, "-" is shown instead of a number.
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
                        ratingbarCell.setVisibility(View.GONE);

                        if(comment_to_get_point_btn !=null){
                            comment_to_get_point_btn.setEnabled(false);
                        }

                    }
                    // The allergen warning is shown only when the product is flagged "1" and the
                    // user has enabled allergen checking. It is evaluated whether or not a product
                    // name was found.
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
     * Opens a PMDA page for a GS1 code: 1 general, 2 professional, 3 document search. Other
     * values, and codes under 14 characters, do nothing.
     */
    private void clickActionGs1Tenbun(int item) {
        String code;
        code = icon.getSource().getRawData();
        if (code == null ||code.length() < 14) {
            return;
        }
        // Only the last 14 characters are used, so any leading data in the raw code is dropped.
        // Example: 16 characters become characters 3-16.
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
        // No ActivityNotFoundException handling here; it falls through to the catch in onClick.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void onClick(View v) {
        // Taps within the 500 ms window set at the end of the previous click are ignored, to
        // suppress double taps.
        if(!canClick()) return;
        try {
            int id = v.getId();
            switch (id) {
                case R.id.data_cell_text:
                case R.id.data_cell_icon:
                case R.id.data_cell_arrow:
                    // Click analytics are only recorded for Japanese UI on the QR layout.
                    if (LogicUtil.isJapaneseLang()) {
                        if (layoutType == LayoutType.QR) {
                            LogManager.getInstance().addLogByViewCounts("DecResult_RawData", "", true);
                        }
                    }

                    // テキストそのまま表示
                    try {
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

                    // Registers the first icon as a favourite. If it has no image URL it posts
                    // directly; otherwise it first uploads an image taken from the cache.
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
                            // A loaded one-time image takes precedence over the cached icon image.
                            if(icons[0].hasOnceImageURL() && onceImage!=null){
                                // onceImageが取得できていれば優先的に使う
                                transImage = onceImage;
                            }
                            // サイズ調節
                            Bitmap transImageOrg = transImage;
                            if(transImage!=null) {
                                // アイコンの調節
                                int w = transImage.getWidth();
                                int h = transImage.getHeight();
                                Bitmap scaledImage = null;
                                // Images that are non-square or larger than 400 px on a side are
                                // squared. Example: 300x200 gives a 300 square; 800x600 gives 400;
                                // 1000x350 gives 350.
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


                                requestImageFileUpload(transImage,new ConnectSimpleListener(){

                                    @Override
                                    public void onConnectStart() {
                                        // Upload callbacks may arrive off the main thread, so
                                        // dialog show/dismiss is posted to handler; failures such
                                        // as a detached fragment are swallowed.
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

                                // These bitmaps are recycled straight after the upload request is
                                // issued, so the upload must have finished using them by then. The
                                // cached or once image itself (transImageOrg) is never recycled
                                // here.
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
                // Falls back to an empty product name when the lookup has not returned yet or
                // failed.
                case R.id.comment_to_get_point_btn:
                    LogManager.getInstance().addLogByViewCounts("Show_Monotalk_Review_View", "", true);
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), WriteCommentActivity.class);
                    intent.putExtra("rawJanCode", rawJanCode);
                    intent.putExtra("productName", goods != null ? goods.goods_name : "");
                    startActivity(intent);
                    break;
                case R.id.icon:
                    clickActionFindFirstUrl();
                    break;
                case R.id.monotalk_transfer_area:
                    clickActionMonotalk();
                    break;
                // The three action buttons only act on the GS1 layout.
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
        // Set even when a handler threw, so the double-tap window always starts.
        clickedDelay = System.currentTimeMillis() + 500;
    }

    /**
     * Returns true only when CALL_PHONE is already granted. Otherwise it shows the request dialog
     * (code 2002) and returns false, so the caller does not act on this tap.
     */
    private boolean showPermissionDialogTel(){
        boolean result = false;
        if(!PermissionUtil.havePermission(getActivity(), "android.permission.CALL_PHONE")){
            PermissionUtil.showPermissionDialog(getActivity(), getParentFragmentManager(), "", MyApplication.getResourceString(R.string.permission_use_call_phone), new String[] {"android.permission.CALL_PHONE"}, 2002);
        }
        else {
            result = true;
        }
        return result;
    }

    /**
     * Same as the phone check, for READ_CONTACTS with request code 2003.
     */
    private boolean showPermissionDialogPhonebook(){
        boolean result = false;
        if(!PermissionUtil.havePermission(getActivity(), "android.permission.READ_CONTACTS")){
            PermissionUtil.showPermissionDialog(getActivity(), getParentFragmentManager(), "", MyApplication.getResourceString(R.string.permission_use_phonebook), new String[] {"android.permission.READ_CONTACTS"}, 2003);
        }
        else {
            result = true;
        }
        return result;
    }

    private void startShopFunction(Uri uri){
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            // Any failure to open the link, such as no app handling the URI, shows a toast
            // instead.
            Toast.makeText(getActivity().getApplicationContext(), R.string.activity_not_found_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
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
        super.onPause();
        if (ad_product != null) {
            try {
                ad_product.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Copies the product name into the icon for later use; goods_name may be null or empty if
        // the lookup found nothing.
        if(layoutType == LayoutType.JAN && goods != null){
            // 取得した商品名をアイコンにセット
            icons[0].setTitle(goods.goods_name);
        }

        // The one-time image is owned by this fragment and recycled here once the view is gone.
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
        // Removes any pending delayRequest so it does not run against a destroyed view.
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
}
