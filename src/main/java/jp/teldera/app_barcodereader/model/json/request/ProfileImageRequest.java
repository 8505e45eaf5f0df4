/*
 * Carries an iconitId; construction runs BaseRequest's no-argument setup, and the getter carries
 * JSONIC's ignore hint while the public field holds the value.
 */
package jp.teldera.app_barcodereader.model.json.request;

import net.arnx.jsonic.JSONHint;

/**
 * プロフィール画像再取得リクエストJSON
 */
public class ProfileImageRequest extends BaseRequest {

    public String iconitId;

    public ProfileImageRequest(String iconitId) {
        this.iconitId = iconitId;
    }

    @JSONHint(ignore=true)
    public String getIconitId() {
        return iconitId;
    }

    public void setIconitId(String iconitId) {
        this.iconitId = iconitId;
    }

}
