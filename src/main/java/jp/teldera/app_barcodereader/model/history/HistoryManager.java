/*
 * Keeps the general scan history as one shared, serializable list of icons, with the newest at
 * index 0, capped at 100 by add. It is loaded from local storage on first use. Each mutating
 * method raises a transient dirty flag. save writes the object under HISTORY and clears the flag,
 * and saveIfNecessary writes only while the flag is set.
 */
package jp.teldera.app_barcodereader.model.history;

import java.io.Serializable;
import java.util.ArrayList;

import jp.teldera.app_barcodereader.model.icon.BaseIconV4;
import jp.teldera.app_barcodereader.util.LocalStorageV4;

/**
 * 履歴の管理
 *
 */
public class HistoryManager implements Serializable {

	private static final long serialVersionUID = 9181107231514492053L;
	private static HistoryManager instance;
	private static final int MAX_SIZE = 100;// 最大履歴数

	private ArrayList<BaseIconV4> history;
	private transient boolean isUpdated;

	private HistoryManager() {
		load();
	}

	/**
	 * シングルトンインスタンス作成
	 */
	public static HistoryManager getInstance() {
		if (instance == null) {
			instance = new HistoryManager();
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
	 * 履歴にアイコンを追加します。履歴が{@link #MAX_SIZE}を超える場合、古い履歴から削除します。
	 *
	 * @param icon
	 *            追加する履歴
	 */
	public void add(BaseIconV4 icon) {
		if (icon == null) {
			return;
		}
		isUpdated = true;
		// At the cap the tail is dropped regardless of reminders: 100 entries become 99, then 100
		// again after the insert at 0.
		if (history != null && history.size() > MAX_SIZE - 1) {
			history.remove(history.size() - 1);
		}
		history.add(0, icon);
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
	public boolean delete(BaseIconV4 icon) {
		isUpdated = true;
		// The flag is raised even when the icon was absent and false is returned.
		return history.remove(icon);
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
		// Cleared before writing, so a failed write is not retried by saveIfNecessary until
		// another change.
		isUpdated = false;
		LocalStorageV4.writeObject(LocalStorageV4.FileType.HISTORY, this);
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

		HistoryManager otherInstance = (HistoryManager) LocalStorageV4
				.readObject(LocalStorageV4.FileType.HISTORY);
		// A null read leaves history as it was; only the list is taken from the stored copy.
		if (otherInstance != null) {
			history = otherInstance.history;
		}

		// Guarantees a non-null list for the other methods.
		if (history == null) {
			history = new ArrayList<BaseIconV4>();
		}
	}
}
