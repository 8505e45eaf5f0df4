/*
 * Collects the app's server, web-page and image addresses as string constants, and provides
 * helpers that turn a ConnectType into a request URL. Every own-server constant is built from the
 * five host fields or URL_ICONIT_SITE, and all of them switch to the app.server system property
 * when it is set. getUrl returns image and notice bases directly. It sends the v4 range of
 * ConnectType to getWebUrl and builds the v3 API URLs itself, from URL_HOST, a path and the json/
 * suffix. getWebUrl picks the web UI or the v4 API host by ordinal range. factoryImageUrl adds an
 * id to an image base, and getDomainName extracts the host part of a URL.
 */
package jp.teldera.app_barcodereader.connect;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.teldera.app_barcodereader.parser.IconitParser;
import jp.teldera.app_barcodereader.util.LogUtil;

/**
 * 接続設定クラスです。
 *
 */
public class ConnectConfig {

    /**
     * The one setting for the own servers' addresses: the system property app.server (a base URL ending
     * in "/", e.g. http://127.0.0.1:8080/) takes the place of every own host below; unset, each keeps its own.
     */
    public static final String SERVER = System.getProperty("app.server");
    public static final String API_HOST = SERVER != null ? SERVER : "https://api.service.example/";
    /**
     * Base for the help, rule, privacy, news and client/lu page constants below; the client/lu
     * JSON endpoints use API_HOST instead.
     */
    public static final String WWW_HOST = SERVER != null ? SERVER : "https://www.service.example/";
    /**
     * Feeds URL_V4_WEBUI_HOST, the base getWebUrl uses for the web UI range of ConnectType.
     */
    public static final String WEBUI_HOST = SERVER != null ? SERVER : "https://webui.service.example/";
    /**
     * Base for the goods, review, allergen and campaign constants named URL_MONOTALK_*, although
     * URL_MONOTALK itself is built on URL_ICONIT_SITE.
     */
    public static final String GOODS_HOST = SERVER != null ? SERVER : "https://goods-review.example/";
    /**
     * URL_DATETIME is the one constant in this class built on this host.
     */
    public static final String TIME_HOST = SERVER != null ? SERVER : "https://us-central1-your-project-id.cloudfunctions.net/";

    /**
     * ホームページのURL です。
     */
    public static final String URL_ICONIT_SITE = SERVER != null ? SERVER : "http://www.service.example/";

    /**
     * ダウンロードページのURLです。
     */
    public static final String URL_ICONIT_DL_SITE = URL_ICONIT_SITE + "dl/";
    /**
     * Google Play のアプリページURLです。
     */
    public static final String URL_ICONIT_REVIEW = "market://details?id=jp.teldera.app_barcodereader";

    /**
     * ツイッターのURLです。
     */
    public static final String URL_TWITTER = "http://mobile.twitter.com/";

    /**
     * フェイスブックのURLです。
     */
    public static final String URL_FACEBOOK = "http://www.facebook.com/";

    /**
     * APIへアクセスするためのベースURL です。
     */
    public static final String URL_HOST = API_HOST + "client/3/";

    /**
     * Root of the version 3 image paths; the icon, plain, action and cover image bases extend this
     * prefix with further segments.
     */
    public static final String URL_IMAGE = URL_ICONIT_SITE + "image/3/";

    /**
     * アイコン画像サーバのURL です。
     */
    public static final String URL_IMAGE_HOST = URL_ICONIT_SITE + "image/3/icon/";

    /**
     * プレーンアイコン画像のURL です。
     */
    public static final String URL_IMAGE_PLAIN_HOST = URL_ICONIT_SITE + "image/3/icon/plain/";

    /**
     * Help base that URL_ICONIT_LOCOBO_THREAD_HELP extends with thread/, while
     * URL_ICONIT_LOCOBO_HELP_DIRECT points at an anchor inside detail.html.
     */
    public static final String URL_ICONIT_LOCOBO_HELP = URL_ICONIT_SITE + "help/v4/ja/app/locobo/";

    /**
     * Sits under help/kuchikomi/, outside the help/v4 tree used by the neighbouring help
     * constants.
     */
    public static final String URL_ICONIT_BOARD_HELP = URL_ICONIT_SITE + "help/kuchikomi/";

    public static final String URL_ICONIT_LOCOBO_THREAD_HELP = URL_ICONIT_SITE + "help/v4/ja/app/locobo/thread/";
    /**
     * Ends in the #thread fragment, so it points at that anchor within detail.html rather than at
     * a directory.
     */
    public static final String URL_ICONIT_LOCOBO_HELP_DIRECT = URL_ICONIT_SITE + "help/v4/ja/app/locobo/detail.html#thread";


    /**
     * 外部チャットサービスのページです。
     */
    public static final String URL_ZIGEN = "https://chat.example/app/index/";

    /**
     * 外部チャットサービスの紹介ページです。
     */
    public static final String URL_ZIGEN_INTRODUCTION = "https://chat.example/what.html";

    /**
     * Format template whose %d needs an integer argument in String.format; 12 gives
     * .../client/lu/otoku/mission?id=12, while a String argument throws
     * IllegalFormatConversionException.
     */
    public static final String URL_RPG = WWW_HOST + "client/lu/otoku/mission?id=%d";

    /**
     * 提携サービスのトップページです。
     */
    public static final String URL_WELLFY = "https://wellness.example/";

    /**
     * 日時を取得するURLです。
     */
    public static final String URL_DATETIME = TIME_HOST + "datetime";

    /**
     * ヘルプページのURL です。
     */
    public static final String URL_HELP = WWW_HOST + "help/v4/ja/index.html?ua=a";
    /**
     * ヘルプページ(使い方)のURL です。
     */
    public static final String URL_HELP_HOWTO = WWW_HOST + "help/v4/ja/index.html?ua=a#howto";
    /**
     * サポートページのURLです。
     */
    public static final String URL_SUPPORT = WWW_HOST + "app/support-and";
    /**
     * 利用規約ページのURL です。
     */
    public static final String URL_TOS_JP = WWW_HOST + "rule/";
    /**
     * 利用規約ページのURL です。
     */
    public static final String URL_TOS_EN = WWW_HOST + "en/rule/";
    /**
     * プライバシーポリシーページの個人情報保護のURLです。
     */
    public static final String URL_PRIVACY_KOJIN_JP = WWW_HOST + "privacy/#kojin";
    /**
     * プライバシーポリシーページの個人情報保護のURLです。
     */
    public static final String URL_PRIVACY_KOJIN_EN = WWW_HOST + "en/privacy/#kojin";
    /**
     * プライバシーポリシーページのアプリ・プライバシー・セクションのURLです。
     */
    public static final String URL_PRIVACY_APP_JP = WWW_HOST + "privacy/#app";
    /**
     * プライバシーポリシーページのアプリ・プライバシー・セクションのURLです。
     */
    public static final String URL_PRIVACY_APP_EN = WWW_HOST + "en/privacy/#app";
    /**
     * プライバシーポリシーのURLです。
     */
    public static final String URL_PRIVACY_POLICY_JP = WWW_HOST + "privacy/";
    /**
     * プライバシーポリシーのURLです。
     */
    public static final String URL_PRIVACY_POLICY_EN = WWW_HOST + "en/privacy/";
    /**
     * 特定商取引法ページのURLです。
     */
    public static final String URL_TRADELAW = WWW_HOST + "trade_law/";

    /**
     * パスワードリセット用のメールアドレスです。
     */
    public static final String RESET_PW_ADDR = "resetpw@service.example";


    /**
     * アクション画像のベースURLです。
     */
    public static final String URL_ACTION_IMAGE_HOST = URL_ICONIT_SITE + "image/3/icon/action/";
    /**
     * カバー画像のベースURLです。
     */
    public static final String URL_COVER_IMAGE_HOST = URL_ICONIT_SITE + "image/3/icon/cover/";

    /**
     * ピカサWEBアルバムのRSS取得用URLです。
     */
    public static final String URL_PICASA_PHOTO = "https://picasaweb.google.com/data/feed/api/user/%s?alt=rss&q=&start-index=1&max-results=1000&kind=photo";

    /**
     * The %s is filled by String.format, which inserts the argument verbatim, with no URL
     * encoding.
     */
    public static final String URL_MONOTALK = URL_ICONIT_SITE + "p/monotalk/%s";

    /**
     * アレルゲン情報ページのベースURLです。
     */
    public static final String URL_MONOTALK_ALLERGEN = GOODS_HOST + "allergen/page?iconitId=%s";

    /**
     * Top page of the goods site; unlike most of its URL_MONOTALK_* neighbours, it has no
     * placeholder.
     */
    public static final String URL_MONOTALK_TOP = GOODS_HOST + "top/top";

    /**
     * Amazon検索するためのベースURLです。
     */
    public static final String URL_SEARCH_AMAZON_JP = URL_ICONIT_SITE + "p/amazon/%s";
    /**
     * Amazon検索するためのベースURLです。
     */
    public static final String URL_SEARCH_AMAZON_EN = "https://www.amazon.com/s?k=%s";

    /**
     * 楽天検索するためのベースURLです。
     */
    public static final String URL_SEARCH_RAKUTEN = URL_ICONIT_SITE + "p/rakuten/%s";

    /**
     * 楽天ブックス検索するためのベースURLです。
     */
    public static final String URL_SEARCH_RAKUTEN_BOOKS = URL_ICONIT_SITE + "p/rakutenbooks/%s";


    /**
     * Google検索するためのベースURLです。
     */
    public static final String URL_SEARCH_GOOGLE_JP = URL_ICONIT_SITE + "p/google/%s";
    /**
     * Google検索するためのベースURLです。
     */
    public static final String URL_SEARCH_GOOGLE_EN = "https://www.google.com/search?q=%s";

    /**
     * Yahoo!ショッピング検索するためのベースURLです。
     */
    public static final String URL_SEARCH_YAHOO_SHOPPING = "https://shopping.yahoo.co.jp/search?p=%s";

    /**
     * 百度検索するためのベースURLです。
     */
    public static final String URL_SEARCH_BAIDU = "https://www.baidu.com/s?wd=%s";

    /**
     * 価格.com検索するためのベースURLです。
     */
    public static final String URL_SEARCH_KAKAKU = URL_ICONIT_SITE + "p/kakaku/%s";

    /**
     * バーコードで商品ページを検索するためのベースURLです。
     */
    public static final String URL_SEARCH_MONOTALK = GOODS_HOST + "goods/page?code=%s&app=app_item_search";

    /**
     * ニュースを取得するURLです。
     */
    public static final String URL_NEWS = API_HOST + "client/lu/news3";
    /**
     * ニュース(rev)を取得するURLです。
     */
    public static final String URL_NEWSREV = API_HOST + "client/lu/news3/rev";

    /**
     * キャンペーン概要ページのURLです。
     */
    public static final String URL_MONOTALK_CAMPAIGN = GOODS_HOST + "forensic/forensic/app_campaign_overview/";
    /**
     * The campaign start, guide and finished pages follow the overview page above on GOODS_HOST,
     * and none takes a format argument.
     */
    public static final String URL_MONOTALK_CAMPAIGN_START = GOODS_HOST + "composition/page/index/";
    public static final String URL_MONOTALK_CAMPAIGN_GUIDE = GOODS_HOST + "lp/jandb-uploader-guide.html";
    public static final String URL_MONOTALK_CAMPAIGN_FINISHED = GOODS_HOST + "composition/page/thank/";

    /**
     * レビューを投稿するためのURLです。
     */
    public static final String URL_MONOTALK_REVIEWS = GOODS_HOST + "api/post_reviews";
    /**
     * 商品名を取得するためのURLです。
     */
    public static final String URL_MONOTALK_GOODS = GOODS_HOST + "api/get_goods_name_v4";

    /**
     * A web page on WWW_HOST, while the playtime endpoint below sits on API_HOST; the two bases
     * differ only when app.server is unset.
     */
    public static final String URL_OTOKU = WWW_HOST + "client/lu/otoku/info";

    public static final String URL_PLAYTIME_PLAY = API_HOST + "client/lu/playtime/play";

    /**
     * もっとお得説明ページです。
     */
    public static final String URL_OTOKU_BENEFIT = WWW_HOST + "app/otoku-and";

    /**
     * ポイ活説明ページです。
     */
    public static final String URL_POIKATSU = WWW_HOST + "app/otoku-and";

    /**
     * 楽天リワード説明ページです。
     */
    public static final String URL_RAKUTEN_EXPLAIN = WWW_HOST + "app/rakuten_reward-and";

    /**
     * Has the same path, news/4938/, as URL_PUSHON_DETAIL and URL_MEMBERSHIPCAMPAIGN_DETAIL, so
     * all three give one identical URL.
     */
    public static final String URL_SOLVVY_POINT = WWW_HOST + "news/4938/";

    public static final String URL_SOMPOPARK_DETAIL = WWW_HOST + "app/sompo_cpn/";

    /**
     * A news article on WWW_HOST; the news/N/ detail constants in this class differ only by
     * article number.
     */
    public static final String URL_VIDEOREWARD_DETAIL = WWW_HOST + "news/2808/";
    /**
     * 利用者チェック用のURL です。
     */
    public static final String URL_USERLOGIN_CHECK = API_HOST + "client/lu/profile/exist";
    /**
     * スタンプラリーのヘルプページURLです。
     */
    public static final String URL_STAMPRALLY_HELP = WWW_HOST + "app/rally";
    /**
     * The rule and detail constants share news/1278/ and so yield the identical URL.
     */
    public static final String URL_STAMPRALLY_RULE = WWW_HOST + "news/1278/";
    public static final String URL_STAMPRALLY_DETAIL = WWW_HOST + "news/1278/";
    public static final String URL_STAMPRALLYMISSION_DETAIL = WWW_HOST + "news/4068/";
    public static final String URL_SNSMISSION_DETAIL = WWW_HOST + "news/8526/";
    public static final String URL_PUSHON_DETAIL = WWW_HOST + "news/4938/";
    public static final String URL_MEMBERSHIPCAMPAIGN_DETAIL = WWW_HOST + "news/4938/";
    /**
     * A web page under client/lu/otoku on WWW_HOST, not an endpoint on API_HOST like the stamp
     * rally calls that follow.
     */
    public static final String URL_STAMPRALLY_DOUBLE_TARGET = WWW_HOST + "client/lu/otoku/stamp";

    /**
     * スタンプラリー情報を取得するURLです。
     */
    public static final String URL_STAMPRALLY_INFO = API_HOST + "client/lu/stamprally/info";
    /**
     * スタンプラリーのメール送信URLです。
     */
    public static final String URL_STAMPRALLY_SENDMAIL = API_HOST + "client/lu/stamprally/sendmail";
    /**
     * スタンプラリーの応募URLです。
     */
    public static final String URL_STAMPRALLY_APPLY = API_HOST + "client/lu/stamprally/apply";
    /**
     * Completes the info, sendmail, apply and result set of stamp rally endpoints, all under
     * client/lu/stamprally/ on API_HOST.
     */
    public static final String URL_STAMPRALLY_RESULT = API_HOST + "client/lu/stamprally/result";
    /**
     * キャンペーンの詳細情報を取得する時のベースURLです。
     */
    public static final String URL_COLLABO_CAMPAIGN_INFO = API_HOST + "client/lu/campaign/info";
    /**
     * キャンペーンのメール送信URLです。
     */
    public static final String URL_COLLABO_CAMPAIGN_SENDMAIL = API_HOST + "client/lu/campaign/sendmail";
    /**
     * キャンペーンの応募URLです。
     */
    public static final String URL_COLLABO_CAMPAIGN_APPLY = API_HOST + "client/lu/campaign/apply";

    /**
     * Completes the info, sendmail, apply and result set for campaigns, all under
     * client/lu/campaign/ on API_HOST.
     */
    public static final String URL_COLLABO_CAMPAIGN_RESULT = API_HOST + "client/lu/campaign/result";

    /**
     * An API endpoint on API_HOST, while the registration and edit pages below are WWW_HOST pages
     * with two %s slots, filled in order by the iconit value and then the device value.
     */
    public static final String URL_USERATTR = API_HOST + "client/lu/survey/useraettribute";
    /**
     * ユーザー属性の登録ページです。
     */
    public static final String URL_USERATTR_REGIST = WWW_HOST + "client/lu/survey/surveyattributemailinput?iconit=%s&device=%s";
    /**
     * ユーザー属性の登録完了ページです。
     */
    public static final String URL_USERATTR_REGIST_FINISHED = WWW_HOST + "client/lu/survey/surveyattributemailinputthank";
    /**
     * ユーザー属性の編集ページです。
     */
    public static final String URL_USERATTR_EDIT = WWW_HOST + "client/lu/survey/surveyattributeedit?iconit=%s&device=%s";
    /**
     * ユーザー属性の編集完了ページです。
     */
    public static final String URL_USERATTR_EDIT_FINISHED = WWW_HOST + "client/lu/survey/surveyattributeeditthank";
    /**
     * Needs two String.format arguments in order, iconit first and device second; with one
     * argument String.format throws MissingFormatArgumentException.
     */
    public static final String URL_ENQUETE = WWW_HOST + "client/lu/survey/surveydisp?iconit=%s&device=%s";
    /**
     * アンケートの結果を送信したことを通知するページへ遷移します。
     */
    public static final String URL_ENQUETE_FINISHED = WWW_HOST + "client/lu/survey/surveythank";
    /**
     * アンケートの数を取得します。
     */
    public static final String URL_ENQUETE_COUNT = API_HOST + "client/lu/survey/count";
    /**
     * アンケートの状態を取得します。
     */
    public static final String URL_ENQUETE_STATUS = API_HOST + "client/lu/survey/status";
    /**
     * アンケート詳細ページのURL です。
     */
    public static final String URL_ENQUETE_DETAIL = WWW_HOST + "news/3729/";

    /**
     * News article page on WWW_HOST with no format arguments.
     */
    public static final String URL_INVIATAION_DETAIL = WWW_HOST + "news/1620/";

    /**
     * 強制アップデート確認用のベースURLです。
     */
    public static final String URL_FORCEVERUP_CHECK = API_HOST + "client/lu/forceverup/check";

    /**
     * ポイントを統合します。
     */
    public static final String URL_POINT_MERGE = API_HOST + "client/lu/point/merge";
    /**
     * ポイントを利用します。
     */
    public static final String URL_POINT_CONSUME = API_HOST + "client/lu/point/consume";
    /**
     * ポイント履歴を取得します。
     */
    public static final String URL_POINT_HISTORY = API_HOST + "client/lu/point/history";
    /**
     * ポイント状況を取得します。
     */
    public static final String URL_POINT_STATUS = API_HOST + "client/lu/point/status";
    /**
     * ポイント情報を取得します。
     */
    public static final String URL_POINT_INFO = API_HOST + "client/lu/point/info";

    /**
     * ミッションのポイントAPIです。
     */
    public static final String URL_POINT_MISSION = API_HOST + "client/lu/point/mission";
    /**
     * 報酬のポイントAPIです。
     */
    public static final String URL_POINT_RETURN = API_HOST + "client/lu/point/return";
    /**
     * お知らせのポイントAPIです。
     */
    public static final String URL_POINT_NEWS = API_HOST + "client/lu/point/news";
    /**
     * アクションのポイントAPIです。
     */
    public static final String URL_POINT_ACTION = API_HOST + "client/lu/point/action";

    /**
     * ポイントの同意状態を送信します。
     */
    public static final String URL_POINT_AGREE = API_HOST + "client/lu/point/agree";

    /**
     * ポイントを全て削除するときに使用します。
     */
    public static final String URL_POINT_DELETE = API_HOST + "client/lu/point/delete";

    /**
     * Info endpoint with the info3 suffix, while the count and download endpoints below use plain
     * names.
     */
    public static final String URL_DLAPPLI_INFO = API_HOST + "client/lu/dlappli/info3";

    /**
     * ダウンロードアプリ表示状態の取得APIです。
     */
    public static final String URL_DLAPPLI_COUNT = API_HOST + "client/lu/dlappli/count";
    /**
     * ダウンロードアプリのダウンロードAPIです。
     */
    public static final String URL_DLAPPLI_DOWNLOAD = API_HOST + "client/lu/dlappli/download";

    /**
     * 無料プレゼントの説明ページURL です。
     */
    public static final String URL_DL_PRESENT_INTRODUCTION = WWW_HOST + "campaign/30million/#campaign04";
    /**
     * ダウンロード画面の詳細ページです。
     */
    public static final String URL_DLAPPLI_DETAIL = WWW_HOST + "news/4647/";

    /**
     * ダウンロードアプリの報酬が達成された時のAPIです。
     * ポイントに加算します。
     */
    public static final String URL_DLAPPLI_REWARD = API_HOST + "client/lu/point/action_dlappli";

    /**
     * 占いを利用するベースURLです。
     */
    public static final String URL_FORTUNE_JA = WWW_HOST + "client/lu/fortunetelling/fortunetellinginput?la=ja";
    /**
     * A fixed host that app.server does not replace. It has three %s slots, for la, _x_tr_tl and
     * _x_tr_hl in that order, so String.format needs three arguments even for one language, e.g.
     * format(URL_FORTUNE_FOREIGN, "en", "en", "en").
     */
    public static final String URL_FORTUNE_FOREIGN = "https://www-service-example.translate.goog/client/lu/fortunetelling/fortunetellinginput?la=%s&_x_tr_sl=ja&_x_tr_tl=%s&_x_tr_hl=%s&_x_tr_pto=wapp";

    /**
     * 問い合わせURL です。
     */
    public static final String URL_INQUIRY_FORM = WWW_HOST + "client/lu/inquiry/form?iconitid=%s&packagename=%s&version=%s&platform=%s&deviceid=%s&model=%s&locale=%s&osversion=%s&ua=a";

    /**
     * カロリーチェックURL
     */
    public static final String URL_CALORIECHECK = "https://calorie.example/supabo/diet/redirectFromApp.php?iconit_id=%1$s&code=%2$s&goods_name=%3$s";

    /**
     * ドットマネーAPI
     */
    public static final String URL_DOTMONEY_START = API_HOST + "client/lu/dotmoney/start?iconitId=%s&deviceId=%s&time=%d&hash=%s";
    /**
     * Takes only the iconitId %s, unlike URL_DOTMONEY_START, which needs four arguments: two
     * strings, an integer for %d, then a string.
     */
    public static final String URL_DOTMONEY_HISTORY = API_HOST + "client/lu/dotmoney/history?iconitId=%s";

    //SNS
    public static final String URL_SNSMISSION_COUNT = API_HOST + "client/lu/snsmission/count";
    /**
     * The SNS mission count, info and reward constants share client/lu/snsmission/ and take no
     * format arguments.
     */
    public static final String URL_SNSMISSION_INFO = API_HOST + "client/lu/snsmission/info";
    /**
     * The reward constant maps to the pointadd path.
     */
    public static final String URL_SNSMISSION_REWARD = API_HOST + "client/lu/snsmission/pointadd";
    //GMO提携
    public static final String URL_GMORESEARCH_COUNT = API_HOST + "client/lu/gmoresearch/count?panelType=%s&crypt=%s";
    /**
     * Needs two %s arguments, panel type then crypt, the same pair as URL_GMORESEARCH_COUNT.
     */
    public static final String URL_GMORESEARCH_LIST = API_HOST + "client/lu/gmoresearch/list?panelType=%s&crypt=%s";
    /**
     * The detail constant is a WWW_HOST news page, not an API call like the count and list
     * constants.
     */
    public static final String URL_GMORESEARCH_DETAIL = WWW_HOST + "news/4884/";
    /**
     * Plain API endpoint with no placeholders.
     */
    public static final String URL_HOMEPICKUP_INFO = API_HOST + "client/lu/homepickup/info";

    /**
     * Public int constant with the value 20000; no method in this class reads it.
     */
    public static final int WEBVIEW_TIMEOUT = 20000;

    protected static final String PATH_TOS = "tos/";
    protected static final String PATH_UPDATES = "updates/";

    /**
     * アイコンのパスです。
     */
    protected static final String PATH_ICON  = "icon/";
    /**
     * アイコン検索のパスです。
     */
    protected static final String PATH_ICON_SEARCH  = "icon/search/";
    /**
     * アイコン削除のパスです。
     */
    protected static final String PATH_ICON_DELETE  = "icon/delete/";
    /**
     * アイコン移動のパスです。
     */
    protected static final String PATH_ICON_MOVE = "icon/move/";
    /**
     * ページのパスです。
     */
    protected static final String PATH_PAGE  = "page/";
    /**
     * ページ変更のパスです。
     */
    protected static final String PATH_PAGE_EDIT  = "page/edit/";
    /**
     * 会員アカウント登録のパスです。
     */
    protected static final String PATH_REG_USER = "account/register/";
    /**
     * ログインのパスです。
     */
    protected static final String PATH_LOGIN = "account/login/";
    /**
     * プロフィール登録のパスです。
     */
    protected static final String PATH_PROFILE_REGISTER = "user/profile/register/";
    /**
     * 通知登録のパスです。
     */
    protected static final String PATH_SET_NOTIFICATION = "notification/set/";
    /**
     * 通知解除のパスです。
     */
    protected static final String PATH_UNSET_NOTIFICATION = "notification/unset/";
    /**
     * 通知状態の取得のパスです。
     */
    protected static final String PATH_NOTIFICATION_STATUS = "notification/status/";

    /**
     * getUrl maps GM_REQUEST, DM_REQUEST, DM_SEND_REQUEST, DM_DELETE_REQUEST, DM_IMAGE_REQUEST and
     * NOTICE_REQUEST to PATH_GM, PATH_DM, PATH_DM_REGIST, PATH_DM_DELETE, PATH_DM_IMAGE and
     * PATH_NOTICE.
     */
    protected static final String PATH_GM  = "gm/";
    protected static final String PATH_GM_REGIST  = "user/gm/send/";
    protected static final String PATH_GM_DELETE  = "gm/delete/";
    protected static final String PATH_DM_DELETE  = "user/dm/delete/";
    protected static final String PATH_DM_IMAGE  = "user/dm/image/";
    protected static final String PATH_NOTICE = "notice/";
    protected static final String PATH_DM  = "user/dm/";
    protected static final String PATH_DM_REGIST  = "user/dm/send/";
    /**
     * getUrl maps QUIT_REQUEST to this path, followed by json/.
     */
    protected static final String PATH_QUIT = "account/quit/";
    /**
     * パスワードをリセットするためのパスです。
     */
    protected static final String PATH_RESET_PW = "account/resetpw/";
    /**
     * 会員アカウントユーザー名を変更するためのパスです。
     * 第一段階のパスを指定します。
     */
    protected static final String PATH_PREPARE_UID_CHANGE = "account/changeuid1/";
    /**
     * 会員アカウントユーザー名を変更するためのパスです。
     * 第二段階のパスを指定します。
     */
    protected static final String PATH_CHANGE_UID = "account/changeuid2/";
    /**
     * 自身のプロフィールデータ取得のパスです。
     */
    protected static final String PATH_PROFILE_SELF = "user/profile/self/";
    /**
     * プロフィールのパスです。
     */
    protected static final String PATH_PROFILE = "user/profile/";
    /**
     * プロフィールアイコンのパスです。
     */
    protected static final String PATH_PROFILE_ICON_IMAGE = "user/profile/icon/";
    /**
     * プロフィールカバーのパスです。
     */
    protected static final String PATH_PROFILE_COVER_IMAGE = "user/profile/cover/";
    /**
     * アカウント設定を修正します。
     */
    protected static final String PATH_EDIT = "account/edit/";
    /**
     * パスワードを修正します。
     */
    protected static final String PATH_CHANGE_PW = "account/changepw/";
    /**
     * ログアウトします。
     */
    protected static final String PATH_LOGOUT = "account/logout/";
    /**
     * 初期化のパスです。
     */
    protected static final String PATH_INIT  = "init/";
    /**
     * 問い合わせのパスです。
     */
    @Deprecated
    protected static final String PATH_INQUIRY = "query/";
    /**
     * アップロードのパスです。
     */
    protected static final String PATH_UPLOAD  = "upload/";
    /**
     * ファイルアップロードのパスです。
     */
    protected static final String PATH_FILE_UPLOAD = "upload/";
    /**
     * おすすめアイコンのパスです。
     */
    protected static final String PATH_RECOMMEND_REQUEST = "recommend/icon/";
    /**
     * おすすめのパスです。
     */
    protected static final String PATH_RECOMMEND  = "recommend/";
    /**
     * 通知のパスです。
     */
    protected static final String PATH_NOTIFICATION  = "notification/";
    /**
     * サポートのパスです。
     */
    protected static final String PATH_SUPPORT  = "support/";
    /**
     * 同期のパスです。
     */
    protected static final String PATH_SYNC  = "sync/";
    /**
     * ウェブでアカウント処理をするためのパスです。
     */
    protected static final String PATH_WEB_ACCOUNT = "account/";
    /**
     * QR画像処理用のパスです。
     */
    protected static final String PATH_WEB_ACCOUNT_QR = "account/qr/";
    /**
     * アカウントを削除するためのパスです。
     */
    protected static final String PATH_WEB_ACCOUNT_DELETE = "account/delete/";
    /**
     * プロフィール処理をするためのパスです。
     */
    protected static final String PATH_WEB_ACCOUNT_PROFILE = "account/profile/";
    /**
     * ウェブでパスワードをリセットするためのパスです。
     */
    protected static final String PATH_WEB_ACCOUNT_RESET = "account/resetpw/";

    /**
     * Root for version 4 images; the locobo image and map bases below extend this prefix.
     */
    public static final String URL_V4_IMAGE = URL_ICONIT_SITE + "image/4/";

    /**
     * Media file base under file/media/ on URL_ICONIT_SITE, outside the image/ tree.
     */
    public static final String URL_V4_MEDIA = URL_ICONIT_SITE + "file/media/";

    /**
     * factoryImageUrl appends the id, an underscore and the option number to this base; id a1 with
     * option 2 gives .../image/4/locobo/a1_2.
     */
    public static final String URL_IMAGE_LOCOBO = URL_ICONIT_SITE + "image/4/locobo/";

    /**
     * Base for LOCOBO_MAP_IMAGE_REQUEST; through factoryLocoboMapImageUrl the trailing number is 1
     * for WebP and 0 otherwise.
     */
    public static final String URL_IMAGE_LOCOBO_MAP = URL_ICONIT_SITE + "image/4/locobo/map/";

    /**
     * getUrl returns this base for NOTICE_OPERATING_IMAGE_REQUEST; URL_IMAGE_OPERATING_NOTICE_HOST
     * holds the same string.
     */
    public static final String URL_IMAGE_OPERATING_NOTICE =URL_ICONIT_SITE + "image/3/notice/";

    /**
     * getUrl and factoryImageUrl use this base for NOTICE_IMAGE_REQUEST; it is the same string as
     * URL_IMAGE_NOTICE_HOST.
     */
    public static final String URL_IMAGE_NOTICE = URL_ICONIT_SITE + "image/3/gm/";

    /**
     * webui配下のアイコン追加のパスです。
     */
    protected static final String PATH_WEB_ICON_ADD = "icon/add/";

    /**
     * Web UI segments that getWebUrl appends to URL_V4_WEBUI_HOST, without a json/ suffix; the
     * detail and sheet segments are also searched for by isWebUIIconSheetDetailCreateUrl.
     */
    protected static final String PATH_WEB_ICON_DETAIL = "icon/detail/";

    /**
     * Both isWebUIIconSheetUrl and isWebUIIconSheetDetailCreateUrl search URLs for this segment.
     */
    protected static final String PATH_WEB_ICON_SHEET = "icon/sheet/";

    /**
     * isWebUIIconSheetDetailCreateUrl searches for icon/create without the slash, a prefix of this
     * segment, so any URL built from it matches.
     */
    protected static final String PATH_WEB_ICON_CREATE = "icon/create/";

    protected static final String PATH_WEB_FEED = "feed/";

    protected static final String PATH_WEB_TOPICS = "topics/";

    /**
     * Same segment as PATH_SUPPORT, so isSupportUrl also returns true for the web UI support URL
     * built from this constant.
     */
    protected static final String PATH_WEB_SUPPORT = "support/";

    protected static final String PATH_WEB_NOTICE = "notice/";

    /**
     * Lies under icon/, so a book URL contains icon/ but matches neither the sheet nor the detail
     * check.
     */
    protected static final String PATH_WEB_BOOK = "icon/book/";

    /**
     * Each thumbnail base is its full-size base plus thumbnail/; getUrl returns
     * URL_IMAGE_OPERATING_NOTICE_THUMBNAIL for NOTICE_OPERATING_THUMBNAIL_IMAGE_REQUEST.
     */
    public static final String URL_IMAGE_OPERATING_NOTICE_HOST = URL_ICONIT_SITE + "image/3/notice/";
    public static final String URL_IMAGE_OPERATING_NOTICE_THUMBNAIL = URL_ICONIT_SITE + "image/3/notice/thumbnail/";
    public static final String URL_IMAGE_NOTICE_HOST = URL_ICONIT_SITE + "image/3/gm/";
    /**
     * For NOTICE_THUMBNAIL_IMAGE_REQUEST, factoryImageUrl appends the id directly to this base.
     */
    public static final String URL_IMAGE_NOTICE_THUMBNAIL = URL_ICONIT_SITE + "image/3/gm/thumbnail/";


    /**
     * Suffix that ends each v3 API URL from getUrl and the FILE_UPLOAD URL from factoryImageUrl;
     * URLs from getWebUrl never get it.
     */
    protected static final String APPEND_LAST_URL  = "json/";

    public static final String URL_V4_WEBUI_HOST = WEBUI_HOST + "pf/1/";
    /**
     * Base for v4 types outside the web UI range; getUrl also uses it directly for
     * PROFILE_ICON_REQUEST and API4_ICONITID, and factoryImageUrl uses it for API4_UPLOAD.
     */
    public static final String URL_V4_HOST = API_HOST + "client/4/";
    protected static final String PATH_API4_TOS  = "tos/";
    /**
     * バージョンアップ要否依頼APIです。
     */
    protected static final String PATH_API4_UPGRADE  = "upgrade/";

    /**
     * 通知状態のパスです。
     */
    protected static final String PATH_API4_NOTIFICATION_STATUS = "notification/status/";
    /**
     * getWebUrl maps API4_SET_NOTIFICATION and API4_UNSET_NOTIFICATION to the set and unset paths.
     */
    protected static final String PATH_API4_SET_NOTIFICATION = "notification/set/";
    protected static final String PATH_API4_UNSET_NOTIFICATION = "notification/unset/";
    protected static final String PATH_API4_RESET_NOTIFICATION = "notification/reset/";
    protected static final String PATH_API4_ICON_INQUIRE  = "icon/inquire/";
    protected static final String PATH_API4_ICON_ADD  = "icon/add/";
    /**
     * getUrl appends this to URL_V4_HOST for API4_ICONITID before its v4 range check.
     */
    protected static final String PATH_API4_GETICONITID = "getid/";
    protected static final String PATH_API4_PROFILE_EXCHANGE  = "user/exchange/";
    protected static final String PATH_API4_URL_INFO  = "info/url/";
    protected static final String PATH_API4_WEBUI_TOKEN  = "token/";
    protected static final String PATH_API4_UPLOAD  = "upload/";
    protected static final String PATH_API4_BOARD  = "board/";
    protected static final String PATH_API4_BOARD_POST  = "board/post/";
    protected static final String PATH_API4_BOARD_REPORT  = "board/report/";
    protected static final String PATH_API4_PURCHASE = "purchase/";

    protected static final String PATH_LOCOBO_THREAD = "locobo/thread/";
    protected static final String PATH_LOCOBO_THREAD_CREATE = "locobo/thread/create/";
    protected static final String PATH_LOCOBO_ICON_LIST = "locobo/icon/list/";
    protected static final String PATH_LOCOBO_BOARD = "locobo/board/";
    protected static final String PATH_LOCOBO_BOARD_POST = "locobo/board/post/";
    protected static final String PATH_LOCOBO_BOARD_DELETE = "locobo/board/delete/";
    protected static final String PATH_LOCOBO_SETTINGS = "locobo/settings/";


    /**
     * Tests for the substring anywhere in the URL, so the v3 SUPPORT_REQUEST URL
     * .../client/3/support/json/ and the web UI .../pf/1/support/ both match, while URL_SUPPORT,
     * ending in app/support-and, has no support/ and does not. A null url throws
     * NullPointerException.
     */
    public static boolean isSupportUrl(String url) {
        return url.indexOf(PATH_SUPPORT) != -1;
    }
    /**
     * True when the URL contains icon/sheet/, icon/detail/ or icon/create; the last has no
     * trailing slash, so a path such as icon/created also matches. A null url throws
     * NullPointerException.
     */
    public static boolean isWebUIIconSheetDetailCreateUrl(String url) {
        return (url.indexOf(PATH_WEB_ICON_SHEET) != -1 || url.indexOf(PATH_WEB_ICON_DETAIL) != -1 || url.indexOf("icon/create") != -1 );
    }

    /**
     * Narrower than the check above: only the sheet segment counts.
     */
    public static boolean isWebUIIconSheetUrl(String url) {
        return url.indexOf(ConnectConfig.PATH_WEB_ICON_SHEET) != -1;
    }

    /**
     * Returns true in every case; it takes no input and reads no setting, app.server included.
     */
    public static boolean isProductuon() {
        return true;
    }

    /**
     * 接続タイプに応じたURLを取得します。(GETパラメータ無し)
     *
     * @param type 接続タイプ
     * @return URL文字列
     */
    public static String getUrl(ConnectType type) {
        // Each early branch below returns just one base string from this buffer.
        StringBuffer url = new StringBuffer();
        // The image and notice types are tested before the ordinal range check, so they get these
        // bases whatever their position in ConnectType, and none gets json/. A null type throws
        // NullPointerException here.
        if (type.equals(ConnectType.ICON_IMAGE_REQUEST)) {
            url.append(URL_IMAGE_HOST);
            return url.toString();
        }
        if (type.equals(ConnectType.COVER_IMAGE_REQUEST)) {
            url.append(URL_COVER_IMAGE_HOST);
            return url.toString();
        }
        if (type.equals(ConnectType.ACTION_IMAGE_REQUEST)) {
            url.append(URL_ACTION_IMAGE_HOST);
            return url.toString();
        }

        if (type.equals(ConnectType.NOTICE_THUMBNAIL_IMAGE_REQUEST)) {
            url.append(ConnectConfig.URL_IMAGE_NOTICE_THUMBNAIL);
            return url.toString();
        }
        if (type.equals(ConnectType.NOTICE_IMAGE_REQUEST)) {
            url.append(ConnectConfig.URL_IMAGE_NOTICE);
            return url.toString();
        }
        if (type.equals(ConnectType.NOTICE_OPERATING_IMAGE_REQUEST)) {
            url.append(ConnectConfig.URL_IMAGE_OPERATING_NOTICE);
            return url.toString();
        }
        if (type.equals(ConnectType.NOTICE_OPERATING_THUMBNAIL_IMAGE_REQUEST)) {
            url.append(ConnectConfig.URL_IMAGE_OPERATING_NOTICE_THUMBNAIL);
            return url.toString();
        }
        if (type.equals(ConnectType.PROFILE_ICON_REQUEST)) {
            url.append(ConnectConfig.URL_V4_HOST).append(ConnectConfig.PATH_PROFILE_ICON_IMAGE);
            return url.toString();
        }
        // Answered before the range test, so when called through getUrl this type never reaches
        // getWebUrl.
        if (type.equals(ConnectType.API4_ICONITID)) {
            url.append(ConnectConfig.URL_V4_HOST).append(ConnectConfig.PATH_API4_GETICONITID);
            return url.toString();
        }
        // Relies on the declaration order of ConnectType: each constant from _V4_START to _V4_END,
        // both markers included, goes to getWebUrl and comes back without json/.
        if (type.ordinal() >= ConnectType._V4_START.ordinal() && type.ordinal() <= ConnectType._V4_END.ordinal()){
            return getWebUrl(type);
        }
        /* 3系APIのURLを組み立てる */
        url.append(URL_HOST);
        switch (type) {
            case TOS_REQUEST:
                url.append(PATH_TOS);
                break;
            case SYNC_REQUEST:
                url.append(PATH_SYNC);
                break;
            case UPDATES_REQUEST:
                url.append(PATH_UPDATES);
                break;
            case ICON_REQUEST:
                url.append(PATH_ICON);
                break;
            case ICON_SEARCH_REQUEST:
                url.append(ConnectConfig.PATH_ICON_SEARCH);
                break;
            case ICON_DELETE_REQUEST:
                url.append(ConnectConfig.PATH_ICON_DELETE);
                break;
            case ICON_MOVE_REQUEST:
                url.append(ConnectConfig.PATH_ICON_MOVE);
                break;
            case PAGE_REQUEST:
                url.append(ConnectConfig.PATH_PAGE);
                break;
            case PAGE_EDIT_REQUEST:
                url.append(ConnectConfig.PATH_PAGE_EDIT);
                break;
            case SUPPORT_REQUEST:
                url.append(ConnectConfig.PATH_SUPPORT);
                break;
            case PROFILE_REGISTER_REQUEST:
                url.append(ConnectConfig.PATH_PROFILE_REGISTER);
                break;
            case LOGIN_REQUEST:
                url.append(ConnectConfig.PATH_LOGIN);
                break;
            case ACCOUNT_REGISTER_REQUEST:
                url.append(ConnectConfig.PATH_REG_USER);
                break;
            case NOTIFICATION_SET_REQUEST:
                url.append(ConnectConfig.PATH_SET_NOTIFICATION);
                break;
            case NOTIFICATION_UNSET_REQUEST:
                url.append(ConnectConfig.PATH_UNSET_NOTIFICATION);
                break;
            case NOTIFICATION_STATUS_REQUEST:
                url.append(ConnectConfig.PATH_NOTIFICATION_STATUS);
                break;
            case PROFILE_REQUEST:
                url.append(ConnectConfig.PATH_PROFILE);
                break;
            case QUIT_REQUEST:
                url.append(ConnectConfig.PATH_QUIT);
                break;
            case RESET_PASSWORD_REQUEST:
                url.append(ConnectConfig.PATH_RESET_PW);
                break;
            case ACCOUNT_EDIT_REQUEST:
                url.append(ConnectConfig.PATH_EDIT);
                break;
            case DM_SEND_REQUEST:
                url.append(ConnectConfig.PATH_DM_REGIST);
                break;
            case GM_REQUEST:
                url.append(ConnectConfig.PATH_GM);
                break;
            case DM_REQUEST:
                url.append(ConnectConfig.PATH_DM);
                break;
            case DM_DELETE_REQUEST:
                url.append(ConnectConfig.PATH_DM_DELETE);
                break;
            case DM_IMAGE_REQUEST:
                url.append(ConnectConfig.PATH_DM_IMAGE);
                break;
            case NOTICE_REQUEST:
                url.append(ConnectConfig.PATH_NOTICE);
                break;
            case PROFILE_SELF_REQUEST:
                url.append(ConnectConfig.PATH_PROFILE_SELF);
                break;
            case PROFILE_ICON_REQUEST:
                url.append(ConnectConfig.PATH_PROFILE_ICON_IMAGE);
                break;
            case PROFILE_COVER_REQUEST:
                url.append(ConnectConfig.PATH_PROFILE_COVER_IMAGE);
                break;
            default:
                break;
        }
        // Appended after the switch in every v3 case, so ICON_SEARCH_REQUEST becomes
        // .../client/3/icon/search/json/.
        url.append(APPEND_LAST_URL);
        return url.toString();
    }

    /**
     * Builds v4 URLs without json/. Types in the _V4_WEBUI_START to _V4_WEBUI_END ordinal range,
     * markers included, use the web UI host, and all others use URL_V4_HOST. An unlisted type
     * yields only the chosen base. The method is public, so a type outside getUrl's v4 range can
     * also be passed directly and gets URL_V4_HOST.
     */
    public static String getWebUrl(ConnectType type) {
        StringBuffer url = new StringBuffer();
        if (type.ordinal() >= ConnectType._V4_WEBUI_START.ordinal() && type.ordinal() <= ConnectType._V4_WEBUI_END.ordinal()) {
            url.append(ConnectConfig.URL_V4_WEBUI_HOST);
            switch (type) {
                case WEB_SHEET:
                    url.append(ConnectConfig.PATH_WEB_ICON_SHEET);
                    break;
                case WEB_ICON_DETAIL:
                    url.append(ConnectConfig.PATH_WEB_ICON_DETAIL);
                    break;
                case WEB_ICON_ADD:
                    url.append(ConnectConfig.PATH_WEB_ICON_ADD);
                    break;
                case WEB_ICON_CREATE:
                    url.append(ConnectConfig.PATH_WEB_ICON_CREATE);
                    break;
                case WEB_FEED:
                    url.append(ConnectConfig.PATH_WEB_FEED);
                    break;
                case WEB_ACCOUNT:
                    url.append(ConnectConfig.PATH_WEB_ACCOUNT);
                    break;
                case WEB_ACCOUNT_QR:
                    url.append(ConnectConfig.PATH_WEB_ACCOUNT_QR);
                    break;
                case WEB_ACCOUNT_DELETE:
                    url.append(ConnectConfig.PATH_WEB_ACCOUNT_DELETE);
                    break;
                case WEB_ACCOUNT_PROFILE:
                    url.append(ConnectConfig.PATH_WEB_ACCOUNT_PROFILE);
                    break;
                case WEB_SUPPORT:
                    url.append(ConnectConfig.PATH_WEB_SUPPORT);
                    break;
                case WEB_NOTICE:
                    url.append(ConnectConfig.PATH_WEB_NOTICE);
                    break;
                case WEB_ACCOUNT_RESET:
                    url.append(ConnectConfig.PATH_WEB_ACCOUNT_RESET);
                    break;
                case WEB_TOPICS:
                    url.append(ConnectConfig.PATH_WEB_TOPICS);
                    break;
                case WEB_BOOK:
                    url.append(ConnectConfig.PATH_WEB_BOOK);
                    break;
                // A web UI type with no case, such as a range marker, returns just
                // URL_V4_WEBUI_HOST.
                default:
                    break;
            }
        } else {
            // Every type outside the web UI range lands here, whether or not it belongs to the v4
            // range.
            url.append(ConnectConfig.URL_V4_HOST);
            switch (type) {
                case API4_TOS:
                    url.append(ConnectConfig.PATH_API4_TOS);
                    break;
                case API4_UPGRADE:
                    url.append(ConnectConfig.PATH_API4_UPGRADE);
                    break;
                case API4_ICON_INQUIRE:
                    url.append(PATH_API4_ICON_INQUIRE);
                    break;
                case API4_ICON_ADD:
                    url.append(PATH_API4_ICON_ADD);
                    break;
                case API4_PROFILE_EXCHANGE:
                    url.append(PATH_API4_PROFILE_EXCHANGE);
                    break;
                case API4_SET_NOTIFICATION:
                    url.append(PATH_API4_SET_NOTIFICATION);
                    break;
                case API4_UNSET_NOTIFICATION:
                    url.append(PATH_API4_UNSET_NOTIFICATION);
                    break;
                case API4_URL_INFO:
                    url.append(PATH_API4_URL_INFO);
                    break;
                case API4_WEBUI_TOKEN:
                    url.append(PATH_API4_WEBUI_TOKEN);
                    break;
                case API4_UPLOAD:
                    url.append(PATH_API4_UPLOAD);
                    break;
                case API4_BOARD:
                    url.append(PATH_API4_BOARD);
                    break;
                case API4_BOARD_POST:
                    url.append(PATH_API4_BOARD_POST);
                    break;
                case API4_BOARD_REPORT:
                    url.append(PATH_API4_BOARD_REPORT);
                    break;
                case API4_PURCHASE:
                    url.append(PATH_API4_PURCHASE);
                    break;
                case LOCOBO_THREAD:
                    url.append(PATH_LOCOBO_THREAD);
                    break;
                case LOCOBO_THREAD_CREATE:
                    url.append(PATH_LOCOBO_THREAD_CREATE);
                    break;
                case LOCOBO_ICON_LIST:
                    url.append(PATH_LOCOBO_ICON_LIST);
                    break;
                case LOCOBO_BOARD:
                    url.append(PATH_LOCOBO_BOARD);
                    break;
                case LOCOBO_BOARD_POST:
                    url.append(PATH_LOCOBO_BOARD_POST);
                    break;
                case LOCOBO_BOARD_DELETE:
                    url.append(PATH_LOCOBO_BOARD_DELETE);
                    break;
                case LOCOBO_SETTINGS:
                    url.append(PATH_LOCOBO_SETTINGS);
                    break;
                default:
                    break;
            }
        }
        return url.toString();
    }

    /**
     * WebP selects trailing number 1 and otherwise 0, so id m5 with isWebp true gives
     * .../image/4/locobo/map/m5_1; the id is appended as given, without the long-id conversion.
     */
    public static String factoryLocoboMapImageUrl(String id, boolean isWebp) {
        return factoryImageUrl(ConnectType.LOCOBO_MAP_IMAGE_REQUEST, id, isWebp?1:0);
    }
    /**
     * アイコン画像やカバー画像といった画像ＵＲＬを取得します。
     *
     * @param type 接続タイプ
     * @param iconitId 対象ID文字列
     * @return URL文字列
     */
    public static String factoryImageUrl(ConnectType type, String iconitId) {
        // Option 0 only matters for the two locobo types; for every other type the result is the
        // same whatever the option.
        return  factoryImageUrl(type, iconitId, 0);
    }
    /**
     * アイコン画像やカバー画像といった画像ＵＲＬを取得します。
     *
     * @param type 接続タイプ
     * @param iconitId 対象ID文字列
     * @param option ロコボ画像のURL末尾に付加する番号
     * @return URL文字列
     */
    public static String factoryImageUrl(ConnectType type, String iconitId, int option) {
        // The plain bases fall through to the id step below. The notice and locobo branches return
        // early with the raw id, skipping both the null check and the long-id conversion, so a
        // null id there is appended as the text null.
        StringBuffer url = new StringBuffer();
        if (type.equals(ConnectType.ICON_IMAGE_REQUEST)) {
            url.append(URL_IMAGE_HOST);
        } else if (type.equals(ConnectType.ICON_PLAIN_IMAGE_REQUEST)){
            url.append(URL_IMAGE_PLAIN_HOST);
        } else if (type.equals(ConnectType.COVER_IMAGE_REQUEST)) {
            url.append(URL_COVER_IMAGE_HOST);
        } else if (type.equals(ConnectType.ACTION_IMAGE_REQUEST)) {
            url.append(URL_ACTION_IMAGE_HOST);
        } else if (type.equals(ConnectType.FILE_UPLOAD)) {
            url.append(URL_HOST).append(ConnectConfig.PATH_FILE_UPLOAD).append(APPEND_LAST_URL);
        } else if (type.equals(ConnectType.NOTICE_THUMBNAIL_IMAGE_REQUEST)) {
            url.append(ConnectConfig.URL_IMAGE_NOTICE_THUMBNAIL).append(iconitId);
            return url.toString();
        } else if (type.equals(ConnectType.NOTICE_IMAGE_REQUEST)) {
            url.append(ConnectConfig.URL_IMAGE_NOTICE).append(iconitId);
            return url.toString();
        } else if (type.equals(ConnectType.API4_UPLOAD)) {
            // The v4 upload gets no json/; the id step still appends the id after upload/.
            url.append(ConnectConfig.URL_V4_HOST).append(ConnectConfig.PATH_API4_UPLOAD);
        } else if (type.equals(ConnectType.LOCOBO_IMAGE_REQUEST)) {
            // Id, underscore, then option: id t9 with option 3 gives .../image/4/locobo/t9_3.
            url.append(ConnectConfig.URL_IMAGE_LOCOBO).append(iconitId).append("_").append(option);
            return url.toString();
        } else if (type.equals(ConnectType.LOCOBO_MAP_IMAGE_REQUEST)) {
            url.append(ConnectConfig.URL_IMAGE_LOCOBO_MAP).append(iconitId).append("_").append(option);
            return url.toString();
        }
        // Reached for the plain image bases, both upload types and any type matched by no branch;
        // for an unmatched type the buffer holds no base, so the result is the id alone, or empty
        // when the id is null.
        if (iconitId != null) {
            String iid = iconitId;
            // Ids of 10 characters or fewer are used unchanged; an id of 11 or more characters
            // goes through IconitParser.encodeIconOnlyId first.
            if (iconitId.length() > 10) {
                /*
                * 10文字を超えるIDはアイコンOnlyIDへ変換する
                */
                iid = IconitParser.encodeIconOnlyId(iconitId);
            }

            url.append(iid);
        }
        return url.toString();
    }

    public static String getDomainName(String url) {
        // Compiled again on each call; group 1 is the optional s, and group 2 is the run of
        // characters up to the first colon or slash.
        Pattern urlPeternPattern = Pattern.compile("http(s)?://([^:/]+)/?");
        Matcher matcher;
        matcher = urlPeternPattern.matcher(url);
        String domain = null;
        if(matcher.find()) {
            domain = matcher.group(2);
            // Each match found is also written to the log with a fixed tag prefix.
            LogUtil.out("@TEST domain "+domain);
        }
        return domain;
    }
}
