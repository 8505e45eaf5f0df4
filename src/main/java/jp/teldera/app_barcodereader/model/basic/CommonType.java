/*
 * Holds the app's shared constant strings and ints, grouped by use: screen and event identifiers
 * for logs, source, action and type tags, status and result words, request and permission codes,
 * and history-filter keys with numeric ids. One static helper maps an image-type int to a
 * data-type name. No state is kept, and nothing here calls other code. Every field is a public
 * static final String or int set from a literal, so the Java compiler copies its value into each
 * class that reads it. Changing a value therefore needs those classes to be rebuilt. Many names
 * share one value, so a string received elsewhere cannot show which name produced it.
 */
package jp.teldera.app_barcodereader.model.basic;

/**
 * No constructor is declared, so Java supplies a public no-argument one, but an instance carries
 * nothing because every member is static. String values are matched case-sensitively with
 * String.equals: "Error".equals("ERROR") is false, which is why OP_ERROR and ERROR below never
 * match.
 */
public class CommonType {

    /***
     * *****************************************
     *                CONSTの定義
     * *****************************************/
    public final static String UNDEFINED = "undefined";

    // 出力文字列定義
    public final static String DIRECTION_PAST = "Past";
    /**
     * Past/Future and Prev/Next are two separate pairs with no text in common, so a value from one
     * pair never equals a value from the other.
     */
    public final static String DIRECTION_FUTURE = "Future";
    public final static String DIR_TYPE_PREV = "Prev";
    public final static String DIR_TYPE_NEXT = "Next";
    /**
     * Several FROM_ values equal PREV_ values below. FROM_CAMERA and PREV_CAMERA are both
     * "Camera", and the same holds for History, Board and Topics. Once one of these is stored as a
     * plain string, which group it came from cannot be recovered.
     */
    public final static String FROM_CAMERA = "Camera";
    public final static String FROM_GALLERY = "Gallery";
    public final static String FROM_SHARE = "Share";
    public final static String FROM_BOARD = "Board";
    public final static String FROM_LOCOBO = "Locobo";
    public final static String FROM_HISTORY = "History";
    public final static String FROM_RESULT = "Result";
    public final static String FROM_TOPICS = "Topics";
    public final static String FROM_WEBUI = "Webui";
    public final static String FROM_SHORTCUT = "Shortcut";
    public final static String FROM_NOTIFICATION = "Notification";

    /**
     * PREV_REMINDER and PREV_PLAIN_ICON have no FROM_ counterpart. The other four PREV_ values
     * repeat FROM_ text exactly.
     */
    public final static String PREV_CAMERA = "Camera";
    public final static String PREV_HISTORY = "History";
    public final static String PREV_BOARD = "Board";
    public final static String PREV_TOPICS = "Topics";
    public final static String PREV_REMINDER = "Reminder";
    public final static String PREV_PLAIN_ICON = "PlainIcon";

    /**
     * "URL" is also BOARD_MESSAGE_TYPE_URL and the result of imageType2dataType(4), so these three
     * compare equal.
     */
    public final static String ACTION_URL = "URL";
    public final static String ACTION_WEB_VIEW = "WebView";
    public final static String ACTION_MAP = "Map";                  // 地図表示
    public final static String ACTION_FUNCTION = "Function";        // アプリ機能呼び出し
    /**
     * ACTION_MAIL_TO is "MailTo" and ACTION_EMAIL further down is "Mail". equals tells them apart,
     * but a startsWith("Mail") test would match both, and ACTION_EMAIL_SELECT ("MailSelect") as
     * well.
     */
    public final static String ACTION_MAIL_TO = "MailTo";
    public final static String ACTION_APPLI = "Appli";              // ほかのアプリ起動呼び出し
    public final static String ACTION_PROFILE_DATA = "ProfileData";  // プロフィール未設定時
    public final static String ACTION_BASIC_DATA = "BasicData";     // 基本情報が設定されていない場合
    public final static String ACTION_UNKNOWN = "Unknown";          // 不明タイプ
    public final static String ACTION_ADDRESS_BOOK = "AddressBook";
    public final static String ACTION_BIRTHDAY = "Birthday";
    public final static String ACTION_BOOK = "Book";
    /**
     * "DirectMessage" and "GlobalMessage" recur as FEED_TYPE_, UPDATE_TYPE_ and SOURCE_ values, so
     * ACTION_DM.equals(SOURCE_DM) is true.
     */
    public final static String ACTION_DM = "DirectMessage";
    public final static String ACTION_GM = "GlobalMessage";
    public final static String ACTION_EMAIL = "Mail";
    public final static String ACTION_EMAIL_SELECT = "MailSelect";
    public final static String ACTION_FACEBOOK = "Facebook";
    public final static String ACTION_TWITTER = "Twitter";
    public final static String ACTION_GROUP = "Group";
    public final static String ACTION_GROUP_ADDRESS_BOOK = "GroupAddressBook";
    /**
     * These two values carry no "Group" prefix. "Search" is also VIEWID_SEARCH and SOURCE_SEARCH.
     */
    public final static String ACTION_GROUP_CONTACT = "Contact";
    public final static String ACTION_GROUP_SEARCH = "Search";
    public final static String ACTION_ICON = "Icon";
    public final static String ACTION_IMAGE = "Image";
    /**
     * "Default" equals SOURCE_DEFAULT, and the image sub-values "Custom" and "Default" sit beside
     * ACTION_IMAGE ("Image") as separate strings.
     */
    public final static String ACTION_IMAGE_CUSTOM = "Custom";
    public final static String ACTION_IMAGE_DEFAULT = "Default";
    public final static String ACTION_MOVIE = "Movie";
    public final static String ACTION_NAME = "Name";
    public final static String ACTION_PLACE = "Place";
    public final static String ACTION_SHOP = "Shop";
    public final static String ACTION_SMS = "SMS";
    public final static String ACTION_SOUND = "Sound";
    public final static String ACTION_TEL = "Tel";
    public final static String ACTION_TEL_SELECT = "TelSelect";
    /**
     * "Text" is shared with MESSAGE_TYPE_TEXT, COMMENT_TYPE_TEXT, SOURCE_TEXT, LOGOPTION_TEXT and
     * imageType2dataType(5).
     */
    public final static String ACTION_TEXT = "Text";

    // コード定義
    public final static int IMAGE_UNKNOWN   = 0;
    /**
     * The int image codes run 0 to 16 without gaps or repeats. imageType2dataType covers only 0 to
     * 8, so codes 9 to 16 (IMAGE_EAN through IMAGE_GS1STACKED) map to "Unknown". This numbering
     * differs from HISTORY_FILTERING_CATEGORYID_: URL is 4 here but 1 there, so the two sets
     * cannot stand in for each other.
     */
    public final static int IMAGE_ADDR      = 1;
    public final static int IMAGE_TEL       = 2;
    public final static int IMAGE_MAIL      = 3;
    public final static int IMAGE_URL       = 4;
    public final static int IMAGE_TEXT      = 5;
    public final static int IMAGE_PROFILE   = 6;
    public final static int IMAGE_JAN       = 7;
    public final static int IMAGE_BUSINESS  = 8;
    public final static int IMAGE_EAN       = 9;
    public final static int IMAGE_REMINDER  = 10;
    public final static int IMAGE_NW7  = 11;
    public final static int IMAGE_CODE39  = 12;
    public final static int IMAGE_GS1  = 13;
    public final static int IMAGE_ITF  = 14;
    public final static int IMAGE_DATAMATRIX  = 15;
    /**
     * 16 is the highest int image code declared in this class.
     */
    public final static int IMAGE_GS1STACKED  = 16;

    // 起動画面定義
    public final static int LAUNCHER_CAMERA     = 0; // Camera
    /**
     * Launcher codes are plain ints from 0 to 6 rather than an enum, so nothing in this class
     * stops an out-of-range int from being passed where one is expected.
     */
    public final static int LAUNCHER_FEED       = 1; // Feed
    public final static int LAUNCHER_ICON_BOOK  = 2; // IconList
    public final static int LAUNCHER_SETTINGS   = 3; // Settings
    public final static int LAUNCHER_TOPICS     = 4; // Topic
    public final static int LAUNCHER_REMINDER   = 5; // Reminder
    public final static int LAUNCHER_HOME       = 6; // HOME

    // デバイスOSバージョン
    public final static int BUILD_VERSION_CODES_KITKAT = 19;    //KitKat

    // 種類定義（画像の種類）
    public final static String IMAGE_DELETE      = "Delete";        // 画像削除

    /**
     * IMAGE_DELETE just above is a String, unlike the int IMAGE_ codes that share its prefix, and
     * its "Delete" equals OP_DELETE. These message types reuse the same text as the COMMENT_TYPE_
     * and ACTION_ values.
     */
    public final static String MESSAGE_TYPE_TEXT = "Text";
    public final static String MESSAGE_TYPE_IMAGE = "Image";
    public final static String MESSAGE_TYPE_ICON = "Icon";
    public final static String MESSAGE_TYPE_UNKNOWN = "Unknown";

    /**
     * "JAN" equals SOURCE_JAN and imageType2dataType(7), so a board JAN tag and a source JAN tag
     * compare equal.
     */
    public final static String BOARD_MESSAGE_TYPE_JAN = "JAN";
    public final static String BOARD_MESSAGE_TYPE_URL = "URL";

    public final static String PLATFORM_TYPE_ANDROID = "Android";

    /**
     * "Plain" is also what imageType2dataType(0) returns. Every ICON_PLAIN_ value starts with
     * "Plain", so a prefix test on ICON_PLAIN matches the whole group.
     */
    public final static String ICON_PLAIN           = "Plain";
    public final static String ICON_PLAIN_URL       = "PlainUrl";
    public final static String ICON_PLAIN_TEL       = "PlainTel";
    public final static String ICON_PLAIN_EMAIL     = "PlainMail";
    /**
     * "PlainGs1" is the plain-icon tag, while SOURCE_GS1LIMITED is "GS1" in capitals; the two
     * differ in case as well as prefix.
     */
    public final static String ICON_PLAIN_GS1LIMITED = "PlainGs1";
    public final static String ICON_PLAIN_GS1OMNI   = "PlainGs1Omni";
    public final static String ICON_PLAIN_GS1COMPOSITE = "PlainGs1Composite";
    public final static String ICON_PLAIN_PRODUCTS  = "PlainProducts";
    public final static String ICON_PLAIN_TEXT      = "PlainText";
    public final static String ICON_PLAIN_ADDRESS   = "PlainAddress";
    public final static String ICON_PLAIN_NW7       = "PlainNw7";
    public final static String ICON_PLAIN_EAN       = "PlainEan";
    public final static String ICON_PLAIN_GS1STACKED = "PlainGs1Stacked";
    public final static String ICON_PLAIN_CODE39    = "PlainCode39";
    public final static String ICON_PLAIN_ITF       = "PlainITF";
    public final static String ICON_PLAIN_DATAMATRIX = "PlainDataMatrix";

    /**
     * ICON_LOCOBO's "Locobo" equals FROM_LOCOBO, SOURCE_LOCOBO and TYPE_LOCOBO. ICON_PROFILE's
     * "Profile" equals UPDATE_TYPE_PROFILE and imageType2dataType(6).
     */
    public final static String ICON_CARD            = "Card";
    public final static String ICON_PROFILE         = "Profile";
    public final static String ICON_GOODS           = "Goods";
    public final static String ICON_LOCOBO          = "Locobo";
    public final static String ICON_ENTITY          = "Entity";

    public final static String GENDER_MALE          = "Male";
    public final static String GENDER_FEMALE        = "Female";
    /**
     * "Unknown" is shared by GENDER_, LOCATION_, ACTION_, MESSAGE_TYPE_, SOURCE_ and ICON_UNKNOWN,
     * and by the default branch of imageType2dataType. An "Unknown" string alone does not say
     * which of these it came from.
     */
    public final static String GENDER_UNKNOWN       = "Unknown";

    public final static String LOCATION_GPS     = "GPS";
    public final static String LOCATION_UNKNOWN = "Unknown";

    public final static String COMMENT_TYPE_TEXT = "Text";
    public final static String COMMENT_TYPE_IMAGE = "Image";

    /**
     * PAGE_USER equals UPDATE_TYPE_USER ("User").
     */
    public final static String PAGE_USER    = "User";
    public final static String PAGE_SERVER  = "Server";
    public final static String PAGE_SYSTEM  = "System";
    /**
     * "Page" is an update type, kept beside the PAGE_ kinds rather than with the other
     * UPDATE_TYPE_ values below.
     */
    public final static String UPDATE_TYPE_PAGE    = "Page";

    /**
     * FEED_TYPE_GM and UPDATE_TYPE_GM share one text, as do FEED_TYPE_DM and UPDATE_TYPE_DM.
     * UPDATE_TYPE_ICON's "Icon" equals ACTION_ICON, MESSAGE_TYPE_ICON and TARGET_ICON.
     */
    public final static String FEED_TYPE_GM             = "GlobalMessage";
    public final static String FEED_TYPE_DM             = "DirectMessage";
    public final static String FEED_TYPE_UPDATE_ICON    = "UpdateIcon";
    public final static String FEED_TYPE_UNACQUIRED_ICON= "UnacquiredIcon";
    public final static String FEED_TYPE_ADD_ICON       = "AddIcon";
    public final static String UPDATE_TYPE_GM           = "GlobalMessage";
    public final static String UPDATE_TYPE_DM           = "DirectMessage";
    public final static String UPDATE_TYPE_PROFILE      = "Profile";
    public final static String UPDATE_TYPE_ICON         = "Icon";
    public final static String UPDATE_TYPE_USER         = "User";
    /**
     * "Notice" equals SOURCE_NOTICE.
     */
    public final static String UPDATE_TYPE_NOTICE         = "Notice";

    /**
     * The two DM size values are independent strings with no shared prefix.
     */
    public final static String DM_SIZE_FULL         = "Full";
    public final static String DM_SIZE_THUMBNAIL    = "Thumbnail";

    /**
     * Source tags mix capitalisation: "CODE39" and "DATAMATRIX" are upper case, while "GS1Stacked"
     * and "Locobo" are mixed case. A comparison must use the exact text.
     */
    public final static String SOURCE_JAN           = "JAN";
    public final static String SOURCE_WEB           = "Web";
    public final static String SOURCE_INQUIRY       = "Inquiry";
    public final static String SOURCE_DM            = "DirectMessage";
    public final static String SOURCE_GM            = "GlobalMessage";
    public final static String SOURCE_AD            = "Ad";
    public final static String SOURCE_ACTION        = "Action";
    public final static String SOURCE_DEFAULT       = "Default";  // 初期登録
    public final static String SOURCE_RECOMMEND     = "Recommend";  // おすすめQR
    public final static String SOURCE_NFC           = "NFC";
    /**
     * The same code type has three spellings across groups: "CODE39" here, "PlainCode39" as
     * ICON_PLAIN_CODE39, and "code39" as HISTORY_FILTERING_VALUE_CODE39.
     */
    public final static String SOURCE_CODE39        = "CODE39";
    public final static String SOURCE_EAN           = "EAN";
    public final static String SOURCE_GS1LIMITED    = "GS1";
    public final static String SOURCE_NW7           = "NW7";
    public final static String SOURCE_TEXT          = "Text";
    public final static String SOURCE_IMAGE         = "Image";
    /**
     * "QR" equals VIEWID_QR and WEB_FROM_QR.
     */
    public final static String SOURCE_QR            = "QR";
    public final static String SOURCE_LOCOBO        = "Locobo";
    public final static String SOURCE_EXCHANGE      = "Exchange";
    public final static String SOURCE_SEARCH        = "Search";
    public final static String SOURCE_AUDIO         = "Audio";
    public final static String SOURCE_UNKNOWN       = "Unknown";
    public final static String SOURCE_ITF           = "ITF";
    public final static String SOURCE_DATAMATRIX    = "DATAMATRIX";
    public final static String SOURCE_GS1STACKED    = "GS1Stacked";
    public final static String SOURCE_GS1OMNI       = "GS1Omni";
    public final static String SOURCE_GS1COMPOSITE     = "GS1Composite";
    public final static String SOURCE_NOTICE        = "Notice";

    /**
     * "OK", "ERROR" and "MAINTENANCE" are upper case; "Deleted", "Expired" and "Valid" are
     * capitalised. STATUS_OK equals RESULT_OK, and STATUS_DELETED equals REASON_DELETED.
     */
    public final static String STATUS_OK            = "OK";
    public final static String STATUS_ERROR         = "ERROR";
    public final static String STATUS_MAINTENANCE   = "MAINTENANCE";
    public final static String STATUS_DELETED       = "Deleted";
    public final static String STATUS_EXPIRED       = "Expired";
    public final static String STATUS_VALID         = "Valid";

    /**
     * ERROR and STATUS_ERROR are both "ERROR". ERROR_TYPE_ERROR is "Error", the same text as
     * OP_ERROR, and equals keeps the two spellings apart.
     */
    public final static String ERROR                    = "ERROR";
    public final static String ERROR_TYPE_ERROR         = "Error";
    public final static String ERROR_TYPE_PENDING       = "Pending";
    public final static String ERROR_TYPE_TOO_MANY_ICONS= "TooManyIcons";
    public final static String ERROR_TYPE_UNAVAILABLE   = "Unavailable";

    /**
     * "Quit" equals OP_QUIT, and "Deleted" equals STATUS_DELETED.
     */
    public final static String REASON_QUIT       = "Quit";
    public final static String REASON_DELETED    = "Deleted";
    public final static String REASON_LOGIN      = "Login";
    public final static String REASON_UPGRADE    = "Upgrade";

    // ローカルデータ入出力
    public final static String OP_ADD = "Add";
    /**
     * OP_EXCHANGE's "Exchange" equals SOURCE_EXCHANGE and TARGET_EXCHANGE. OP_SYNC equals
     * RESULT_SYNC.
     */
    public final static String OP_UPDATE = "Update";
    public final static String OP_DELETE = "Delete";
    public final static String OP_ERASE = "Erase";
    public final static String OP_ERROR = "Error";
    public final static String OP_EXCHANGE = "Exchange";
    public final static String OP_CHANGE_UID = "ChangeUid";
    public final static String OP_EDIT = "Edit";
    public final static String OP_SYNC = "Sync";
    public final static String OP_QUIT = "Quit";
    public final static String OP_GET = "Get";
    public final static String OP_SELECT = "Select";
    public final static String OP_RENAME = "Rename";
    public final static String OP_RESET = "Reset";

    /**
     * Category words are capitalised singletons that share no text with the HISTORY_FILTERING_
     * category values.
     */
    public final static String CATEGORY_POPULAR  = "Popular";
    public final static String CATEGORY_LATEST   = "Latest";
    public final static String CATEGORY_NEARBY   = "Nearby";

    //ログ出力（メニュー選択）
    public final static String LOGOPTION_TEXT = "Text";
    /**
     * "Web" equals SOURCE_WEB, and "Board" equals FROM_BOARD and VIEWID_BOARD.
     */
    public final static String LOGOPTION_WEB = "Web";
    public final static String LOGOPTION_IMAGE = "Image";
    public final static String LOGOPTION_BOARD = "Board";

    //ログ出力（操作種別）
    public final static String VIEWOP_OPEN  = "Open";
    /**
     * The two view operations pair with the VIEWID_ screen identifiers that follow.
     */
    public final static String VIEWOP_CLOSE = "Close";

    //ログ出力（画面ID）
    public final static String VIEWID_MENU          = "Menu";
    /**
     * Menu sub-screens join "Menu" and a word with an underscore, for example "Menu_Setting".
     */
    public final static String VIEWID_MENU_SETTING  = "Menu_Setting";
    public final static String VIEWID_MENU_TRASH    = "Menu_Trash";
    public final static String VIEWID_MENU_ACCOUNT  = "Menu_Account";
    public final static String VIEWID_PAGE_LIST     = "PageList";
    public final static String VIEWID_PAGE_EDIT     = "Page_Edit";
    public final static String VIEWID_PAGE_MYPROFILE= "Page_MyProfile";
    public final static String VIEWID_FEED          = "Feed";
    public final static String VIEWID_TOPICS        = "Topics";
    public final static String VIEWID_CAMERA        = "Camera";
    public final static String VIEWID_CAMERA_HISTORY= "Camera_History";
    /**
     * The name is spelled VIEWID_CAMERA_GALLALY, but the logged value is "Camera_Gallery". Logs
     * are searched by the value.
     */
    public final static String VIEWID_CAMERA_GALLALY= "Camera_Gallery";
    public final static String VIEWID_CAMERA_FLASHOFF= "Camera_FlashOff";
    public final static String VIEWID_CAMERA_FLASHON = "Camera_FlashOn";
    public final static String VIEWID_HISTORY       = "History";
    public final static String VIEWID_SHEET         = "Sheet";
    public final static String VIEWID_CREATE        = "Create";
    public final static String VIEWID_BOARD         = "Board";
    public final static String VIEWID_SEARCH        = "Search";
    /**
     * "QR" is also SOURCE_QR and WEB_FROM_QR.
     */
    public final static String VIEWID_QR = "QR";

    /**
     * Home entries use the "Home_" prefix with the rest of the text in mixed case. The lower-case
     * "home_" values further down are a different set.
     */
    public final static String VIEWID_HOME = "Home";
    public final static String VIEWID_HOME_BANNER_FORTUNE = "Home_Banner_Fortune";
    /**
     * The value ends in a lower-case "appeal", unlike "Home_Banner_Fortune" above.
     */
    public final static String VIEWID_HOME_BANNER_APPEAL  = "Home_Banner_appeal";
    /**
     * VIEWID_HOME_EAN carries "Home_EAN128" and VIEWID_HOME_EANNEW carries "Home_EAN128New". The
     * name and the value differ.
     */
    public final static String VIEWID_HOME_EAN            = "Home_EAN128";
    public final static String VIEWID_HOME_EANNEW         = "Home_EAN128New";
    public final static String VIEWID_HOME_FORTUNE        = "Home_Fortune";
    public final static String VIEWID_HOME_HISTORY        = "Home_History";
    public final static String VIEWID_HOME_NOTICE         = "Home_Notice";
    public final static String VIEWID_HOME_NOTICENEW      = "Home_NoticeNew";
    public final static String VIEWID_HOME_MAKEQR         = "Home_MakeQR";
    public final static String VIEWID_HOME_REMOVEAD       = "Home_RemoveAD";
    public final static String VIEWID_HOME_HELP           = "Home_Help";
    public final static String VIEWID_HOME_SHEET          = "Home_Sheet";
    public final static String VIEWID_HOME_QRCARD         = "Home_QRCard";
    public final static String VIEWID_HOME_MONOTALK       = "Home_Monotalk";
    public final static String VIEWID_HOME_RAKUTEN        = "Home_Rakuten";
    public final static String VIEWID_HOME_OCR            = "Home_OCR";
    public final static String VIEWID_HOME_OTOKUINFO      = "Home_OtokuInfo";
    public final static String VIEWID_HOME_ICCARD         = "Home_ICcard";
    /**
     * VIEWID_HOME_STAMPRALLY carries "Home_Coderally", so the logged word differs from the name.
     */
    public final static String VIEWID_HOME_STAMPRALLY     = "Home_Coderally";
    public final static String VIEWID_HOME_POINTMISSION   = "Home_PointMission";
    public final static String VIEWID_HOME_CAMERA         = "Home_Camera";
    public final static String VIEWID_HOME_MYPROFILE      = "Home_Myprofile";
    public final static String VIEWID_HOME_NEWS           = "Home_News";
    public final static String VIEWID_HOME_LOUPE          = "Home_Loupe";
    public final static String VIEWID_HOME_OTHER           = "Home_Other";
    public final static String VIEWID_HOME_PLAYTIME       = "Home_PlayTime";
    public final static String VIEWID_HOME_GFREWARDS      = "Home_GFRewards";
    public final static String VIEWID_HOME_POINTCONSUME   = "Home_PointConsume";
    public final static String VIEWID_HOME_GMORESEARCH    = "Home_GMOResearch";
    public final static String VIEWID_HOME_WELLFY         = "Home_Wellfy";
    public final static String VIEWID_HOME_CONGESTIONMAP  = "Home_CongestionMap";
    public final static String VIEWID_HOME_APPSETTINGS    = "Home_AppSettings";
    public final static String VIEWID_HOME_ADMOB_TESTSUITE  = "Home_AdMobTestSuite";
    public final static String VIEWID_HOME_LEVELPLAY_TESTSUITE  = "Home_LevelPlayTestSuite";
    /**
     * The value is "Home_Memo", shorter than the name.
     */
    public final static String VIEWID_HOME_MEMOPAD        = "Home_Memo";
    public final static String VIEWID_HOME_GDPR           = "Home_GDPR";
    public final static String VIEWID_HOME_ZIGENCHAT      =  "Home_ZigenChat";
    public final static String VIEWID_HOME_SKYFLAG        =  "Home_SkyFlag";

    /**
     * The words are in a different order from the name: "Added_Memo".
     */
    public final static String VIEWID_MEMOPAD_ADD        =  "Added_Memo";

    /**
     * The scan entries carry "EAN128_" in their values, for example "EAN128_ScanSucc".
     */
    public final static String VIEWID_EANCAMERA           = "EAN128_Scan";
    public final static String VIEWID_SUCCESS_EANSCAN     = "EAN128_ScanSucc";
    public final static String VIEWID_OPEN_ZIGEN_CHAT     = "Open_Zigen_Chat";
    public final static String VIEWID_SHOW_ZIGEN_INTRODUCTION = "Show_Zigen_Introduction";
    public final static String VIEWID_TAB_HOME            = "Tab_Home";
    public final static String VIEWID_TAB_CAMERA          = "Tab_Camera";
    public final static String VIEWID_TAB_HISTORY         = "Tab_History";
    public final static String VIEWID_TAB_SHEET           = "Tab_Sheet";
    /**
     * As with the Home entry, the stamp-rally tab logs "Tab_Coderally".
     */
    public final static String VIEWID_TAB_STAMPRALLY      = "Tab_Coderally";
    public final static String VIEWID_TAB_POINTMISSION    = "Tab_PointMission";

    public final static String VIEWID_DECRESULT_RAKUTEN_BANNER    = "DecResult_Rakuten_Banner";
    public final static String VIEWID_DECRESULT_RAKUTEN_REWARD    = "DecResult_Rakuten_Reward";

    /**
     * These extend the VIEWID_MENU_ set declared near the top. Each value joins "Menu_" and a
     * word.
     */
    public final static String VIEWID_MENU_PRIVACY        = "Menu_Privacy";
    public final static String VIEWID_MENU_LICENSE        = "Menu_License";
    public final static String VIEWID_MENU_DELETEDATA     = "Menu_DeleteData";
    public final static String VIEWID_MENU_REVIEW         = "Menu_Review";
    public final static String VIEWID_MENU_HELP           = "Menu_Help";
    public final static String VIEWID_MENU_ICONITWEB      = "Menu_IconitWeb";
    public final static String VIEWID_MENU_CONTACT        = "Menu_Contact";
    public final static String VIEWID_MENU_NOTICE         = "Menu_Notice";
    public final static String VIEWID_MENU_AGREE          = "Menu_Agree";
    public final static String VIEWID_MENU_MYPROFILE      = "Menu_MyProfile";
    public final static String VIEWID_FEED_UPDATE         = "Feed_Update";
    public final static String VIEWID_SHEET_EDIT          = "Sheet_Edit";
    public final static String VIEWID_SHEET_SORT          = "Sheet_Sort";
    public final static String VIEWID_SHEET_UPDATE        = "Sheet_Update";
    public final static String VIEWID_SHEET_MENU          = "Sheet_Menu";
    /**
     * The value is in past tense, "QRCard_Saved".
     */
    public final static String VIEWID_QRCARD_SAVE         = "QRCard_Saved";

    /**
     * These lower-case values differ from VIEWID_HOME_ only by case or underscores.
     * "home_fortune".equals("Home_Fortune") is false, but equalsIgnoreCase treats them as the
     * same, and likewise "home_ean128" and "Home_EAN128".
     */
    public final static String VIEWID_NEWS_FORTUNE              = "home_fortune";
    public final static String VIEWID_NEWS_LOUPE                = "home_loupe";
    public final static String VIEWID_NEWS_EAN128               = "home_ean128";
    public final static String VIEWID_NEWS_MYPROFILE            = "home_myprofile";
    public final static String VIEWID_NEWS_NEWS                 = "home_news";
    public final static String VIEWID_NEWS_OTHER                = "home_other";
    public final static String VIEWID_NEWS_OFFICIAL_NOTICE      = "home_official_notice";
    public final static String VIEWID_NEWS_APP_SETTINGS         = "home_app_settings";
    public final static String VIEWID_NEWS_MAKE_QR              = "home_make_qr";
    public final static String VIEWID_NEWS_REMOVE_AD            = "home_remove_ad";
    public final static String VIEWID_NEWS_PLAYTIME             = "home_playtime";
    public final static String VIEWID_NEWS_RAKUTEN              = "home_rakuten";
    /**
     * The value is "home_coderally", matching the Coderally wording of the Home and Tab entries.
     */
    public final static String VIEWID_NEWS_STAMPRALLY             = "home_coderally";
    public final static String VIEWID_NEWS_OCR                  = "home_ocr";
    public final static String VIEWID_NEWS_GMORESEARCH          = "home_gmoresearch";
    public final static String VIEWID_NEWS_OTOKUINFO            = "home_otokuinfo";
    public final static String VIEWID_NEWS_POINTMISSION         = "home_pointmission";
    public final static String VIEWID_NEWS_ZIGEN                = "home_zigen";
    public final static String VIEWID_NEWS_MONOTALK             = "home_monotalk";

    public final static String COPY_NO                = "No";             // 変更なし(デフォルト)
    public final static String COPY_UNLIMITED         = "Unlimited";      // OSのクリップボードにコピー
    /**
     * WEB_VIEW is "Web_View", with an underscore, while ACTION_WEB_VIEW is "WebView".
     */
    public final static String WEB_VIEW               = "Web_View";
    public final static String WEBVIEW_BACKBUTTON     = "Webview_BackButton";
    /**
     * "Menu" equals VIEWID_MENU, and "QR" equals SOURCE_QR.
     */
    public final static String WEB_FROM_MENU          = "Menu";
    public final static String WEB_FROM_QR            = "QR";
    public final static String DECODE_RESULT_ALLERGEN = "DecResult_Allergen";
    public final static String DECODE_RESULT_RAWDATA  = "DecResult_RawData";
    /**
     * The value starts with "Decode_Result_", unlike the "DecResult_" prefix of its neighbours.
     */
    public final static String DECODE_RESULT_10       = "Decode_Result_10";
    public final static String DECODE_RESULT_COPY     = "DecResult_Copy";
    public final static String DECODE_RESULT_ACTION   = "DecResult_Action";
    public final static String DECODE_RESULT_FORTUNE  = "DecResult_Fortune";
    public final static String DECODE_RESULT_SHARE    = "DecResult_Share";
    public final static String DECODE_RESULT_MENU     = "DecResult_Menu";
    public final static String DECODE_RESULT_PICKUP   = "DecResult_PickUp";
    public final static String DECODE_RESULT_SHOWQR   = "DecResult_ShowQr";
    public final static String DECODE_RESULT_STAMPRALLY   = "DecResult_Coderally";
    /**
     * The name has no DECODE_ prefix, but the value does start with "DecResult_".
     */
    public final static String RESULT_PMDA            = "DecResult_Pmda";
    public final static String DECODE_RESULT_FAVORITE = "DecResult_Favorite";
    /**
     * OCR entries begin with "OCR_". The portrait variants share the "_Portrait" suffix.
     */
    public final static String OCR_HELP               = "OCR_Help";
    public final static String OCR_SCANFAIL_PORTRAIT   = "OCR_ScanFail_Portrait";
    public final static String OCR_SCANSUCC_PORTRAIT   = "OCR_ScanSucc_Portrait";
    public final static String OCR_SCAN_PORTRAIT       = "OCR_Scan_Portrait";

    // 横画面
    public final static String YOKO_EAN128 = "Yoko_EAN128";
    /**
     * Landscape entries share the "Yoko_" prefix.
     */
    public final static String YOKO_FORTUNE = "Yoko_Fortune";
    public final static String YOKO_LOUPE = "Yoko_Loupe";
    public final static String YOKO_OCR = "Yoko_OCR";
    public final static String YOKO_PHOTO = "Yoko_Photo";

    // 複数コード読み取り対応
    public final static String SHOW_BARCODE_RESULT    = "Show_Barcode_Result";
    /**
     * Two values differ from their names: SHOW_EAN128_RESULT is "Show_Code128_Result" and
     * SHOW_GS1_RESULT is "Show_GS1DataBar_Result".
     */
    public final static String SHOW_QR_RESULT    = "Show_QR_Result";
    public final static String SHOW_CODE39_RESULT    = "Show_Code39_Result";
    public final static String SHOW_EAN128_RESULT    = "Show_Code128_Result";
    public final static String SHOW_DATAMATRIX_RESULT    = "Show_DataMatrix_Result";
    public final static String SHOW_GS1_RESULT    = "Show_GS1DataBar_Result";
    public final static String SHOW_IC_RESULT    = "Show_IC_Result";
    public final static String SHOW_ITF_RESULT    = "Show_ITF_Result";
    public final static String SHOW_NW7_RESULT    = "Show_NW7_Result";
    public final static String SHOW_CONTINUOUS_RESULT    = "Show_Continuous_Result";
    public final static String SHOW_FORTUNE    = "Show_Fortune";

    /**
     * These are bare model-style identifiers compared as exact text.
     */
    public final static String DETERRENCE_VIBRATOR_AST21    = "AST21";
    public final static String DETERRENCE_VIBRATOR_KYT31    = "KYT31";

    /**
     * Camera and notification permission events. Show, Allow and Deny form one set for
     * notifications.
     */
    public final static String ALLOW_USE_CAMERA    = "Allow_Use_Camera";
    public final static String SHOW_USE_NOTIFICATION    = "Show_Use_Notification";
    public final static String ALLOW_USE_NOTIFICATION    = "Allow_Use_Notification";
    public final static String DENY_USE_NOTIFICATION    = "Deny_Use_Notification";

    /**
     * These three values are independent event strings.
     */
    public final static String SHOW_TOS    = "Show_TOS";
    public final static String POST_MONOTALK_REVIEW    = "Post_Monotalk_Review";
    public final static String SHOW_MONOTALK_REVIEW_VIEW    = "Show_Monotalk_Review_View";

    //履歴エクスポート対応
    public final static String HISTORY_EXPORT    = "History_Export";
    /**
     * "History_Filtering" is the event; the parameter key and values follow below.
     */
    public final static String HISTORY_FILTERING    = "History_Filtering";

    /**
     * The three taps differ only in their trailing digit.
     */
    public final static String NEWS_TAPPED_1 = "News_Tapped_1";
    public final static String NEWS_TAPPED_2 = "News_Tapped_2";
    public final static String NEWS_TAPPED_3 = "News_Tapped_3";

    /**
     * Filtering values are lower case and pair by name with the CATEGORYID_ ints below. For
     * example, "url" pairs with 1 and "other" with 0.
     */
    public final static String HISTORY_FILTERING_PARAM_CATEGORY = "category";
    public final static String HISTORY_FILTERING_VALUE_ICON = "icon";
    public final static String HISTORY_FILTERING_VALUE_TEXT = "text";
    public final static String HISTORY_FILTERING_VALUE_URL = "url";
    public final static String HISTORY_FILTERING_VALUE_ADDRESS = "address";
    public final static String HISTORY_FILTERING_VALUE_EMAIL = "mail";
    public final static String HISTORY_FILTERING_VALUE_JAN = "jan";
    public final static String HISTORY_FILTERING_VALUE_NW7 = "nw7";
    public final static String HISTORY_FILTERING_VALUE_CODE39 = "code39";
    /**
     * Two values do not mirror their names: EAN128 is "code128", and GS1 is "gs1databar-limited",
     * with hyphens.
     */
    public final static String HISTORY_FILTERING_VALUE_EAN128 = "code128";
    public final static String HISTORY_FILTERING_VALUE_ITF = "itf";
    public final static String HISTORY_FILTERING_VALUE_GS1 = "gs1databar-limited";
    public final static String HISTORY_FILTERING_VALUE_DATAMATRIX = "datamatrix";
    public final static String HISTORY_FILTERING_VALUE_OTHER = "other";

    /**
     * Category ids cover 0 to 12 once each, but are declared out of numeric order. They do not
     * follow the IMAGE_ codes: URL is 1 here but IMAGE_URL is 4, and JAN is 5 here but IMAGE_JAN
     * is 7.
     */
    public final static int HISTORY_FILTERING_CATEGORYID_ICON = 9;
    public final static int HISTORY_FILTERING_CATEGORYID_TEXT = 2;
    public final static int HISTORY_FILTERING_CATEGORYID_URL = 1;
    public final static int HISTORY_FILTERING_CATEGORYID_ADDRESS = 4;
    public final static int HISTORY_FILTERING_CATEGORYID_EMAIL = 3;
    public final static int HISTORY_FILTERING_CATEGORYID_JAN = 5;
    public final static int HISTORY_FILTERING_CATEGORYID_NW7 = 6;
    public final static int HISTORY_FILTERING_CATEGORYID_CODE39 = 7;
    public final static int HISTORY_FILTERING_CATEGORYID_EAN128 = 8;
    public final static int HISTORY_FILTERING_CATEGORYID_ITF = 11;
    public final static int HISTORY_FILTERING_CATEGORYID_GS1 = 10;
    public final static int HISTORY_FILTERING_CATEGORYID_DATAMATRIX = 12;
    public final static int HISTORY_FILTERING_CATEGORYID_OTHER = 0;


    // 商品レコメンドログ収集
    public final static String SEARCH_PRODUCT_AMAZON = "Search_Product_Amazon";
    /**
     * Each product-search event shares the "Search_Product_" prefix.
     */
    public final static String SEARCH_PRODUCT_KAKAKU = "Search_Product_Kakaku";
    public final static String SEARCH_PRODUCT_RAKUTEN = "Search_Product_Rakuten";
    public final static String SEARCH_PRODUCT_RAKUTENBOOKS = "Search_Product_Rakutenbooks";
    public final static String SEARCH_PRODUCT_MONOTALK = "Search_Product_Monotalk";
    public final static String SEARCH_PRODUCT_GOOGLE = "Search_Product_Google";
    public final static String SEARCH_PRODUCT_CALORIE = "Search_Product_Calorie";

    // ポイント関連ログ
    public final static String REG_SOLVVYPOINT_USERATTR = "Reg_SolvvyPoint_UserAttr";
    /**
     * REG_EAN128_REMINDER logs "Reg_Code128_Reminder", and REG_STAMPRALLY_REMINDER logs
     * "Reg_Coderally_Reminder".
     */
    public final static String REG_EAN128_REMINDER = "Reg_Code128_Reminder";
    public final static String REG_STAMPRALLY_REMINDER = "Reg_Coderally_Reminder";
    public final static String REVIEW_AGREEMENT = "Review_Agreement";
    public final static String TOS_AGREEMENT = "TOS_Agreement";
    /**
     * TOS_AGREE's value shares no text with TOS_AGREEMENT's "TOS_Agreement".
     */
    public final static String TOS_AGREE = "ICONIT_AGREEMENT";
    public final static String SOLVVYPOINT_AGREEMENT = "SolvvyPoint_Agreement";
    /**
     * Unlike their neighbours, TIMES_PER_MONTH and TIMES_STAMPRALLY end with an underscore.
     */
    public final static String TIMES_PER_MONTH = "Times_Per_Month_";
    public final static String TIMES_STAMPRALLY = "Coderally_Stamp_";
    public final static String POINT_SCAN = "Point_Scan";
    public final static String POINT_SCANPLUS = "Point_ScanPlus";
    /**
     * POINT_SNS holds "Point_SNS2", while POINT_SNSX holds "Point_SNS". Name and value do not line
     * up, so searches should use the value.
     */
    public final static String POINT_SNS = "Point_SNS2";
    public final static String POINT_SNSX = "Point_SNS";
    public final static String POINT_SNSINSTAGRAM = "Point_SNSInstagram";
    public final static String POINT_ENQUETE = "Point_Enquete";
    public final static String POINT_HISTORY = "Point_History";
    public final static String POINT_HOLDING = "Point_Holding";
    public final static String POINT_MEMBERSHIPCAMPAIGN = "Point_MembershipCampaign";
    /**
     * Consume entries start with "PointConsume_". The two POINTMISSION_ entries after them start
     * with "PointMission_".
     */
    public final static String POINTCONSUME_HISTORY = "PointConsume_PointHistory";
    public final static String POINTCONSUME_MYPROFILE = "PointConsume_Myprofile";
    public final static String POINTCONSUME_RAKUTEN = "PointConsume_Rakuten";
    public final static String POINTCONSUME_DOTMONEY = "PointConsume_DOTMoney";
    public final static String POINTCONSUME_DOTMONEY_HISTORY = "PointConsume_DOTMoney_History";
    public final static String POINTCONSUME_MISSION = "PointConsume_PointMission";
    public final static String POINTMISSION_USERATTR = "PointMission_UserAttr";
    public final static String POINTMISSION_CONSUME = "PointMission_PointConsume";
    public final static String POINT_OTOKU = "Point_Otoku";
    /**
     * POINT_PUSHON's value is "Point_PushNotification", longer than the name.
     */
    public final static String POINT_PUSHON= "Point_PushNotification";
    public final static String POINT_SKYFLAG= "Point_SkyFlag";
    public final static String POINT_PLAYTIME = "Point_PlayTime";
    public final static String POINT_GFREWARDS = "Point_GFRewards";
    public final static String POINT_GMORESEARCH = "Point_GMOResearch";
    public final static String POINT_MISSIONLIST = "Point_MissionList";
    public final static String POINT_DLAPPLI = "Point_DLAppli";
    public final static String POINT_VIDEOREWARD = "Point_VideoReward";

    //Web UI
    public final static String TYPE_WEBUI = "WebUI";
    /**
     * The %s is a String.format placeholder. String.format inserts its argument as is, without URL
     * encoding.
     */
    public final static String FUNCTION_WEB_SEARCH_DEFAULT_URL = "http://www.google.com/search?q=%s";

    /**
     * These are lower-case keys. "other" also equals HISTORY_FILTERING_VALUE_OTHER.
     */
    public final static String SHOPEXTENSION_TYPE_BOOK = "book";
    public final static String SHOPEXTENSION_TYPE_MONOTALK = "monotalk";
    public final static String SHOPEXTENSION_TYPE_CUSTOM = "custom";
    public final static String SHOPEXTENSION_TYPE_ALL = "all";
    public final static String SHOPEXTENSION_TYPE_OTHER = "other";

    //ログの Value定義
    public final static String IMAGE_URI_TEMPORARY = "image_temps";

    /**
     * One parameter key followed by its three possible lower-case values.
     */
    public final static String RESULT_PMDA_PARAM_TYPE    = "pmda_type";
    public final static String RESULT_PMDA_VALUE_DOCUMENT   = "document";
    public final static String RESULT_PMDA_VALUE_PROFESSIONAL = "professional";
    public final static String RESULT_PMDA_VALUE_GENERAL    = "general";

    /**
     * "On" and "Off" are capitalised, unlike the lower-case filtering values.
     */
    public final static String STATUS_ON = "On";
    public final static String STATUS_OFF = "Off";

    /***
     * *****************************************
     *                Key Value系
     * *****************************************/
    public final static String CONFIG_KEY_DEFAULT_NOTIFICATION = "DefaultNotification";
    /**
     * "fcm" is lower case, unlike the other two config keys.
     */
    public final static String CONFIG_KEY_FCM                  = "fcm";
    public final static String CONFIG_KEY_PREINSTALL           = "Preinstall";
    /**
     * RESULT_OK equals STATUS_OK, and RESULT_SYNC equals OP_SYNC. Four values start with "NG", so
     * only equals, not a prefix test, separates RESULT_NG from RESULT_NG_PASSWORD.
     */
    public final static String RESULT_FOUND                    = "Found";
    public final static String RESULT_NOT_FOUND                = "NotFound";
    public final static String RESULT_ID_DUPLICATED            = "ID_Duplicated";
    public final static String RESULT_NG                       = "NG";
    public final static String RESULT_NG_PASSWORD              = "NG_Password";
    public final static String RESULT_NG_ADDRESS               = "NG_Address";
    public final static String RESULT_NG_REGISTERED            = "NG_Registered";
    public final static String RESULT_OK                       = "OK";
    public final static String RESULT_BANNED                   = "Banned";
    public final static String RESULT_SYNC                     = "Sync";
    /**
     * TARGET_AD equals SOURCE_AD ("Ad"). The boot targets share the "Boot_" prefix.
     */
    public final static String TARGET_AD                       = "Ad";
    public final static String TARGET_BOOT_CAMERA              = "Boot_Camera";
    public final static String TARGET_BOOT_FEED                = "Boot_Feed";
    public final static String TARGET_BOOT_HOME                = "Boot_Home";
    public final static String TARGET_BOOT_SHARE               = "Boot_Share";
    public final static String TARGET_BOOT_SHEET               = "Boot_Sheet";
    public final static String TARGET_BOOT_STATUS              = "Boot_Status";
    public final static String TARGET_BOOT_SHORTCUT            = "Boot_Shortcut";
    public final static String TARGET_BOOT_TOPICS              = "Boot_Topics";
    public final static String TARGET_DESC                     = "Desc";
    public final static String TARGET_EXCHANGE                 = "Exchange";
    public final static String TARGET_ICON                     = "Icon";
    public final static String TARGET_LOCAL_SEARCH             = "LocalSearch";
    public final static String TARGET_GM                       = "GM";
    /**
     * TARGET_OCR carries "UrlOcrUserResult", which differs from the name.
     */
    public final static String TARGET_OCR                       = "UrlOcrUserResult";
    public final static String TARGET_ACTION                    = "Action";
    /**
     * The reminder types are distinct mixed-case words. "Locobo" equals ICON_LOCOBO and
     * SOURCE_LOCOBO.
     */
    public final static String TYPE_LOCOBO                     = "Locobo";
    public final static String TYPE_REMINDER                   = "Reminder";
    public final static String TYPE_POINTMISSION_REMINDER                   = "PointMissionReminder";
    public final static String TYPE_STAMPRALLY_REMINDER                   = "StamprallyReminder";
    public final static String TYPE_VIDEOREWARD_REMINDER                   = "VideoRewardMissionReminder";

    /**
     * Another "Unknown", equal to GENDER_UNKNOWN and the rest of that set.
     */
    public final static String ICON_UNKNOWN          = "Unknown";

    // ギャラリー画像の問い合わせ項目
    public final static String QUERY_PICASA_ID           = "picasa_id";
    /**
     * "_display_name" and "_size" are the platform's OpenableColumns names, and "mime_type" is the
     * MediaStore MIME column. These three can be used as ContentResolver projection columns.
     */
    public final static String QUERY_PICASA_URI          = "picasa_uri";
    public final static String QUERY_PICASA_USER_ACCOUNT = "user_account";
    public final static String QUERY_PICASA_FILENAME     = "_display_name";
    public final static String QUERY_PICASA_FILESIZE     = "_size";
    public final static String QUERY_PICASA_MIMETYPE     = "mime_type";

    /**
     * The file and directory names have no path separator; each is a bare name.
     */
    public final static String IMAGE_URI_PICASA            = "iconit_local_image.jpg";
    public final static String PIC_FILE                    = "attach_picture.jpg";
    public final static String TMP_DIRECTORY               = "tmp";
    public final static String TMP_PIC_FILE                = "photo.jpg";
    public final static String MP4_FILE                    = "sample.mp4";
    /**
     * Codes 0 to 21 are consecutive and distinct. Later request codes pick values from 22 to 43
     * and 1001 to 1003, and permission codes use 2002 to 2020.
     */
    public final static int    REQUEST_CAMERA              = 0;
    public final static int    REQUEST_GALLERY             = 1;
    public final static int    REQUEST_REFERENCE           = 2;
    public final static int    REQUEST_INPUT               = 3;
    public final static int    REQUEST_CROP                = 4;
    public final static int    REQUEST_SHARE               = 5;
    public final static int    REQUEST_REG_PROFILE         = 6;
    public final static int    REQUEST_PAGE_EDIT           = 7;
    public final static int    REQUEST_SEARCH              = 8;
    public final static int    REQUEST_IMAGE_UPLOAD        = 9;
    public final static int    REQUEST_ATTACH_ICON         = 10;
    public final static int    REQUEST_IMAGE_DOWNLOAD      = 11;
    public final static int    REQUEST_MOVIE_UPLOAD        = 12;
    public final static int    REQUEST_EXIT_CONFIRM        = 13;
    public final static int    REQUEST_BOARD_POST          = 14;
    public final static int    REQUEST_DATA_WEB_INPUT      = 15;
    public final static int    REQUEST_VIDEO_GALLERY       = 16;
    public final static int    REQUEST_GALLERY2            = 17;
    public final static int    REQUEST_CONFIRM_MAKE_ICON   = 18;
    public final static int    REQUEST_DELETE_AD           = 19;
    public final static int    REQUEST_EAN                 = 20;    // EAN128
    public final static int    REQUEST_ALLOWNOTICE         = 21;    // 通知機能
    /**
     * 1001 starts the 1000 range that REQUEST_LOCOBO_HELP and REQUEST_LOCOBO_CREATE continue at
     * 1002 and 1003.
     */
    public final static int    REQUEST_BILLING             = 1001;    // 課金機能

    /**
     * Permission codes range from 2002 to 2020 and are declared out of order; READ_CONTACTS at
     * 2003 comes last. In this class, 2012 and 2016 to 2019 are not taken.
     */
    public final static int REQUEST_PERMISSION_CALL_PHONE            = 2002;
    public final static int REQUEST_PERMISSION_PROFILE_AUDIO         = 2004;
    public final static int REQUEST_PERMISSION_PROFILE_CAMERA        = 2005;
    public final static int REQUEST_PERMISSION_PROFILE_CAMERAAUDIO   = 2006;
    public final static int REQUEST_PERMISSION_RECORD_AUDIO_RECBUTTON = 2007;
    public final static int REQUEST_PERMISSION_CAMERA_RECBUTTON      = 2008;
    public final static int REQUEST_PERMISSION_CAMERAAUDIO_RECBUTTON = 2009;
    public final static int REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE = 2010;
    public final static int REQUEST_PERMISSION_CAMERA_PROFILE        = 2011;
    public final static int REQUEST_PERMISSION_FROM_GALLERY          = 2013;
    /**
     * Small codes sit among the 2000s here. Across the class, 22 to 43 leave 25, 26, 28, 31 and 36
     * unused, and no two REQUEST_ codes share a value.
     */
    public final static int REQUEST_LOCATION_SETTINGS = 30;// 位置情報
    public final static int REQUEST_FILEUPLOAD                       = 32;
    public final static int REQUEST_PERMISSION_SHARE_SAVE            = 2014;
    public final static int REQUEST_PERMISSION_CALL_ACTION           = 2015;
    public final static int REQUEST_PERMISSION_LOCATION              = 2020;
    public final static int REQUEST_PERMISSION_READ_CONTACTS         = 2003;
    public final static int REQUEST_OS_CAMERA                        = 23;   // カメラ呼び出し
    public final static int REQUEST_OS_MAIL                          = 24;   // メーラー呼び出し
    public final static int REQUEST_NEWS                             = 22;   // リモートお知らせページ遷移
    public final static int REQUEST_WEBVIEW                          = 37;   // WEBビュー
    public final static int REQUEST_HEAR_FAVORABLE                   = 27;   // 高評価レビュー公開
    public final static int REQUEST_MEMOPAD                          = 29;   //メモ帳（パンくず）
    public final static int REQUEST_APPLICATION_SETTINGS             = 33;   // システムアプリ設定画面を表示
    public final static int REQUEST_STAMPRALLY_APPLY                 = 34;   // QRコードリーダー機能をスタンプラリーに適用
    public final static int REQUEST_STAMPRALLY_RESULT                = 35;   // QRコードリーダー機能をスタンプラリー結果プレビュー画面へ適用
    public final static int REQUEST_HISTORY_EXPORT_OUTPUT            = 39;   //履歴バックアップ出力
    public final static int REQUEST_RAKUTEN                          = 38;   //楽天連携用
    public final static int REQUEST_HISTORY_EXPORT_DONE              = 40;   //履歴バックアップ出力完了
    public final static int REQUEST_MEMOPAD_EXPORT_OUTPUT            = 41;   //メモパッドバックアップ出力
    public final static int REQUEST_MEMOPAD_EXPORT_DONE              = 42;   //メモパッドバックアップ出力完了
    public final static int REQUEST_MEMOPAD_IMPORT                   = 43;   //メモパッドインポート

    /**
     * Together with REQUEST_BILLING at 1001, these fill 1001 to 1003.
     */
    public final static int REQUEST_LOCOBO_HELP              = 1002;   // ヘルプ機能
    public final static int REQUEST_LOCOBO_CREATE            = 1003;   // 作成機能

    /**
     * The filter strings are upper case and compared as exact text.
     */
    public final static String SAVE_IMAGE_FILTER_HTC = "HTC";
    public final static String SCREEN_SHOT_FILTER_KYOCERA = "KYOCERA";
    public final static String SCREEN_SHOT_FILTER_3FLLY = "3FLLY";

  //サポートカテゴリ
    public final static int SUPPORT_CATEGORY_UNSELECTED = 0;
    /**
     * 0 means no category has been chosen, and 1 to 3 are the selectable categories.
     */
    public final static int SUPPORT_CATEGORY_BUG      = 1;
    public final static int SUPPORT_CATEGORY_INAPPROPRIATE    = 2;
    public final static int SUPPORT_CATEGORY_COMMENTS     = 3;

    /**
     * QR creation screens share the "QR_" prefix. VIEWID_QR_BOOKMARK is "QR_BookMark", with a
     * capital M.
     */
    public final static String VIEWID_QR_MYPROFILE = "QR_MyProfile";
    public final static String VIEWID_QR_TEXT = "QR_Text";
    public final static String VIEWID_QR_TEL = "QR_Tel";
    public final static String VIEWID_QR_BOOKMARK = "QR_BookMark";
    public final static String VIEWID_QR_HISTORY = "QR_History";

    // メモ帳用テキストサイズ
    public   final static int MEMOPAD_TEXT_SIZE_SMALL     = 12;
    /**
     * Small, middle and large are 12, 14 and 18. The unit is not stated here.
     */
    public   final static int MEMOPAD_TEXT_SIZE_MIDDLE = 14;
    public   final static int MEMOPAD_TEXT_SIZE_LARGE = 18;

    // MakeQR用Intent Code定義用
    public static final int MAKE_QR_PROFILE = 0;
    /**
     * Make-QR codes run 0 to 4, reusing ints that mean other things in other groups here, such as
     * REQUEST_CAMERA at 0.
     */
    public static final int MAKE_QR_ADDRESS_BOOK = 1;
    public static final int MAKE_QR_BOOKMARK = 2;
    public static final int MAKE_QR_FREETEXT = 3;
    public static final int MAKE_QR_LOCOBO = 4;

    /**
     * 0 is cancel, and 1 to 6 are the choices. These ints overlap other groups, so only the
     * context tells them apart.
     */
    public static final int SELECT_CANCEL = 0;
    public static final int SELECT_IMAGE_PICTURE = 1;
    public static final int SELECT_IMAGE_GALLERY = 2;
    public static final int SELECT_IMAGE_DELETE = 3;
    public static final int SELECT_INTRODUCTION_EMAIL = 4;
    public static final int SELECT_INTRODUCTION_QR = 5;
    public static final int SELECT_INTRODUCTION_SHARE = 6;

    // 新着マーク
    public static final int MARK_NEW_ICON = 0;
    /**
     * The values are 0, 1, 2 and 3. Combining MARK_NEW_GM and MARK_NEW_DM with | gives 3, the same
     * int as MARK_NEW_AD.
     */
    public static final int MARK_NEW_GM = 1*0x01;
    public static final int MARK_NEW_DM = 1*0x02;
    public static final int MARK_NEW_AD = 3;

    // スキーム パス
    public static final String SCHEME_HOST_RESET_PW = "resetpw";
    // スキーム クエリ
    public static final String SCHEME_PARAM_UID = "uid";
    /**
     * This key and "uid" above are lower-case query names, read alongside the "resetpw" host.
     */
    public static final String SCHEME_PARAM_TOKEN = "token";

    // 楽天連携用 拡大表示or遷移
    public static final String PARAMS_VIEW_INTERNAL = "Internal";
    /**
     * "Internal" and "External" are the two view choices, compared as exact text.
     */
    public static final String PARAMS_VIEW_EXTERNAL = "External";
    // ブラウザ設定 0⇒WebView（デフォルト） 1⇒外部ブラウザ
    public static final int BROWSER_SETTING_WEBVIEW = 0;
    /**
     * These two ints repeat the Japanese comment above, 0 for WebView and 1 for the external
     * browser.
     */
    public static final int BROWSER_SETTING_EX_BROWSER = 1;

    // 画像種別コードをデータ種別名に変換する
    public static String imageType2dataType(int imageType) {
        // The switch compares against literal ints rather than the IMAGE_ constants, so the
        // mapping relies on IMAGE_UNKNOWN through IMAGE_BUSINESS keeping the values 0 to 8. For
        // example, imageType2dataType(IMAGE_TEL) gets 2 and returns "Tel".
        // imageType2dataType(IMAGE_EAN) gets 9, finds no case and returns "Unknown", as does any
        // negative int. Every return is a fresh literal, not a class constant.
        switch (imageType) {
            // Code 0 (IMAGE_UNKNOWN) gives "Plain", the same text as ICON_PLAIN, rather than
            // "Unknown".
            case 0:
                return "Plain";
            case 1:
                return "Address";
            case 2:
                return "Tel";
            case 3:
                return "Mail";
            case 4:
                return "URL";
            case 5:
                return "Text";
            case 6:
                return "Profile";
            case 7:
                return "JAN";
            // Case 8 pairs with IMAGE_BUSINESS and returns its literal exactly as written.
            case 8:
                return "Bisiness";
            // The default branch returns "Unknown" for 9 to 16, for negative values and for any
            // other int.
            default:
                return "Unknown";
        }
    }
}
