/*
 * Keeps the EAN scan history as one shared, serializable list of icons, with the newest at index
 * 0. The constructor loads the list from local storage on first use. Mutating methods raise a
 * transient dirty flag, and save writes the whole object back under HISTORY_EAN and clears the
 * flag. Only add trims the list to the cap, and when trimming it spares icons that carry a
 * reminder day. updateList and saveadd change the list without raising the flag, so callers must
 * call update() for saveIfNecessary to persist those changes.
 */
package jp.teldera.app_barcodereader.model.history;

import java.io.Serializable;
import java.util.ArrayList;

import jp.teldera.app_barcodereader.model.icon.BaseIconV4;
import jp.teldera.app_barcodereader.util.LocalStorageV4;

/**
 * EAN履歴の管理
 *
 */
public class EanHistoryManager implements Serializable {

	private static final long serialVersionUID = 5662334947592365235L;
	private static EanHistoryManager instance;
	/**
	 * add and versionUpAdd trim once the size reaches 100, so the list holds at most 100 after
	 * either call.
	 */
	private static final int MAX_SIZE = 100;// 最大履歴数

	private ArrayList<BaseIconV4> history;
	/**
	 * Transient, so it is never persisted and reads as false after load.
	 */
	private transient boolean isUpdated;

	private EanHistoryManager() {
		load();
	}

	/**
	 * シングルトンインスタンス作成
	 */
	public static EanHistoryManager getInstance() {
		if (instance == null) {
			instance = new EanHistoryManager();
		}

		return instance;
	}

	/**
	 * 履歴リストを取得します。
	 */
	public ArrayList<BaseIconV4> getHistory() {
		return history;
	}

	/**
	 * 表示用履歴リストを取得します。
	 */
	public ArrayList<BaseIconV4> getDispHistory() {
		// Shallow copy: callers can iterate it while the history changes, but the icon objects are
		// shared.
		return new ArrayList<BaseIconV4>(history);
	}

	/**
	 * リマインダーのみ表示用リストを取得します。
	 */
	public ArrayList<BaseIconV4> getDispReminder() {
		// Keeps only icons that have both a reminder title and a reminder day.
		ArrayList<BaseIconV4> tmpList = new ArrayList<BaseIconV4>(history);
		ArrayList<BaseIconV4> dispList = new ArrayList<BaseIconV4>();

		for (int i = 0; i < tmpList.size(); i++) {
			if (tmpList.get(i).getReminderTitle() != null
					&& tmpList.get(i).getRemindDay() != null) {
				dispList.add(tmpList.get(i));
			}
		}
		return dispList;
	}


	/**
	 * バージョンアップ対応用
	 *
	 * @param icon
	 *            追加する履歴
	 */
	public void versionUpAdd(BaseIconV4 icon) {
		if (icon == null) {
			return;
		}
		isUpdated = true;
		// Appends at the end and drops index 0, the reverse of add's newest-first order.
		if (history != null && history.size() > MAX_SIZE - 1) {
			history.remove(0);
		}
		history.add(icon);
	}

	/**
	 * 新アイコンを先頭に追加します。
	 *
	 * @param existingIcon
	 *            既存アイコン(このメソッドでは使用しない)
	 * @param newIcon
	 *            新アイコン(追加対象)
	 */
	public void updateList(BaseIconV4 existingIcon, BaseIconV4 newIcon){
		// existingIcon is ignored; there is no cap check and no dirty flag.
		history.add(0, newIcon);
	}

	/**
	 * 履歴にアイコンを追加します。履歴が{@link #MAX_SIZE}を超える場合、古い履歴から削除します。
	 * (リマインダー登録済みのものは避けますが、すべて登録済みなら最後尾を削除します。)
	 *
	 * @param icon
	 *            追加する履歴
	 */
	public void add(BaseIconV4 icon) {
		if (icon == null) {
			return;
		}
		isUpdated = true;
		if (history != null && history.size() > MAX_SIZE - 1) {
			// Walks back from the tail past reminder icons. For example, at size 100 with
			// reminders at 99 and 98 but none at 97, index 97 is removed. If every icon has a
			// reminder, i ends at -1 and the tail is removed.
			int i = history.size() - 1;
			BaseIconV4 last = history.get(i);

			// 最後尾がリマインダー登録アイコンの場合、未登録のものまで遡る
			while (last.getRemindDay() != null) {
				if (i == 0) {
					i = -1;
					break;
				} else {
					i--;
					last = history.get(i);
				}
			}

			if(i >= 0){
				history.remove(i);
			}else{
				history.remove(history.size()-1);
			}
		}

		history.add(0, icon);
	}

	public void saveadd(BaseIconV4 icon) {
		// Appends with no cap and no dirty flag.
		history.add(icon);
	}

	/**
	 * 履歴をすべて削除します。
	 */
	public void deleteAll() {
		isUpdated = true;
		history.clear();
	}

	/**
	 * 指定されたアイコンを削除します。
	 *
	 * @param icon削除対象
	 */
	public void delete(BaseIconV4 icon) {
		isUpdated = true;
		history.remove(icon);
	}

	/**
	 * 更新を確認するためのフラグを立てます。
	 */
	public void update() {
		isUpdated = true;
	}

	/**
	 * 履歴情報を上書きします。
	 */
	public void save() throws Exception {
		// Cleared before writing, so if writeObject throws, saveIfNecessary will not retry until
		// another change raises the flag.
		isUpdated = false;
		LocalStorageV4.writeObject(LocalStorageV4.FileType.HISTORY_EAN, this);
	}

	/**
	 * 履歴の更新フラグが立っていれば履歴情報を上書きします。
	 */
	public void saveIfNecessary() throws Exception {
		if (isUpdated) {
			save();
		}
	}

	/**
	 * 履歴情報を読み出して、反映します。
	 */
	public void load() {
		isUpdated = false;

		EanHistoryManager otherInstance = (EanHistoryManager) LocalStorageV4
				.readObject(LocalStorageV4.FileType.HISTORY_EAN);
		// A null read leaves history as it was; only the list is taken from the stored copy.
		if (otherInstance != null) {
			history = otherInstance.history;
		}

		// Guarantees a non-null list, so the other methods can dereference history.
		if (history == null) {
			history = new ArrayList<BaseIconV4>();
		}
	}
}
