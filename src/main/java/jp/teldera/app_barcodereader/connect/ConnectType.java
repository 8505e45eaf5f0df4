/*
 * Lists request kinds. The order of declaration matters, because the marker constants POST_START,
 * _V4_START, _V4_WEBUI_START, _V4_WEBUI_END, _V4_END and GET_START split it into ranges by
 * ordinal. isPostMethod treats every constant before GET_START as POST and GET_START with
 * everything after it as GET, so a new constant must be placed in the matching range.
 */
package jp.teldera.app_barcodereader.connect;

public enum ConnectType {
    POST_START,
        UPDATES_REQUEST,
        SYNC_REQUEST,
        ICON_REQUEST,
        ICON_SEARCH_REQUEST,
        ICON_DELETE_REQUEST,
        ICON_MOVE_REQUEST,
        PROFILE_REQUEST,
        PROFILE_SELF_REQUEST,
        PROFILE_ICON_REQUEST,
        PROFILE_COVER_REQUEST,
        PROFILE_REGISTER_REQUEST,
        AD_REQUEST,
        ACCOUNT_EDIT_REQUEST,
        ACCOUNT_REGISTER_REQUEST,
        GM_REQUEST,
        DM_REQUEST,
        DM_SEND_REQUEST,
        DM_IMAGE_REQUEST,
        DM_DELETE_REQUEST,
        NOTICE_REQUEST,
        NOTIFICATION_SET_REQUEST,
        NOTIFICATION_STATUS_REQUEST,
        NOTIFICATION_UNSET_REQUEST,
        PAGE_REQUEST,
        PAGE_EDIT_REQUEST,
        RESET_PASSWORD_REQUEST,
        SUPPORT_REQUEST,
        TOS_REQUEST,
        QUIT_REQUEST,
        LOGIN_REQUEST,
        UPLOAD_REQUEST,
    FILE_UPLOAD,

    /**
     * The markers inside the POST range group the web UI and API4 kinds; they do not change the
     * POST or GET result.
     */
    _V4_START,
        _V4_WEBUI_START,
            WEB_BASE,
                WEB_SHEET,
                    WEB_ICON_DETAIL,
                    WEB_ICON_ADD,
                    WEB_ICON_CREATE,
                WEB_FEED,
                WEB_ACCOUNT,
                    WEB_ACCOUNT_QR,
                    WEB_ACCOUNT_DELETE,
                    WEB_ACCOUNT_RESET,
                    WEB_ACCOUNT_PROFILE,
                WEB_SUPPORT,
                WEB_NOTICE,
                WEB_BOOK,
                WEB_TOPICS,
            _V4_WEBUI_END,
        API4_TOS,
        API4_UPGRADE,
        API4_ICON_INQUIRE,
        API4_ICON_ADD,
        API4_PROFILE_EXCHANGE,
        API4_SET_NOTIFICATION,
        API4_UNSET_NOTIFICATION,
        API4_URL_INFO,
        API4_WEBUI_TOKEN,
        API4_UPLOAD,
        API4_BOARD,
        API4_BOARD_POST,
        API4_BOARD_REPORT,
        API4_PURCHASE,
        API4_ICONITID,

        LOCOBO_THREAD,
        LOCOBO_THREAD_CREATE,
        LOCOBO_ICON_LIST,
        LOCOBO_BOARD,
        LOCOBO_BOARD_POST,
        LOCOBO_BOARD_DELETE,
        LOCOBO_SETTINGS,
    _V4_END,
    GET_START,
        ICON_IMAGE_REQUEST,
        ICON_PLAIN_IMAGE_REQUEST,
        COVER_IMAGE_REQUEST,
        ACTION_IMAGE_REQUEST,
        NOTICE_IMAGE_REQUEST,
        NOTICE_THUMBNAIL_IMAGE_REQUEST,
        NOTICE_OPERATING_IMAGE_REQUEST,
        NOTICE_OPERATING_THUMBNAIL_IMAGE_REQUEST,
        OUTSIDE_IMAGE_REQUEST,
        LOCOBO_IMAGE_REQUEST,
        LOCOBO_MAP_IMAGE_REQUEST;

    /**
     * Result-kind constants: string is zero, and bytes and image set bits 16 and 17.
     */
    public class Option {
        public static final int RESULT_STRING	= 0x00000000;
        public static final int RESULT_BYTES	= 0x00010000;
        public static final int RESULT_IMAGE	= 0x00020000;
    }

    /**
     * Tests the argument, not the receiver. POST_START has ordinal 0, so only the upper bound
     * matters: LOGIN_REQUEST comes before GET_START and gives true, while ICON_IMAGE_REQUEST comes
     * after it and gives false.
     */
    public boolean isPostMethod(ConnectType type) {
        return ( type.ordinal() >= POST_START.ordinal() && type.ordinal() < GET_START.ordinal() );
    }
    public boolean isGetMethod(ConnectType type) {
        return isPostMethod(type) == false;
    }
}
