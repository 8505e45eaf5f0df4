package jp.teldera.app_barcodereader.model.qr;

import java.io.Serializable;

/**
 * QR コード作成の履歴 1件
 * type: 0 マイプロフィール、1 連絡先 (vCard)、2 ブックマーク、3 テキスト、4 アイコン
 */
public class QRHistoryData implements Serializable {

	private static final long serialVersionUID = -3287402815630297411L;

	private int type;
	/** 作成日時 (GMT) */
	private String date;
	private String caption;
	private String rawData;
	private VCardData vCardData;
	/** ロック中は削除できない */
	private boolean lock;

	public QRHistoryData(int type, String date, String caption, String rawData) {
		this.type = type;
		this.date = date;
		this.caption = caption;
		this.rawData = rawData;
	}

	public QRHistoryData(int type, String date, String caption, VCardData vCardData) {
		this.type = type;
		this.date = date;
		this.caption = caption;
		this.vCardData = vCardData;
	}

	public int getType() {
		return type;
	}

	public String getDate() {
		return date;
	}

	public String getCaption() {
		return caption;
	}

	public String getRawData() {
		return rawData;
	}

	public VCardData getVCardData() {
		return vCardData;
	}

	public boolean isLock() {
		return lock;
	}

	public void setLock(boolean lock) {
		this.lock = lock;
	}
}
