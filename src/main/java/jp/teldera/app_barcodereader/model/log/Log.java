/*
 * Serializable record of one user action, held in LogManager's logs list until sent; its public
 * fields also have plain getters and setters. update() sets target, target id and agreement id
 * together and stamps opTime with the current GMT time.
 */
package jp.teldera.app_barcodereader.model.log;

import java.io.Serializable;

import jp.teldera.app_barcodereader.util.TimeUtil;

public class Log implements Serializable {
    private static final long serialVersionUID = -8317390751035474729L;

    // sent
    public String opTime;       // optional
    public String target;       // required ("ICONIT_AGREEMENT" "GM" "Desc" "Exchange" etc)
    public String targetId;     // required
    public String urlOCRInfo;	// optional，URLの画像認識サービス利用時の情報（nullの場合URLの画像認識、それ以外はURLの画像認識から飛んできたユーザーアクションとみなす）

    public String agreement_iconitid;

    public String from;       // optional

    public String getOpTime() {
        return opTime;
    }

    public void setOpTime(String opTime) {
        this.opTime = opTime;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setFrom(String from) { this.from = from; }

    public String getFrom() { return from; }

    public void setUrlOCRInfo(String urlOCRInfo) {this.urlOCRInfo = urlOCRInfo;}

    public String getUrlOCRInfo() {return urlOCRInfo;}

    public String getAgreement_iconitid() {
        return agreement_iconitid;
    }

    public void setAgreement_iconitid(String agreement_iconitid) {
        this.agreement_iconitid = agreement_iconitid;
    }

    /**
     * Overwrites all three fields on every call, so passing an empty agreement id clears an
     * earlier one; code that builds a Log without this method must set opTime itself, as
     * addLogByTouchOCR does.
     */
    public void update(String target, String targetId, String agreement_iconitid) {
        this.target = target;
        this.targetId = targetId;
        this.agreement_iconitid = agreement_iconitid;
        opTime = TimeUtil.getGMT();
    }
}
