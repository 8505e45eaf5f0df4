/*
 * Keeps the history of created business cards, newest first, capped at MAX_SIZE. It is shared
 * through one lazily created instance whose constructor loads the saved list. The whole manager is
 * serialized to LocalStorageV4 by save, and load reads it back. The list is changed in memory
 * only, so edits are lost unless save is called.
 */
package jp.teldera.app_barcodereader.model.qrcard;

import java.io.Serializable;
import java.util.ArrayList;

import jp.teldera.app_barcodereader.util.LocalStorageV4;

/**
 * 簡単な電子名刺作成時の履歴を保存やデータの復元などがあるマネージクラスです。 シングルトンで定義されているので、インスタンス利用の際は{@code getInstance()}を利用してください。
 */
public class QRCardHistoryManager implements Serializable {
	private static final long serialVersionUID = -6185242487311623505L;
	private static QRCardHistoryManager instance;

	private static final int MAX_SIZE = 20;

	private ArrayList<QRCard> history;

	private QRCardHistoryManager() {
		load();
	}

	public static QRCardHistoryManager getInstance() {
		if (instance == null) {
			instance = new QRCardHistoryManager();
		}
		return instance;
	}

	public ArrayList<QRCard> getHistory() {
		return history;
	}

	public void add(QRCard qrCard) {
		if (qrCard == null) return;
		// When the list already holds 20 cards, the oldest one at the end is removed, so after the
		// insert at index 0 it stays at 20.
		if (history.size() > MAX_SIZE - 1) {
			history.remove(history.size() - 1);
		}
		// Both timestamps get the same current millisecond time.
		qrCard.created = qrCard.updated = System.currentTimeMillis();
		history.add(0, qrCard);
	}

	public void set(int index, QRCard qrCard) throws Exception {
		// Only the upper bound is checked here. A negative index makes ArrayList.set throw
		// IndexOutOfBoundsException.
		if (index >= history.size()) {
			throw new Exception("invalid position");
		}
		qrCard.updated = System.currentTimeMillis();
		history.set(index, qrCard);
	}

	public void deleteAll() {
		history.clear();
	}

	public boolean delete(QRCard qrCard) {
		// QRCard does not override equals, so only the same instance is removed.
		return history.remove(qrCard);
	}

	public void save() throws Exception {
		LocalStorageV4.writeObject(LocalStorageV4.FileType.QRCARD_HISTORY,
				this);
	}

	public void load() {
		QRCardHistoryManager manager = (QRCardHistoryManager) LocalStorageV4.readObject(LocalStorageV4.FileType.QRCARD_HISTORY);
		if (manager != null) {
			// Only the stored list is used. The loaded manager object itself is dropped.
			history = manager.history;
		}
		// Guarantees history is never null, even when nothing was stored.
		if (history == null) {
			history = new ArrayList<QRCard>();
		}
	}
}
