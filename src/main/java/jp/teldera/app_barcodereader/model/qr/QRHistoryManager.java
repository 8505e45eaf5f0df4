package jp.teldera.app_barcodereader.model.qr;

import java.io.Serializable;
import java.util.ArrayList;

import jp.teldera.app_barcodereader.util.LocalStorage;
import jp.teldera.app_barcodereader.util.LocalStorageV4;

/**
 * QR コード作成履歴の管理 (新しいものが先頭)
 */
public class QRHistoryManager implements Serializable {

	private static final long serialVersionUID = 4707934562092113806L;

	private static QRHistoryManager instance;

	private ArrayList<QRHistoryData> historyDatas;

	private QRHistoryManager() {
		load();
	}

	public static QRHistoryManager getInstance() {
		if (instance == null) {
			instance = new QRHistoryManager();
		}
		return instance;
	}

	/**
	 * 履歴の一覧 (管理しているリストそのもの)
	 */
	public ArrayList<QRHistoryData> getHitoryDatas() {
		return historyDatas;
	}

	/**
	 * 履歴を先頭に追加する
	 */
	public void addData(QRHistoryData data) {
		historyDatas.add(0, data);
	}

	public void save() throws Exception {
		LocalStorageV4.writeObject(LocalStorageV4.FileType.QR_HISTORY, this);
	}

	public void load() {
		copy((QRHistoryManager) LocalStorageV4.readObject(LocalStorageV4.FileType.QR_HISTORY));
	}

	/**
	 * v3 (LocalStorage) に保存された履歴を読み込む
	 */
	public void load_v3() {
		copy((QRHistoryManager) LocalStorage.readObject(LocalStorage.FileType.QR_HISTORY));
	}

	private void copy(QRHistoryManager other) {
		if (other != null) {
			historyDatas = other.historyDatas;
		}
		if (historyDatas == null) {
			historyDatas = new ArrayList<QRHistoryData>();
		}
	}
}
