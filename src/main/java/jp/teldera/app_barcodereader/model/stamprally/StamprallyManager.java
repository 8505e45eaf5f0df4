/*
 * Tracks a stamp-rally event in one instance created on first use. It holds the event and result
 * IDs, the current sheet's stamps keyed by date, the keys of earlier sheets, the sheet number,
 * Rakuten mission progress, and the applied and mail flags. The constructor calls load, which
 * copies a stored STAMPRALLY object from LocalStorageV4 or falls back to an empty first sheet.
 * Mutators set isUpdated, saveIfNecessary writes only while it is set, and save clears it. Slot
 * count, Rakuten spacing and how finely dates are keyed depend on ConnectConfig.isProductuon.
 */
package jp.teldera.app_barcodereader.model.stamprally;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.util.LocalStorageV4;

/**
 * スタンプラリー情報クラス.
 *
 */
public class StamprallyManager implements Serializable {

	private static final long serialVersionUID = -7109487433761402152L;

	private static StamprallyManager instance;

	private String eventId; //イベントID
	private String resultId; //事後登録結果ID
	private long infoTimestamp; //イベント情報のタイムスタンプ
	private int sheets; //何枚目のシートか
	private int rakutenCount; //楽天ミッションの完了数
	private boolean isApplied; //応募したかどうか
	private boolean isSendmail; //メール送信したかどうか
	/**
	 * Maps a date key (built in add) to the stamp type; its size is the current sheet's stamp
	 * count.
	 */
	private HashMap<String, String> list; //バーコードリスト
	/**
	 * Keys from earlier sheets, filled by newSheet, so add refuses a date already used on any
	 * previous sheet.
	 */
	private HashMap<String, String> old; //旧バーコードリスト
	/**
	 * Marked transient, so Java serialization does not store it.
	 */
	private transient boolean isUpdated; //セーブが必要か判定

	/**
	 * コンストラクタ
	 */
	private StamprallyManager() {
		load();
	}

	/**
	 * StamprallyManagerインスタンス取得.
	 * @return StamprallyManager
	 */
	public static StamprallyManager getInstance() {
		if (instance == null) {
			instance = new StamprallyManager();
		}

		return instance;
	}

	/**
	 * ミッションマス数を取得.
	 * @return マスの個数
	 */
	public static int getMaxCount() {
		int count = 4;
		if (ConnectConfig.isProductuon()) {
			count = 10;
		}
		return count;
	}

	/**
	 * 指定インデックスのミッションが楽天ミッションかどうかを判定.
	 *
	 * @param index チェックするインデックス
	 * @return 楽天ミッションの場合はtrue
	 */
	public static boolean hasRakutenMission(int index) {
		// Layout 1 has no Rakuten slots. Otherwise every fifth slot (production) or every second
		// slot is one; for example, index 4 in production gives (4+1)%5 == 0.
		if (SettingsV4.getInstance().getStamprallyLayout() == 1L) {
			return false;
		}
		int skip = 5;
		if (!ConnectConfig.isProductuon()) {
			skip = 2;
		}
		return ((index + 1) % skip == 0);
	}

	/**
	 * シートに取得済のスタンプ数を取得.
	 * @return スタンプ数
	 */
	public int getCount() {
		return list.size();
	}

	/**
	 * シートに存在の日付情報リストを取得.
	 *
	 * @return リスト
	 */
	public List<String> getDateList() {
		Set<String> dates = list.keySet();

		return new ArrayList<>(dates);
	}

	/**
	 * 楽天ミッションの個数取得.
	 * @return 個数
	 */
	public int getRakutenCount() {
		return rakutenCount;
	}

	/**
	 * 楽天ミッションポップアップが有効かどうか判定
	 */
	public boolean isRakutenActionable() {
		// Counts the Rakuten slots among stamps already filled and compares that with the missions
		// completed. For example, 10 production stamps give slots 4 and 9; with rakutenCount 1 the
		// result is true.
		int mission = 0;
		for (int i = 0; i < getCount(); i++) {
			if (StamprallyManager.hasRakutenMission(i)) {
				mission++;
			}
		}
		return (mission - rakutenCount > 0);
	}

	/**
	 * スタンプを取得済シートに追加.
	 * @param date 日付
	 * @param type タイプ
	 * @param amount 個数
	 * @return 成功時はtrue
	 */
	public boolean add(Date date, String type, int amount) {
		boolean result = false;
		if ((date == null) || (type == null)) {
			return result;
		}
		if (list.size() >= getMaxCount()) {
			return result;
		}
		// Outside production the key includes the hour, so a new stamp can be earned each hour
		// instead of each day.
		String format = "yyyyMMddHH";
		if (ConnectConfig.isProductuon()) {
			format = "yyyyMMdd";
		}
		String key = new SimpleDateFormat(format, Locale.getDefault()).format(date);
		// A key already on this sheet or an earlier one rejects the whole add, which then returns
		// false.
		if (!list.containsKey(key) && !old.containsKey(key)) {
			result = true;
			isUpdated = true;
			list.put(key, type);
			// Each amount above 1 adds one extra key filling one more slot; for example, amount 3
			// stores key, key_1 and key_2, while amount 0 or 1 stores only key.
			for (int i = 1; i < amount; i++) {
				list.put(String.format(Locale.getDefault(), "%s_%d", key, i), type);
			}
		}
		return result;
	}

	/**
	 * 楽天ミッションの個数インクリメント.
	 */
	public void incrementRakuten() {
		rakutenCount++;
	}

	/**
	 * アップデートチェック.
	 */
	public void update() {
		isUpdated = true;
	}

	/**
	 * StamprallyManagerインスタンス保存.
	 * @throws Exception
	 */
	public void save() throws Exception {
		isUpdated = false;
		LocalStorageV4.writeObject(LocalStorageV4.FileType.STAMPRALLY, this);
	}

	/**
	 * 必要であればStamprallyManagerインスタンス保存.
	 * @throws Exception
	 */
	public void saveIfNecessary() throws Exception {
		if (isUpdated) {
			save();
		}
	}

	/**
	 * StamprallyManagerインスタンス読み込み.
	 */
	public void load() {
		isUpdated = false;
		StamprallyManager manager = (StamprallyManager) LocalStorageV4.readObject(LocalStorageV4.FileType.STAMPRALLY);
		if (manager != null) {
			eventId = manager.eventId;
			resultId = manager.resultId;
			infoTimestamp = manager.infoTimestamp;
			sheets = manager.sheets;
			// Missing maps in the stored object become empty ones, so list and old are non-null
			// after a successful read.
			list = manager.list == null ? new HashMap<String, String>() : manager.list;
			old = manager.old == null ? new HashMap<String, String>() : manager.old;
			rakutenCount = manager.rakutenCount;
			isApplied = manager.isApplied;
			isSendmail = manager.isSendmail;
		}

		// list is null here only when the first construction read nothing; then the state becomes
		// an empty first sheet. On a later load that reads nothing, the in-memory state is kept.
		if (list == null) {
			eventId = null;
			resultId = null;
			infoTimestamp = 0;
			sheets = 1;
			list = new HashMap<>();
			old = new HashMap<>();
			rakutenCount = 0;
			isApplied = false;
			isSendmail = false;
		}
	}

	/**
	 * スタンプラリー情報をクリア.
	 */
	public void clear() {
		isUpdated = false;
		eventId = null;
		resultId = null;
		infoTimestamp = 0;
		sheets = 1;
		list = new HashMap<>();
		old = new HashMap<>();
		rakutenCount = 0;
		isApplied = false;
		isSendmail = false;
	}

	/**
	 * イベントID取得.
	 * @return
	 */
	public String getEventId() {
		return eventId;
	}

	/**
	 * 結果ID取得.
	 * @return
	 */
	public String getResultId() {
		return resultId;
	}

	/**
	 * イベント情報のタイムスタンプ取得.
	 * @return
	 */
	public long getInfoTimestamp() {
		return infoTimestamp;
	}

	/**
	 * イベント情報設定.
	 *
	 * 新しくイベントIDを設定する際には setInfo(eventId, null) とする
	 * 事後登録結果IDを設定する際には、setInfo(eventId, resultId) とする
	 *
	 * @param eventId イベントID
	 * @param resultId 事後登録結果ID
	 */
	public void setInfo(String eventId, String resultId) {
		isUpdated = true;
		// A null or different eventId restarts the event at sheet 1 and clears old keys too. The
		// mail flag resets only when resultId is null or changes.
		if ((eventId == null) || !eventId.equals(this.eventId)) {
			sheets = 1;
			list.clear();
			old.clear();
			rakutenCount = 0;
			isApplied = false;
		}
		if ((resultId == null) || !resultId.equals(this.resultId)) {
			isSendmail = false;
		}
		this.eventId = eventId;
		this.resultId = resultId;
		infoTimestamp = System.currentTimeMillis();
	}

	/**
	 * シートリセット（次のシートに変更）.
	 */
	public void newSheet() {
		isUpdated = true;
		// Current stamps move into old before list is cleared, so their dates stay blocked on the
		// new sheet.
		old.putAll(list);
		list.clear();
		sheets++;
		rakutenCount = 0;
		isApplied = false;
	}

	/**
	 * シート枚数取得.
	 * @return
	 */
	public int getSheetCount() {
		return sheets;
	}

	/**
	 * 応募済チェック.
	 * @param flag
	 */
	public void setApplied(boolean flag) {
		isUpdated = true;
		isApplied = flag;
	}

	/**
	 * 応募済判定.
	 * @return
	 */
	public boolean isApplied() {
		return isApplied;
	}

	/**
	 * メール送信済チェック.
	 * @param flag
	 */
	public void setSendmail(boolean flag) {
		isUpdated = true;
		isSendmail = flag;
	}

	/**
	 * メール送信済判定.
	 * @return
	 */
	public boolean isSendmail() {
		return isSendmail;
	}
}
