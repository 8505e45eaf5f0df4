/*
 * Builds two flat text encodings from a VCardData, a MEMORY string and a MECARD string, by walking
 * its items and keeping only those marked used, with a cap per item type. setRelationItemUsed sets
 * those used flags by item type, so it must run first to change which items appear.
 */
package jp.teldera.app_barcodereader.util;

import jp.teldera.app_barcodereader.model.qr.VCardData;
import jp.teldera.app_barcodereader.model.qr.VCardItem;

public class VCardUtil {
	/**
	 * Name, sound, mail, tel and address go into sb2 as lines that each start with a newline,
	 * while URL and note go into sb1 as words that each start with a space, and the two are joined
	 * at the end.
	 */
	public static String makeMEMORYfromVCARD(VCardData vcard) {
		StringBuffer sb1 = new StringBuffer();
		StringBuffer sb2 = new StringBuffer();
		// With no used items the result is the empty string.
		if(vcard.getUsedCount() != 0) {
			String name = vcard.getName();
			String sound = vcard.getSound();
			if(name != null && name.length() != 0) {
				sb2.append("\n").append("NAME1:").append(name);
			}
			if(sound != null && sound.length() != 0) {
				sb2.append("\n").append("NAME2:").append(sound);
			}
			int nmail = 0;
			int ntel  = 0;
			int nurl  = 0;
			int naddr = 0;
			int nnote = 0;
			for(VCardItem item : vcard.itemList) {
				if(! item.isUsed())  continue;
				// At most three items of type 6 and three of type 5 are kept, numbered from 1;
				// later ones match no branch and are dropped.
				if(item.itemType == 6 && nmail < 3 ) {
					nmail++;
					sb2.append("\n").append("MAIL").append(nmail);
					sb2.append(":").append(item.itemData);
				} else if(item.itemType == 5 && ntel < 3) {
					ntel++;
					sb2.append("\n").append("TEL").append(ntel);
					sb2.append(":").append(item.itemData);
				} else if(item.itemType == 8 && nurl < 1) {
					nurl++;
					sb1.append(" ").append(item.itemData);
				} else if(item.itemType == 7 && naddr < 1) {
					naddr++;
					sb2.append("\n").append("ADD:").append(item.parseAdr());
				} else if(item.itemType == 9 && nnote < 1) {
					nnote++;
					sb1.append(" ").append(item.itemData);
				}
			}
			// A lone space makes substring(1) yield "" when no URL or note was kept. Example: URL
			// a.b and note hi give " a.b hi", so the result starts MEMORY:a.b hi.
			if(sb1.length() == 0) sb1.append(" ");
			sb1 = new StringBuffer("MEMORY:").append(sb1.substring(1)).append(sb2);
		}
		return sb1.toString();
	}
	
	/**
	 * Uses the same selection and caps as makeMEMORYfromVCARD, but writes each field as
	 * LABEL:value; and returns "" when no item is used.
	 */
	public static String makeMECARDfromVCARD(VCardData vcard) {
		StringBuffer sb = new StringBuffer();
		if(vcard.getUsedCount() != 0) {
			sb.append("MECARD:");

			String name = vcard.getName();
			String sound = vcard.getSound();
			if(name != null && name.length() != 0) {
				sb.append("N:").append(name).append(";");
			}
			if(sound != null && sound.length() != 0) {
				sb.append("SOUND:").append(sound).append(";");
			}
			
			int nmail = 0;
			int ntel  = 0;
			int nurl  = 0;
			int naddr = 0;
			int nnote = 0;
			for(VCardItem item : vcard.itemList) {
				if(! item.isUsed())  continue;
				if(item.itemType == 6 && nmail < 3 ) {
					nmail++;
					sb.append("EMAIL:").append(item.itemData).append(";");
				} else if(item.itemType == 5 && ntel < 3) {
					ntel++;
					sb.append("TEL:").append(item.itemData).append(";");
				} else if(item.itemType == 8 && nurl < 1) {
					nurl++;
					sb.append("URL:").append(item.itemData).append(";");
				} else if(item.itemType == 7 && naddr < 1) {
					naddr++;
					sb.append("ADR:").append(item.parseAdr()).append(";");
				} else if(item.itemType == 9 && nnote < 1) {
					nnote++;
					sb.append("NOTE:").append(item.itemData).append(";");
				}
			}
			
			// This semicolon follows the last field's own one, so the record ends with ;;.
			sb.append(";");
		}
		return sb.toString();
	}

	/**
	 * Sets the used flag on every item whose type appears in array, stopping the scan at the first
	 * match.
	 */
	public static void setRelationItemUsed(VCardData vcard, int[] array, boolean flag) {
		for(VCardItem item : vcard.itemList) {
			for(int i = 0; i < array.length; i++) {
				if(array[i] == item.itemType) {
					item.setUsed(flag);
					break;
				}
			}
		}
	}
}
