package jp.teldera.app_barcodereader.fragment;

import android.content.Context;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.model.pointmission.PointMissionManager;
import jp.teldera.app_barcodereader.model.user.User;

/**
 * GFリワードのオファーウォール
 * The same WebView screen as SkyFlagFragment (iconitow links, error text, back through history),
 * with the GF rewards wall's URL and caption.
 */
public class GFRewardsFragment extends SkyFlagFragment {

    //GFリワード画面URL
    private static final String OW_URL = "https://ow.gfrewards.example/ow/index?media=YOUR_GFREWARDS_MEDIA_ID&suid=%s&spram1=%s";
    //GFリワード画面URL(テスト用・SandBox環境)
    private static final String OW_SANDBOX_URL = "https://ow.stg.gfrewards.example/ow/index?media=YOUR_GFREWARDS_SANDBOX_MEDIA_ID&suid=%s&spram1=%s";

    @Override
    protected String getSkyFlagUrl() {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        try {
            String deviceId = PointMissionManager.getInstance().getDeviceId(context);
            return String.format(ConnectConfig.isProductuon() ? OW_URL : OW_SANDBOX_URL, deviceId, User.getInstance().getIconitId());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected int getCaptionId() {
        return R.string.gfrewards_name;
    }
}
