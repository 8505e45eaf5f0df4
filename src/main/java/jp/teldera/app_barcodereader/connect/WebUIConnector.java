/*
 * Builds WebUIRequest pairs of a URL and a JSON POST body for screens shown in a WebView and for a
 * few web APIs. Most factories pick the URL from ConnectConfig.getWebUrl by ConnectType and
 * serialize a request object with JSONIC. Usually null suppression is on, so unset fields are left
 * out of the body. The map-taking variants copy the caller's entries into a LocalRequest params
 * map and then add fixed keys such as iconitId and from. The screen shortcuts fall back to the
 * header-only body when their map is null or empty. No state is shared between calls, since each
 * builds fresh objects.
 */
package jp.teldera.app_barcodereader.connect;

import java.util.HashMap;

import jp.teldera.app_barcodereader.model.basic.CommonType;
import jp.teldera.app_barcodereader.model.icon.BaseIconV4;
import jp.teldera.app_barcodereader.model.icon.Source;
import jp.teldera.app_barcodereader.model.json.WebUI;
import jp.teldera.app_barcodereader.model.json.request.AccountResetPassword;
import jp.teldera.app_barcodereader.model.json.request.BaseRequest;
import jp.teldera.app_barcodereader.model.json.request.BookActionRequest;
import jp.teldera.app_barcodereader.model.json.request.IconAddRequest;
import jp.teldera.app_barcodereader.model.json.request.IconAddWebUIRequest;
import jp.teldera.app_barcodereader.model.json.request.ParamRequest;
import jp.teldera.app_barcodereader.util.IconUtil;
import jp.teldera.app_barcodereader.util.LogUtil;
import jp.teldera.app_barcodereader.util.TimeUtil;

import net.arnx.jsonic.JSON;

/**
 * WebUIConnectorクラス
 *
 * WebViewと接続する各リソースへのコネクタ
 */

public class WebUIConnector {

    /**
     * 基本ヘッダのリクエストデータを作成
     *
     * @param connectType 接続先種別
     * @return 作成したリクエスト
     */
    public static WebUIRequest createBasicHeaderRequest(final ConnectType connectType) {
        // The body here is a bare BaseRequest with no params map, so only the fields BaseRequest
        // itself fills in are sent.
        WebUIRequest request = new WebUIRequest();
        BaseRequest baseRequest = new BaseRequest();
        JSON jsonic = new JSON();
        // With suppressNull on, JSONIC leaves out null-valued fields, so anything BaseRequest
        // leaves unset does not appear in the body.
        jsonic.setSuppressNull(true);
        request.post = jsonic.format(baseRequest);
        request.url = ConnectConfig.getWebUrl(connectType);
        // Only the body is logged here, not the URL, unlike most builders below.
        LogUtil.s(request.post);
        return request;
    }

    /**
     * パラメータ付きの基本ヘッダのリクエストデータを作成
     *
     * @param connectType 接続先種別
     * @param jsonMap パラメータ
     * @return 作成したリクエスト
     */
    public static WebUIRequest createBasicHeaderRequest(final ConnectType connectType, HashMap<String, Object> jsonMap) {
        WebUIRequest request = new WebUIRequest();
        LocalRequest localRequest = new LocalRequest();
        JSON jsonic = new JSON();
        jsonic.setSuppressNull(true);
        // A null map is ignored and an empty map adds nothing, so getParams is never called and
        // params stays null, which suppression then drops from the body.
        localRequest.put(jsonMap);
        request.post = jsonic.format(localRequest);
        request.url = ConnectConfig.getWebUrl(connectType);
        LogUtil.s(request.post);
        return request;
    }

    /**
     * シート画面への遷移リクエスト
     */
    public static WebUIRequest createSheetRequest() {
        // Passing null sends the call down the header-only branch of the overload below.
        return createSheetRequest(null);
    }

    /**
     * シート画面への遷移リクエスト
     */
    public static WebUIRequest createSheetRequest(HashMap<String, Object> jsonMap) {
        // Null and empty maps both take the header-only path; only a map with at least one entry
        // produces a params object.
        if (jsonMap != null && jsonMap.size() != 0) {
            return createBasicHeaderRequest(ConnectType.WEB_SHEET, jsonMap);
        }
        return createBasicHeaderRequest(ConnectType.WEB_SHEET);
    }

    /**
     * 旧アイコン詳細用（新規アイコン詳細の場合は使用しない）
     */
    @Deprecated
    public static WebUIRequest _createIconDetailRequest() {
        WebUIRequest request = new WebUIRequest();
        LocalRequest localRequest = new LocalRequest();
        // The static encode is used without setSuppressNull, so null fields are not suppressed
        // here, unlike the builders that configure their own JSON instance.
        request.post = JSON.encode(localRequest);
        request.url = ConnectConfig.getWebUrl(ConnectType.WEB_ICON_DETAIL);
        LogUtil.s(request.url);
        LogUtil.s(request.post);
        return request;
    }

    /**
     * ICON詳細用（下層からの遷移）
     */
    public static WebUIRequest createIconDetailRequestWithFrom(final String iconitId, final String from, final HashMap<String, Object> jsonMap) {
        WebUIRequest request = new WebUIRequest();
        LocalRequest localRequest = new LocalRequest();
        JSON jsonic = new JSON();
        jsonic.setSuppressNull(true);
        // Order matters: caller entries go in first, then iconitId and from overwrite same-named
        // keys; e.g. a map holding from "a" with from argument "b" sends from "b".
        localRequest.put(jsonMap);
        localRequest.putIconitId(iconitId);
        localRequest.putFrom(from);
        request.post = jsonic.format(localRequest);
        request.url = ConnectConfig.getWebUrl(ConnectType.WEB_ICON_DETAIL);
        LogUtil.s(request.url);
        LogUtil.s(request.post);
        return request;
    }

    /**
     * ICON詳細用（上層からの遷移）
     */
    public static WebUIRequest createIconDetailRequest2(final String iconitId, final HashMap<String, Object> jsonMap) {
        WebUIRequest request = new WebUIRequest();
        LocalRequest localRequest = new LocalRequest();
        JSON jsonic = new JSON();
        jsonic.setSuppressNull(true);
        // iconitId is written after the caller's map, so it replaces any iconitId the map carried;
        // no from key is added on this path.
        localRequest.put(jsonMap);
        localRequest.putIconitId(iconitId);
        request.post = jsonic.format(localRequest);
        request.url = ConnectConfig.getWebUrl(ConnectType.WEB_ICON_DETAIL);
        LogUtil.s(request.url);
        LogUtil.s(request.post);
        return request;
    }

    public static WebUIRequest createPageRequest(final String iconitId, final String page, final HashMap<String, Object> jsonMap) {
        WebUIRequest request = new WebUIRequest();
        LocalRequest localRequest = new LocalRequest();
        JSON jsonic = new JSON();
        jsonic.setSuppressNull(true);
        localRequest.put(jsonMap);
        localRequest.putIconitId(iconitId);
        request.post = jsonic.format(localRequest);
        // The page string is appended to the base URL verbatim, with no separator or encoding
        // added, so the caller must supply it in the exact form the server expects.
        request.url = ConnectConfig.getWebUrl(ConnectType.WEB_BASE) + page;
        LogUtil.s(request.url);
        LogUtil.s(request.post);
        return request;
    }

    /**
     * 画面表示リクエスト作成
     */
    public static WebUIRequest createRequest(final ConnectType connectType, final HashMap<String, Object> jsonMap) {
        WebUIRequest request = new WebUIRequest();
        LocalRequest localRequest = new LocalRequest();
        JSON jsonic = new JSON();
        jsonic.setSuppressNull(true);
        // Same as the map overload of createBasicHeaderRequest, except the URL is logged too and a
        // null or empty map still yields a LocalRequest body.
        localRequest.put(jsonMap);
        request.post = jsonic.format(localRequest);
        request.url = ConnectConfig.getWebUrl(connectType);
        LogUtil.s(request.url);
        LogUtil.s(request.post);
        return request;
    }

    /**
     * 本棚APIのリクエスト作成
     */
    public static WebUIRequest createBookActionRequest(final String iconitId, final String bookId) {
        WebUIRequest request = new WebUIRequest();
        BookActionRequest bookRequest = new  BookActionRequest();
        bookRequest.params.bookId = bookId;
        bookRequest.params.iconitId = iconitId;
        // Encoded without null suppression, so a null bookId or iconitId is written into the body
        // as null rather than omitted.
        request.post = JSON.encode(bookRequest);
        request.url = ConnectConfig.getWebUrl(ConnectType.WEB_BOOK);
        LogUtil.s(request.url);
        LogUtil.s(request.post);
        return request;
    }

    /**
     * アイコン作成リクエスト作成
     */
    public static WebUIRequest createIconAddRequest(final BaseIconV4 icon) {
        WebUIRequest request = new WebUIRequest();
        // All fields below are set on the object returned by clone(), so the caller's icon does
        // not have these assignments made on it.
        BaseIconV4 addIcon = icon.clone();
        // label and dataType are derived from the icon's title and image type so the serialized
        // body carries them as plain fields.
        addIcon.label = addIcon.getIconTitle();
        addIcon.dataType = CommonType.imageType2dataType(addIcon.getImageType());
        // iconImage is reassigned only when hasIconImage reports an image; otherwise the clone
        // keeps whatever iconImage value it already had.
        if (addIcon.hasIconImage()) {
            addIcon.iconImage = addIcon.getIconImage();
        }
        LogUtil.s("     label: " + addIcon.label);
        LogUtil.s("  dataType: " + addIcon.dataType);
        LogUtil.s(" imageType: " + addIcon.imageType);
        LogUtil.s("     iconImage: " + addIcon.iconImage);

        JSON jsonic = new JSON();
        jsonic.setSuppressNull(true);
        // op is set on the clone that is serialized, not on the caller's icon, so "Add" reaches
        // this request's body.
        addIcon.op = "Add";
        IconAddWebUIRequest res = new IconAddWebUIRequest(addIcon);
        request.post = jsonic.format(res);
        request.url = ConnectConfig.getWebUrl(ConnectType.WEB_ICON_ADD);

        return request;
    }

    /**
     * パスワード再設定用URLのメール送信リクエスト
     *
     * @param token     トークン
     * @param mailAddress   メールアドレス
     */
    public static WebUIRequest createAccountResetPasswordRequest(final String token, final String mailAddress) {
        WebUIRequest request = new WebUIRequest();
        AccountResetPassword passwordRequest = new AccountResetPassword();
        JSON jsonic = new JSON();
        jsonic.setSuppressNull(true);
        // A null token or mailAddress is dropped from the body by the suppression setting above.
        passwordRequest.params.token = token;
        passwordRequest.params.mailAddress = mailAddress;

        request.post = jsonic.format(passwordRequest);
        request.url = ConnectConfig.getWebUrl(ConnectType.WEB_ACCOUNT_RESET);

        return request;
    }

    /**
     *  バリュー付き作成リクエスト作成
     */
    public static WebUIRequest createParamRequestByWebUI(final WebUI webUI) {
        WebUIRequest res = new WebUIRequest();
        // The URL is taken as is from webUI.page rather than from ConnectConfig, and the params
        // are wrapped in a ParamRequest and encoded without null suppression.
        res.post = JSON.encode(new ParamRequest(webUI.params));
        res.url = webUI.page;
        return res;
    }

    /**
     * 旧アイコン作成用（新規アプリ内アイコン作成の場合は使用しない）
     */
    @Deprecated
    public static WebUIRequest _createIconAddRequest() {
        WebUIRequest request = new WebUIRequest();
        IconAddRequest param = new IconAddRequest();
        BaseIconV4 icon = new BaseIconV4();
        // Each call gets a request id from IconUtil and an operation time from TimeUtil.getGMT, so
        // two calls produce different bodies.
        icon.reqId = IconUtil.getRequestId();
        Source source = new Source();
        source.type = "JAN";
        source.rawData = "null";
        icon.opTime = TimeUtil.getGMT();

        param.icon = icon;
        request.post = JSON.encode(param);
        request.url = ConnectConfig.getWebUrl(ConnectType.WEB_ICON_ADD);
        LogUtil.s(request.url);
        LogUtil.s(request.post);
        return request;
    }

    /**
     * フィード(リスト)画面への遷移リクエスト作成
     */
    public static WebUIRequest createFeedRequest() {
        return createFeedRequest(null);
    }

    /**
     * フィード(リスト)画面への遷移リクエスト作成
     */
    public static WebUIRequest createFeedRequest(HashMap<String, Object> jsonMap) {
        // Null and empty maps both fall back to the header-only feed request.
        if (jsonMap != null && jsonMap.size() != 0) {
            return createBasicHeaderRequest(ConnectType.WEB_FEED, jsonMap);
        }
        return createBasicHeaderRequest(ConnectType.WEB_FEED);
    }

    public static WebUIRequest createIconCreateRequest() {
        return createBasicHeaderRequest(ConnectType.WEB_ICON_CREATE);
    }

    /**
     * トピックスへの遷移リクエスト作成
     */
    public static WebUIRequest createTopicsRequest() {
        return createBasicHeaderRequest(ConnectType.WEB_TOPICS);
    }

    /**
     * マイページ(設定)への遷移リクエスト作成
     */
    public static WebUIRequest createAccountRequest() {
        return createBasicHeaderRequest(ConnectType.WEB_ACCOUNT);
    }
    
    public static WebUIRequest createAccountRequest(HashMap<String, Object> jsonMap) {
        // Null and empty maps both fall back to the header-only account request.
        if (jsonMap != null && jsonMap.size() != 0) {
            return createBasicHeaderRequest(ConnectType.WEB_ACCOUNT, jsonMap);
        }
        return createBasicHeaderRequest(ConnectType.WEB_ACCOUNT);
    }

    /**
     * マイページ(設定)への遷移リクエスト作成(下層用)
     */
    public static WebUIRequest createAccountRequestWithFrom(String from) {
        // Because the map always holds the from key, even when from is null, this path always
        // takes the map branch of createAccountRequest.
        HashMap<String, Object> jsonMap = new HashMap<>();
        jsonMap.put("from", from);
        return createAccountRequest(jsonMap);
    }

    /**
     * 設定画面のプロフィール(アカウント)への遷移リクエスト作成
     */
    public static WebUIRequest createAccountProfileRequest() {
        return createBasicHeaderRequest(ConnectType.WEB_ACCOUNT_PROFILE);
    }

    /**
     * アカウントQR画面への遷移リクエスト作成
     */
    public static WebUIRequest createAccountQRRequest() {
        return createBasicHeaderRequest(ConnectType.WEB_ACCOUNT_QR);
    }

    /**
     * 設定画面のアカウント削除(退会)画面への遷移リクエスト作成
     */
    public static WebUIRequest createAccountDeleteRequest() {
        return createBasicHeaderRequest(ConnectType.WEB_ACCOUNT_DELETE);
    }

    /**
     * 設定画面のお知らせの遷移リクエスト作成
     */
    public static WebUIRequest createNoticeRequest() {
        return createBasicHeaderRequest(ConnectType.WEB_NOTICE);
    }

    /**
     * 設定画面のお問い合わせ(サポート)の遷移リクエスト作成
     */
    public static WebUIRequest createInquiryRequest() {
        return createBasicHeaderRequest(ConnectType.WEB_SUPPORT);
    }

    /**
     * WebUIのリクエスト用格納オブジェクト
     */
    public static class WebUIRequest {
        /**
         * Destination address, either resolved from ConnectConfig or passed through by the caller.
         */
        public String url;
        /**
         * JSON text sent as the POST body.
         */
        public String post;
    }

    /**
     * Json作成するPOJO
     */
    public static class LocalRequest extends BaseRequest {
        /**
         * Created lazily by getParams, so it stays null until a key is actually added.
         */
        public HashMap<String, Object> params;

        public void put(HashMap<String, Object> map) {
            if (map == null) {
                return;
            }
            // Entries are copied one by one, so later puts overwrite earlier keys; the values
            // themselves are shared with the caller's map, not copied.
            for (String key : map.keySet()) {
                getParams().put(key, map.get(key));
            }
        }

        public void putFrom(String from) {
            getParams().put("from", from);
        }

        public void putIconitId(String iconitId) {
            getParams().put("iconitId", iconitId);
        }

        /**
         * Creates the map on first use, so putFrom and putIconitId always leave params non-null
         * even when no caller map was given.
         */
        public HashMap<String,Object> getParams() {
            if (params == null) {
                params = new HashMap<String, Object>();
            }
            return params;
        }
    }

    public static class LocalParams {
        public String from;
        public boolean added;
        public String iconitId;
    }


}
