/*
 * Holds the fields of a simple electronic business card and turns them into vCard 3.0 text.
 * encodeVCard makes one VCardItem for each non-empty field or field group and collects them in a
 * VCardData. VCardData.encodeVCard then produces the output string. The creation and update times
 * are kept for QRCardHistoryManager and are not written into the vCard.
 */
package jp.teldera.app_barcodereader.model.qrcard;

import java.io.Serializable;

import jp.teldera.app_barcodereader.model.qr.VCardData;
import jp.teldera.app_barcodereader.model.qr.VCardItem;

/**
 * QRデータの一部として利用される電子名刺のデータクラスです。
 * <p>
 * 電子名刺履歴として保存される場合があります。
 */
public class QRCard implements Serializable {
	/** 作成日時(unixtime)です */
	public long created;

	/** 変更日時(unixtime)です */
	public long updated;

	/** 名前。 */
	public String name;
	/** メールアドレス。 */
	public String email;
	/** 電話番号。 */
	public String tel;
	/** 企業名。 */
	public String company;
	/** 部署名。 */
	public String organization;
	/** 役職。 */
	public String role;
	/** URL。 */
	public String url;
	/** 郵便番号。 */
	public String postal;
	/** 住所。 */
	public String address;

	/**
	 * QRCardを指定してvCardの文字列に変換します。
	 *
	 * @param qrCard
	 *            QRCardのデータ
	 * @return VCardへエンコードした文字列
	 */
	public static String encodeVCard(QRCard qrCard) {
		// A null card gives an empty string instead of an empty vCard.
		if (qrCard == null) {
			return "";
		}

		VCardData vData = new VCardData();
		vData.version = 3.0f;

		if ((qrCard.name != null) && (qrCard.name.length() > 0)) {
			VCardItem vItem = new VCardItem();
			vItem.itemName = VCardItem.FN;
			vItem.itemData = qrCard.name;
			// setType is called so the item carries its type code for later checks. The ORG and
			// TITLE items below skip it and stay UNKNOWN.
			vItem.setType();
			vData.itemList.add(vItem);
		}

		if ((qrCard.email != null) && (qrCard.email.length() > 0)) {
			VCardItem vItem = new VCardItem();
			vItem.itemName = VCardItem.EMAIL;
			vItem.itemData = qrCard.email;
			vItem.setType();
			vData.itemList.add(vItem);
		}

		if ((qrCard.url != null) && (qrCard.url.length() > 0)) {
			VCardItem vItem = new VCardItem();
			vItem.itemName = VCardItem.URL;
			vItem.itemData = qrCard.url;
			vItem.setType();
			vData.itemList.add(vItem);
		}

		// アドレス解析
		if (((qrCard.postal != null) && (qrCard.postal.length() > 0))
				|| ((qrCard.address != null) && (qrCard.address.length() > 0))) {
			// Postal code and address go into one ADR value, separated by a space only when a
			// postal code was written. For example, "100-0001" and "Tokyo" give "100-0001 Tokyo".
			// They are not split into semicolon fields.
			StringBuilder address = new StringBuilder();
			// 郵便番号
			if (qrCard.postal != null) {
				address.append(qrCard.postal);
			}

			// 住所
			if (address.length() > 0) {
				address.append(" ");
			}
			if (qrCard.address != null) {
				address.append(qrCard.address);
			}

			VCardItem vItem = new VCardItem();
			vItem.itemName = VCardItem.ADR;
			vItem.itemData = address.toString();
			vItem.setType();
			vData.itemList.add(vItem);
		}

		// 電話番号
		if ((qrCard.tel != null) && (qrCard.tel.length() > 0)) {
			VCardItem vItem = new VCardItem();
			vItem.itemName = VCardItem.TEL;
			// Hyphens are removed, so "03-1234-5678" is stored as "0312345678".
			vItem.itemData = qrCard.tel.replaceAll("-", "");
			vItem.setType();
			vData.itemList.add(vItem);
		}

		// 企業名・部署名
		if (((qrCard.company != null) && (qrCard.company.length() > 0))
				|| ((qrCard.organization != null) && (qrCard.organization.length() > 0))) {
			VCardItem vItem = new VCardItem();
			vItem.itemName = "ORG";
			// The company comes first, and ";organization" follows only when the organization is
			// non-empty. A null company with an organization gives ";Sales".
			vItem.itemData = (qrCard.company != null ? qrCard.company : "")
					+ ((qrCard.organization != null) && (qrCard.organization.length() > 0) ? ";" + qrCard.organization : "");
			vData.itemList.add(vItem);
		}

		// 役職
		if ((qrCard.role != null) && (qrCard.role.length() > 0)) {
			VCardItem vItem = new VCardItem();
			vItem.itemName = "TITLE";
			vItem.itemData = qrCard.role;
			vData.itemList.add(vItem);
		}

		return VCardData.encodeVCard(vData);
	}

}
