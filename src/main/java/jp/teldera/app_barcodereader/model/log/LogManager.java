/*
 * Process-wide collector of usage data waiting to be sent: a list of Log entries for touches and
 * similar actions, a table of ViewCount counters for screens shown, and a list of Exceptions.
 * getInstance() lazily creates the single instance, and its constructor restores the collections
 * last written by save() through LocalStorageV4. The many addLogBy helpers fix a target name and
 * funnel into addLogByTouch, addLogByActiveFragment or addLogByViewCounts, and every path that
 * adds to logs trims it to the newest 1000 entries. release() drops the instance, so the next
 * getInstance() builds a new one from storage.
 */
package jp.teldera.app_barcodereader.model.log;

import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import jp.teldera.app_barcodereader.util.FirebaseAnalyticsUtil;
import jp.teldera.app_barcodereader.util.LocalStorageV4;
import jp.teldera.app_barcodereader.util.TimeUtil;

// CAUTION: 使用する場合は必ず THREAD SAFE を意識すること

public class LogManager implements Serializable {
    /**
     * Static, so it is not part of the serialized state written by save().
     */
    protected static LogManager instance = null;
    private static final long serialVersionUID = -6700385887810869188L;

    // to be sent:
    public ArrayList<Log> logs = new ArrayList<Log>();
    /**
     * Keyed by target concatenated with targetId, e.g. target "Board" and id "12" use key
     * "Board12"; each key holds one ViewCount that is updated in place.
     */
    public Hashtable<String, ViewCount> viewCounts = new Hashtable<String, ViewCount>();

    // exceptions
    public ArrayList<Exceptions> exceptions = new ArrayList<Exceptions>();

    protected LogManager() {
        // 自分のシリアライズられたものをコピー。
        load();
    }

    public static synchronized LogManager getInstance() {
        if(instance == null) {
            instance = new LogManager();
        }
        return instance;
    }

    /**
     * Adopts the other manager's collections by reference instead of copying their elements, then
     * swaps any null collection for an empty one so later add calls never meet null.
     */
    protected void copy(LogManager rhs) {
        this.logs = rhs.logs;
        this.viewCounts = rhs.viewCounts;
        this.exceptions = rhs.exceptions;

        if (this.logs == null) {
            this.logs = new ArrayList<Log>();
        }
        if (this.viewCounts == null) {
            this.viewCounts = new Hashtable<String, ViewCount>();
        }
        if (this.exceptions == null) {
            this.exceptions = new ArrayList<Exceptions>();
        }
    }

    /**
     * Empties the collections in place; stored data stays as it was until save() runs.
     */
    public void clear() {
        logs.clear();
        viewCounts.clear();
        exceptions.clear();
    }

    public void release() {
        instance = null;
    }

    // ========================================
    // クリック系
    // ========================================

    /* 共通ログデータ追加 */
    public synchronized void addLogByTouch(String target, String targetId) {
        addLogByTouch(target, targetId, "");
    }

    /**
     * Builds the entry through Log.update(), which stamps the current GMT time and sets an empty
     * agreement id.
     */
    public synchronized void addLogByTouch(String target, String targetId, String from) {
        Log e = new Log();
        e.update(target, targetId, "");
        e.setFrom(from);

        logs.add(e);

        // Drops from the front so only the newest 1000 remain; e.g. adding a 1001st entry removes
        // the oldest one.
        while (logs.size() > 1000) {
            logs.remove(0); // 古いデータを捨てる。
        }
    }

    /* URLのOCR用ユーザーアクションログデータ追加 */
    public synchronized void addLogByTouchOCR(String urlOCRInfo) {
        // Built field by field instead of through update(), so targetId and agreement_iconitid
        // stay null and from is unset.
        Log e = new Log();
        e.setOpTime(TimeUtil.getGMT());
        e.setTarget("UrlOcrUserResult");
        e.setUrlOCRInfo(urlOCRInfo);

        logs.add(e);

        while (logs.size() > 1000) {
            logs.remove(0); // 古いデータを捨てる。
        }
    }

    /* 起動ログ */
    public synchronized void addLogByBoot(String target, String targetId) {
        addLogByTouch(target, targetId);
    }

    /* ログボタン */
    public synchronized void addLogByLogs(String target, String targetId) {
        addLogByTouch(target, targetId);
    }

    /* アクティブになった時に呼ぶ */
    public synchronized void addLogByActiveFragment(String target, String targetId) {
        // A null id counts as empty, so the History screen, which passes null, is counted under
        // the key "History".
        if (targetId == null) {
            targetId = "";
        }
        ViewCount e = viewCounts.get(target + targetId);
        if (e == null) {
            e = new ViewCount();
            viewCounts.put(target + targetId, e);
        }
        e.update(target, targetId);
    }

    // 業務ログ用 firebaseAnalytics対応
    public synchronized void addLogByViewCounts(String target, String targetId,
            boolean sendLogFirebase, Bundle bundle) {
        // Counts the view the same way as addLogByActiveFragment; the Firebase event below is sent
        // only when requested, named by target and carrying the bundle, which is null from the
        // shorter overloads.
        if (targetId == null) {
            targetId = "";
        }
        ViewCount e = viewCounts.get(target + targetId);
        if (e == null) {
            e = new ViewCount();
            viewCounts.put(target + targetId, e);
        }
        e.update(target, targetId);

        // firebaseAnalyticsに送信する
        if (sendLogFirebase) {
            FirebaseAnalyticsUtil.getInstance().logEvent(target, bundle);
        }
    }

    /**
     * Not synchronized itself; the lock is taken by the four-argument version it calls.
     */
    public void addLogByViewCounts(String target, String targetId, boolean sendLogFirebase) {
        addLogByViewCounts(target, targetId, sendLogFirebase, null);
    }

    public void addLogByViewCounts(String target, String targetId) {
        addLogByViewCounts(target, targetId, false, null);
    }

    /**
     * Returns a fresh list in Hashtable iteration order; this method is synchronized.
     */
    public synchronized ArrayList<ViewCount> getViewCounts() {
        ArrayList<ViewCount> ret = new ArrayList<>();
        for (Map.Entry<String, ViewCount> entry : viewCounts.entrySet()) {
            String key = entry.getKey();
            ViewCount value = viewCounts.get(key);
            ret.add(value);
        }
        return ret;
    }

    public synchronized void addLogByTouchAdIcon(String action) {
        addLogByTouch("Ad", action);
    }

    public synchronized void addLogByTouchGM(String action) {
        addLogByTouch("GM", action);
    }

    public synchronized void addLogByTouchDesc(String action) {
        addLogByTouch("Desc", action);
    }

    public synchronized void addLogByTouchExchange(String action) {
        addLogByTouch("Exchange", action);
    }

    public synchronized void addLogByTouchAction(String action) {
        addLogByTouch("Action", action);
    }

    /**
     * subId goes into the from field, not into targetId.
     */
    public synchronized void addLogByTouchIcon(String id, String subId) {
        addLogByTouch("Icon", id, subId);
    }

    public synchronized void addLogByActiveFeedFragment(String action) {
        addLogByActiveFragment("Feed", action);
    }

    public synchronized void addLogByActiveCameraFragment(String action) {
        addLogByActiveFragment("Camera", action);
    }

    public synchronized void addLogByActiveSheetFragment(String action) {
        addLogByActiveFragment("Sheet", action);
    }

    public synchronized void addLogByActivePageList(String action) {
        addLogByActiveFragment("PageList", action);
    }

    public synchronized void addLogByActiveQRFragment(String action) {
        addLogByActiveFragment("QR", action);
    }

    public synchronized void addLogByActiveMenuFragment(String action) {
        addLogByActiveFragment("Menu", action);
    }

    public synchronized void addLogByActiveHistoryFragment() {
        addLogByActiveFragment("History", null);
    }

    public synchronized void addLogByActiveBoardFragment(String boardId) {
        addLogByActiveFragment("Board", boardId);
    }

    /**
     * Unlike logs, this list has no size cap.
     */
    public synchronized void addLogByException(Throwable th) {
        Exceptions e = new Exceptions(th);
        exceptions.add(e);
    }

    // tos
    public synchronized void addLogByTouchTos(String iconit_agreementid) {
        // Agreement taps use a fixed target and an empty targetId, carrying the agreement id in
        // agreement_iconitid instead.
        Log e = new Log();
        e.update("ICONIT_AGREEMENT", "", iconit_agreementid);
        e.setFrom("");

        logs.add(e);

        while (logs.size() > 1000) {
            logs.remove(0); // 古いデータを捨てる。
        }
    }

    protected ViewCount findViewCount(String action) {
        for (Integer i = 0; i < viewCounts.size(); i++) {
            ViewCount d = viewCounts.get(i.toString());
            if (d.getViewId().equals(action)) {
                return d;
            }
        }
        return null;
    }

    /**
     * Writes this whole object, with all three collections, under the LOG_MANAGER file type; the
     * lock keeps the synchronized add methods from changing the collections during the write.
     */
    public synchronized void save() throws Exception {
        LocalStorageV4.writeObject(LocalStorageV4.FileType.LOG_MANAGER, this);
    }

    /**
     * When nothing is stored, the freshly created empty collections are kept.
     */
    public void load() {
        final LogManager tmp = (LogManager) LocalStorageV4.readObject(LocalStorageV4.FileType.LOG_MANAGER);
        if (tmp != null) {
            copy(tmp);
        }
    }
}
