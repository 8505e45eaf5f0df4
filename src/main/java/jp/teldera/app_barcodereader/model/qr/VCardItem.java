/*
 * Models one vCard property, with its name, raw value, parameter elements and the type, encoding
 * and charset codes derived from them, and trims or empties that value to fit QR output. setType
 * maps itemName to a type code, and setElem scans elementList for ENCODING and CHARSET.
 * checkString and checkLength then use itemType to pick their rules, so both need setType to have
 * run first. Either check may replace itemData with an empty string, which turns isUsed false.
 * parseN, parseAdr and getDataForDisp turn stored values into display text, and getBLen measures
 * bytes for every limit.
 */
package jp.teldera.app_barcodereader.model.qr;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;

import jp.teldera.app_barcodereader.util.DeviceUtil;

/**
 * vCardのアイテム情報
 */
public class VCardItem implements Serializable {

    private static final long serialVersionUID = -8358204356565685203L;

    // アイテムタイプの定数
    public static final int UNKNOWN = 0;
    public static final int N_TYPE = 1;
    public static final int FN_TYPE = 2;
    public static final int F_SOUND_TYPE = 3;
    public static final int L_SOUND_TYPE = 4;
    public static final int TEL_TYPE = 5;
    public static final int EMAIL_TYPE = 6;
    public static final int ADR_TYPE = 7;
    public static final int URL_TYPE = 8;
    public static final int NOTE_TYPE = 9;
    public static final int SOUND_TYPE = 10;

    // エンコードタイプの定数
    public static final int QUOTED_PRINTABLE = 1;
    public static final int BASE64 = 2;

    // 文字セットの定数
    public static final int UTF8 = 1;
    public static final int SJIS = 2;

    //vCardに指定できる最大バイト数
    public static final int MAX_BYTE = 255;

    // アイテムの名称
    public static final String N = "N";
    public static final String FN = "FN";
    public static final String F_SOUND = "X-PHONETIC-FIRST-NAME";
    public static final String L_SOUND = "X-PHONETIC-LAST-NAME";
    public static final String TEL = "TEL";
    public static final String EMAIL = "EMAIL";
    public static final String ADR = "ADR";
    public static final String URL = "URL";
    public static final String NOTE = "NOTE";
    public static final String SOUND = "SOUND";

    // vCardのアイテム名称を保持
    public String itemName;

    // vCardのアイテムデータを保持
    public String itemData;

    public int itemType = UNKNOWN;

    public ArrayList<VCardElement> elementList = new ArrayList<VCardElement>();

    public int encodeType = UNKNOWN;

    public int charsetType = UNKNOWN;

    // 有効なアイテムか否か
    private boolean used = true;

    public VCardItem() {
    }

    public boolean isUsed() {
        // Besides the flag, a null or empty value counts as unused, so emptying itemData in the
        // check methods drops the item.
        if (used && itemData != null && itemData.length() != 0) {
            return true;
        } else {
            return false;
        }
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    /**
     * 名称別に項目種別をセットする
     */
    public void setType() {
        // Names are matched exactly and case-sensitively. An unmatched name leaves itemType
        // unchanged, which is UNKNOWN on a new item.
        if (N.equals(itemName)) {
            itemType = N_TYPE;

        } else if (FN.equals(itemName)) {
            itemType = FN_TYPE;

        } else if (F_SOUND.equals(itemName)) {
            itemType = F_SOUND_TYPE;

        } else if (L_SOUND.equals(itemName)) {
            itemType = L_SOUND_TYPE;

        } else if (TEL.equals(itemName)) {
            itemType = TEL_TYPE;

        } else if (EMAIL.equals(itemName)) {
            itemType = EMAIL_TYPE;

        } else if (ADR.equals(itemName)) {
            itemType = ADR_TYPE;

        } else if (URL.equals(itemName)) {
            itemType = URL_TYPE;

        } else if (NOTE.equals(itemName)) {
            itemType = NOTE_TYPE;

        } else if (SOUND.equals(itemName)) {
            itemType = SOUND_TYPE;
        }
    }

    /**
     * 要素セット毎の内容を解析する
     */
    public void setElem() {
        // Elements are applied in list order, so a later ENCODING or CHARSET element overwrites an
        // earlier one. Values matching none of the checks leave the field as it was.
        for (VCardElement elem : elementList) {
            String elemName = elem.elementName;
            String elemData = elem.elementData;

            if ("ENCODING".equals(elemName)) {
                // ENCODING values must match exactly, case included.
                if ("QUOTED-PRINTABLE".equals(elemData)) {
                    encodeType = QUOTED_PRINTABLE;

                } else if ("BASE64".equals(elemData)) {
                    encodeType = BASE64;
                }

            } else if ("CHARSET".equals(elemName)
                    && (elemData != null && elemData.length() != 0)) {
                // CHARSET is matched case-insensitively as a substring, so a value such as "UTF-8"
                // or "utf-8" both give UTF8.
                if (elemData.toLowerCase().contains("utf-8")) {
                    charsetType = UTF8;

                } else if (elemData.toLowerCase().contains("shift_jis")) {
                    charsetType = SJIS;
                }
            }
        }
    }

    /**
     * 規格外検出
     */
    public void checkString() {
        // Only TEL, EMAIL and URL are checked. For these three itemData must be non-null, since
        // matches is called on it.
        if (itemType == TEL_TYPE) {
            checkStringForTel();
        } else if (itemType == EMAIL_TYPE) {
            checkStringForEMail();
        } else if (itemType == URL_TYPE) {
            checkStringForUrl();
        }
    }

    /**
     * 電話番号の不正文字をチェック
     */
    private void checkStringForTel() {
        String regex = "[0-9\\(-\\- #Pp]{3,}";
        // matches tests the whole string, so one bad character empties the value rather than being
        // stripped.
        if (!itemData.matches(regex)) {
            itemData = "";
        }
    }

    /**
     * Eメールの不正文字をチェック
     */
    private void checkStringForEMail() {
        String regex = "[!#-'*-+\\--9=?A-Z^-~]+@[!#-'*-+\\--9=?A-Z^-~]+";
        if (!itemData.matches(regex)) {
            itemData = "";
        }
    }

    /**
     * URLの不正文字をチェック
     */
    private void checkStringForUrl() {
        // Each scheme may have a backslash before its colon, the form a vCard-escaped colon takes
        // before getDataForDisp removes it.
        String regex = "((http\\\\?:)|(https\\\\?:)|(market\\\\?:))[!-~]*";
        if (!itemData.matches(regex)) {
            itemData = "";
        }
    }

    /**
     * itemDataのバイト数が規定を超える場合、出力可能な範囲のみの文字列に編集する
     *
     * @param encoding
     *            解析した際のインコーディング
     */
    public void checkLength(String encoding) {
        // 読み仮名フィールドの場合はMAX255バイトの連続した文字列に解釈されるため、
        // 編集する
        if (itemType == F_SOUND_TYPE || itemType == L_SOUND_TYPE) {
            // Phonetic fields are cut whatever their length, one character at a time, to MAX_BYTE
            // minus the encoding name's length. For example, with "UTF-8" the value keeps at most
            // 250 bytes.
            StringBuffer sb = new StringBuffer();
            int len = 0;
            while (true) {
                if ((getBLen(sb.toString()) + getBLen(itemData
                        .substring(len, len + 1))) <= (MAX_BYTE - encoding
                        .length())) {
                    sb.append(itemData.substring(len, len + 1));

                    // Stops at the last character. Otherwise len would run past the end and
                    // substring would throw.
                    if (len + 1 != itemData.length()) {
                        len = len + 1;
                    } else {
                        itemData = sb.toString();
                        break;
                    }
                } else {
                    itemData = sb.toString();
                    break;
                }
            }
        }

        // 255バイト以上存在する場合、エンコード許容の範囲の文字列だけを設定する
        if (getBLen(itemData) > MAX_BYTE) {
            if (itemType == N_TYPE) {
                // N(名前)の場合は、さらに解析
                checkLengthForN();
            } else if (itemType == ADR_TYPE) {
                // 住所の場合はさらに解析
                checkLengthForAdr();
            } else if (itemType != NOTE_TYPE) {
                // Every type except N, ADR and NOTE is cut to the longest prefix within MAX_BYTE
                // bytes. NOTE is left at full length.
                StringBuffer sb = new StringBuffer();
                int len = 0;
                // No end-of-string check is needed, because this branch runs only when the whole
                // value exceeds MAX_BYTE, so the loop breaks before it runs out of characters.
                while (true) {
                    if ((getBLen(sb.toString()) + getBLen(itemData.substring(
                            len, len + 1))) <= MAX_BYTE) {
                        sb.append(itemData.substring(len, len + 1));
                        len = len + 1;
                    } else {
                        break;
                    }
                }
                itemData = sb.toString();
            }

        }
    }

    /**
     * itemDataのバイト数をチェックし、エンコード許容範囲の文字列だけを利用する。 N(名前)のアイテムの各項目(姓; 名; 中間名; 接頭;
     * 接尾)に対応
     */
    private void checkLengthForN() {
        // Splits on semicolons not preceded by a backslash, so an escaped "\;" stays inside a
        // field. The -1 keeps trailing empty fields, which preserves the field count.
        String[] strArray = itemData.split("(?<!\\\\);", -1);
        int memberCount = strArray.length;
        // 利用できそうなのが姓、名、中間名の3項目に限られているので、第3項目までを編集対象とする
        int analyseMinCount = 3;
        StringBuffer tmpSb = new StringBuffer();

        for (int j = 0; j < memberCount; j++) {
            // 一時領域へバッファ + 解析対象行の文字列が許容範囲を超え、解析最低行数に満たない場合は
            // 許容範囲内の文字列に編集
            if ((getBLen(tmpSb.toString()) + getBLen(strArray[j])) > (MAX_BYTE + j)
                    && j < analyseMinCount) {
                int len = 0;
                while (true) {
                    if ((getBLen(tmpSb.toString()) + getBLen(strArray[j]
                            .substring(len, len + 1))) <= (MAX_BYTE + j)) {
                        tmpSb.append(strArray[j].substring(len, len + 1));
                        len = len + 1;
                    } else {
                        break;
                    }
                }

                // The separator is added even when the field was cut to nothing, so the field
                // positions still line up.
                tmpSb.append(";");
            } else {
                tmpSb.append(strArray[j]).append(";");
            }
        }
        // Drops the final ";" appended after the last field.
        itemData = tmpSb.substring(0, tmpSb.length() - 1);
    }

    /**
     * itemDataのバイト数をチェックし、エンコード許容範囲の文字列だけを利用する。 ADR(住所)のアイテムの各項目(次元郵便出; 拡張番地;
     * 番地; 地域; 市区町村; 都道府県; 国名)に対応
     */
    private void checkLengthForAdr() {
        String[] strArray = itemData.split("(?<!\\\\);", -1);
        int memberCount = strArray.length;
        StringBuffer tmpSb = new StringBuffer();

        // Walks from the last field to the first, prepending each one. The limit adds memberCount
        // - j - 1 for separators already in tmpSb. For example, with 7 fields, j=6 allows 255
        // bytes and j=5 allows 256.
        for (int j = memberCount - 1; j >= 0; j--) {
            // 一時領域へバッファ + 解析対象行の文字列が許容範囲を超え、先頭項目でない場合は
            // 許容範囲内の文字列に編集
            if (getBLen(tmpSb.toString()) + getBLen(strArray[j]) > (MAX_BYTE
                    + memberCount - j - 1) && j > 0) {
                StringBuffer memberSb = new StringBuffer();
                int len = 0;
                while (true) {
                    if (getBLen(tmpSb.toString())
                            + getBLen(memberSb.toString())
                            + getBLen(strArray[j].substring(len, len + 1)) <= (MAX_BYTE
                            + memberCount - j - 1)) {

                        memberSb.append(strArray[j].substring(len, len + 1));
                        len = len + 1;

                    } else {
                        break;
                    }
                }

                tmpSb.insert(0, memberSb);
                tmpSb.insert(0, ";");
            } else {
                tmpSb.insert(0, strArray[j]);
                tmpSb.insert(0, ";");
            }
        }
        // Removes the leading ";" that was prepended before the first field.
        itemData = tmpSb.substring(1);
    }

    /**
     * バイト数を取得
     *
     * @param str
     * @return バイト数
     */
    public static int getBLen(String str) {
        // Counts bytes in the platform default charset, so the same text can measure differently
        // on different devices.
        int retVal = 0;

        try {
            // APIレベル9未満では文字セットを指定しない
            if (DeviceUtil.getDeviceVersion() < 9) {
                byte[] b = str.getBytes();
                retVal = b.length;
            } else {
                byte[] b = str.getBytes(Charset.defaultCharset());
                retVal = b.length;
            }
        } catch (Exception e) {
            // Any failure, including a null str, makes the method return 0 rather than throwing.
            return 0;
        }

        return retVal;
    }

    /**
     * 規格に許容された範囲の文字列を取得する
     *
     * @return 解析された名前の出力備考
     */
    public String parseN() {
        String enclosing = itemData;
        StringBuffer tmpBoundsSb = new StringBuffer();
        StringBuffer tmpStrictSb = new StringBuffer();

        String[] strArray = enclosing.split("(?<!\\\\);",
                -1);
        // Only the first three fields are used. A name with fewer fields uses all of them.
        int arySize = Math.min(strArray.length, 3);

        for (int i = 0; i < arySize; i++) {

            // 半角スペースを挟んで連結する条件
            if (tmpBoundsSb.length() != 0 && strArray[i].length() != 0) {
                tmpBoundsSb.append(" ");
            }

            tmpBoundsSb.append(strArray[i]);
            tmpStrictSb.append(strArray[i]);
        }

        // If the spaced form exceeds MAX_BYTE, the same fields are returned without spaces, which
        // saves those bytes.
        if (getBLen(tmpBoundsSb.toString()) > MAX_BYTE) {
            return tmpStrictSb.toString();

        } else {
            return tmpBoundsSb.toString();
        }
    }

    /**
     * 規格に許容された範囲の文字列を取得する
     *
     * @return 解析された住所の出力備考
     */
    public String parseAdr() {
        String enclosing = itemData;
        StringBuffer tmpBoundsSb = new StringBuffer();
        StringBuffer tmpStrictSb = new StringBuffer();

        String[] strArray = enclosing.split("(?<!\\\\);",
                -1);

        // Fields are joined in reverse, and index 0 is skipped because the loop stops at i > 0.
        // For example, "a;b;c" gives "c b".
        for (int i = strArray.length - 1; i > 0; i--) {
            // 半角スペースを挟んで連結する条件
            if (tmpBoundsSb.length() != 0 && strArray[i].length() != 0) {
                tmpBoundsSb.append(" ");
            }

            tmpBoundsSb.append(strArray[i]);
            tmpStrictSb.append(strArray[i]);
        }

        if (getBLen(tmpBoundsSb.toString()) > MAX_BYTE) {
            return tmpStrictSb.toString();

        } else {
            return tmpBoundsSb.toString();
        }
    }

    /**
     * vCardの形式に合わせた書式から表示用文字列に整形
     *
     * @param data
     *            vCardの書式に従った文字列
     * @return 表示書式に整形した文字列
     */
    public static String getDataForDisp(String data) {
        // Removes vCard escapes. For example, "a\;b\,c" becomes "a;b,c". The backslash pair is
        // handled last.
        String str = data.replace("\\:", ":");

        str = str.replace("\\;", ";");

        str = str.replace("\\,", ",");

        str = str.replace("\\\\", "\\");

        return str;
    }
}
