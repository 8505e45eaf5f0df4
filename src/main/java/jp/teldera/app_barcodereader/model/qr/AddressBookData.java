package jp.teldera.app_barcodereader.model.qr;

import java.util.ArrayList;
import java.util.Arrays;

import jp.teldera.app_barcodereader.parser.IconitParser;
import jp.teldera.app_barcodereader.parser.ParseItem;
import jp.teldera.app_barcodereader.parser.ParseResult;

/**
 * アドレス帳に登録する内容 (vCard、またはパーサのアドレス帳項目から)
 */
public class AddressBookData {

	public String name = "";
	public String sound = "";
	public ArrayList<String> tel = new ArrayList<String>();
	public ArrayList<String> mail = new ArrayList<String>();
	public String addr = "";
	public String note = "";

	/**
	 * 読み取ったデータから作る。vCard として読めなければパーサの項目
	 * (1 名前、2 ふりがな、3 電話番号、5 住所、6 メモ、7 メール) を使う
	 */
	public static AddressBookData createAddressBookData(String rawData) {
		AddressBookData data = new AddressBookData();
		VCardData vcard = VCardData.putVCardData(new ArrayList<String>(Arrays.asList(rawData.split("\r\n"))));
		if (vcard != null) {
			String name = vcard.getName();
			String sound = vcard.getSound();
			data.name = name != null ? name : "";
			data.sound = sound != null ? sound : "";
			for (VCardItem item : vcard.itemList) {
				if (!item.isUsed()) {
					continue;
				}
				switch (item.itemType) {
					case VCardItem.TEL_TYPE:
						data.tel.add(item.itemData);
						break;
					case VCardItem.EMAIL_TYPE:
						data.mail.add(item.itemData);
						break;
					case VCardItem.ADR_TYPE:
						data.addr = VCardItem.getDataForDisp(item.parseAdr());
						break;
					case VCardItem.NOTE_TYPE:
						data.note = VCardItem.getDataForDisp(item.itemData);
						break;
				}
			}
			return data;
		}
		try {
			ParseResult result = IconitParser.parse(rawData.getBytes());
			for (ParseItem item : result.getItems()) {
				String value = new String(item.getData());
				switch (item.getDataType()) {
					case 1:
						data.name = value;
						break;
					case 2:
						data.sound = value;
						break;
					case 3:
						data.tel.add(value);
						break;
					case 5:
						data.addr = value;
						break;
					case 6:
						data.note = value;
						break;
					case 7:
						data.mail.add(value);
						break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
}
