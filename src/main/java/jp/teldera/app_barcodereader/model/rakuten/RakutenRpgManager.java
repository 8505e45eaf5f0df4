/*
 * Tracks stamps on a stamp sheet as per-day counts keyed by a date string, and stores itself as a
 * serialized object through LocalStorageV4. getInstance lazily creates one shared instance whose
 * constructor loads the stored copy. Callers build a day key with getDateKey, record a stamp with
 * add, and persist with save or saveIfNecessary; each mutator sets the transient dirty flag that
 * saveIfNecessary checks. A day takes at most MAX_DAILY_ACTION stamps counted across the current
 * and previous sheets, and the sheet is full once the current total reaches getMaxCount.
 */
package jp.teldera.app_barcodereader.model.rakuten;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.util.LocalStorageV4;

/**
 * スタンプシートのスタンプ取得状況を管理。
 * <p>
 * 現在のシートの日別取得数を list に、前のシートの日別取得数を old に保持する。
 * 新しいシートに切り替えると list の内容が old に移り、list は空になる。
 */
public class RakutenRpgManager implements Serializable {

    private static final long serialVersionUID = 6121921321745695730L;

    public static int MAX_DAILY_ACTION = 2; // 1日あたりのスタンプ取得可能回数

    /**
     * RakutenRpgManagerのインスタンス
     */
    private static RakutenRpgManager instance;

    /**
     * 新規キャッシュ
     */
    private HashMap<String, Integer> list;

    /**
     * 旧キャッシュ
     */
    private HashMap<String, Integer> old;

    /**
     * 提出フラグ
     */
    private boolean isSubmitted;

    /**
     * 更新フラグ。セーブ時にクリアされる
     */
    private transient boolean isUpdated;

    private RakutenRpgManager() {
        load();
    }

    public static RakutenRpgManager getInstance() {
        if (instance == null) {
            instance = new RakutenRpgManager();
        }

        return instance;
    }

    /**
     * 指定日時のタイムスタンプ文字列を生成。本番環境は日付、検証環境は時刻まで反映させる
     *
     * @return 指定日時のタイムスタンプ文字列
     */
    public static String getDateKey(Date today) {
        if (today == null) {
            return null;
        }
        // Outside production the key carries the hour as well, so each hour acts as a new day for
        // the daily limit: a ten-digit key instead of an eight-digit one.
        String format = ConnectConfig.isProductuon() ? "yyyyMMdd" : "yyyyMMddHH";
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(today);
    }

    /**
     * 集めるスタンプ数
     */
    public static int getMaxCount() {
        return ConnectConfig.isProductuon() ? 14 : 4;
    }

    /**
     * ゲットしたスタンプ数
     */
    public int getCount() {
        int sum = 0;

        // Only the current sheet is summed, so counts kept in old never count toward completion.
        for (Integer value : list.values()) {
            sum += value;
        }

        return sum;
    }

    /**
     * スタンプ最大数がゲット済み
     */
    public boolean isComplete() {
        return getCount() >= getMaxCount();
    }

    /**
     * 指定日のスタンプ取得が可能かどうか
     *
     * @param day
     */
    public boolean isStampable(String day) {
        if (day == null) {
            return false;
        }

        if (isComplete()) {
            return false;
        }

        Integer listCount = list.get(day);
        listCount = (listCount == null) ? 0 : listCount;

        Integer oldCount = old.get(day);
        oldCount = (oldCount == null) ? 0 : oldCount;

        // Example with the limit at 2: one stamp for a day on the previous sheet plus one on this
        // sheet gives 1 + 1 = 2, so no further stamp is given that day even after newSheet.
        if (listCount + oldCount >= MAX_DAILY_ACTION) {    // old,list合算で定めた回数以上は処理を実行しない
            return false;
        }

        return true;
    }

    public boolean add(String day) {
        if (day == null) {
            return false;
        }

        if (!isStampable(day)) {
            return false;
        }

        // The flag is set before the map changes so that saveIfNecessary writes the change;
        // nothing reaches storage until a save call.
        isUpdated = true;

        Integer count = list.get(day);
        if (count == null) {
            list.put(day, 1);
        } else {
            list.put(day, ++count);
        }

        return true;
    }

    public void update() {
        isUpdated = true;
    }

    /**
     * 内部データをストレージに保存
     *
     * @throws Exception
     */
    public void save() throws Exception {
        // The flag is cleared before writing, so if writeObject throws, saveIfNecessary skips the
        // write until another change sets the flag again.
        isUpdated = false;
        LocalStorageV4.writeObject(LocalStorageV4.FileType.RAKUTENRPG, this);
    }

    /**
     * 内部データをストレージに保存。更新されていなければスルー
     *
     * @throws Exception
     */
    public void saveIfNecessary() throws Exception {
        if (isUpdated) {
            save();
        }
    }

    /**
     * 内部データをストレージから読み込み。
     */
    public void load() {
        isUpdated = false;
        // A null result, such as when nothing has been stored yet, falls through to the defaults
        // below.
        RakutenRpgManager tmp = (RakutenRpgManager) LocalStorageV4.readObject(LocalStorageV4.FileType.RAKUTENRPG);
        if (tmp != null) {
            list = tmp.list == null ? new HashMap<>() : tmp.list;
            old = tmp.old == null ? new HashMap<>() : tmp.old;
            isSubmitted = tmp.isSubmitted;
        }
        // Both maps end up non-null after load: stored data sets both together, and this branch
        // creates both when neither stored data nor an earlier load has set list.
        if (list == null) {
            list = new HashMap<>();
            old = new HashMap<>();
            isSubmitted = false;
        }
    }

    /**
     * スタンプシートをリセット、新しいスタンプシートに切り替える
     */
    public void newSheet() {
        isUpdated = true;
        // The current counts are copied so that later adds to the new list leave old unchanged;
        // whatever old held before is dropped, so only one previous sheet counts toward the daily
        // limit.
        old = new HashMap<String, Integer>(list);
        list = new HashMap<String, Integer>();
        isSubmitted = false;
    }

    /**
     * スタンプ提出状態を設定
     *
     * @param isSubmitted true:提出済み false:未提出
     */
    public void setSubmitted(boolean isSubmitted) {
        isUpdated = true;
        this.isSubmitted = isSubmitted;
    }

    public boolean isSubmitted() {
        return isSubmitted;
    }
}
