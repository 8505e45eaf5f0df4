package jp.teldera.app_barcodereader.model.log;

import java.io.Serializable;

import jp.teldera.app_barcodereader.util.TimeUtil;

/**
 * 画面・機能ごとの表示回数 (LogManager が target + targetId ごとに持つ)
 */
public class ViewCount implements Serializable {
    private static final long serialVersionUID = 5194862276391760457L;

    // sent
    public String opTime;       // 最後に数えた時刻
    public String target;
    public String targetId;
    public int count;

    public String getViewId() {
        return target;
    }

    /**
     * 1回数える
     */
    public void update(String target, String targetId) {
        this.target = target;
        this.targetId = targetId;
        count++;
        opTime = TimeUtil.getGMT();
    }
}
