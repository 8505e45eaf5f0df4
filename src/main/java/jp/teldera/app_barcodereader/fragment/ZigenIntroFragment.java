package jp.teldera.app_barcodereader.fragment;

import jp.teldera.app_barcodereader.connect.ConnectConfig;

/**
 * ZigenChatの紹介画面
 * The intro page of DlPresentIntroFragment's kind (WebView, retry, back through history), showing
 * the ZigenChat introduction page with the user's id parameters.
 */
public class ZigenIntroFragment extends DlPresentIntroFragment {

    private static final String INTRO_URL = ConnectConfig.URL_ZIGEN_INTRODUCTION;

    @Override
    protected String getIntroUrl() {
        String url = addZigenchatParam(INTRO_URL);
        return url != null ? url : INTRO_URL;
    }
}
