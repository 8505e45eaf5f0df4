package jp.teldera.app_barcodereader.model.qr;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;

/**
 * vCard のデータ (アイテムの一覧)
 */
public class VCardData implements Serializable {

    private static final long serialVersionUID = 6260329120384216755L;

    private static final String BEGIN = "BEGIN:VCARD";
    private static final String END = "END:VCARD";
    private static final String CRLF = "\r\n";

    public float version;

    public ArrayList<VCardItem> itemList = new ArrayList<VCardItem>();

    /**
     * 行の一覧に含まれる vCard の数
     */
    public static int getVCardNum(ArrayList<String> lines) {
        int num = 0;
        for (String line : lines) {
            if (line != null && BEGIN.equalsIgnoreCase(line.trim())) {
                num++;
            }
        }
        return num;
    }

    /**
     * 行の一覧から最初の vCard を読み込む (無ければ null)。
     * 種類の分からないアイテムは読み飛ばす
     */
    public static VCardData putVCardData(ArrayList<String> lines) {
        VCardData data = null;
        String prev = null;
        for (String line : unfold(lines)) {
            if (BEGIN.equalsIgnoreCase(line.trim())) {
                data = new VCardData();
                continue;
            }
            if (data == null) {
                continue;
            }
            if (END.equalsIgnoreCase(line.trim())) {
                break;
            }
            int colon = line.indexOf(':');
            if (colon <= 0) {
                continue;
            }
            String[] params = line.substring(0, colon).split(";");
            String name = params[0].toUpperCase(Locale.ENGLISH);
            // グループ名 (item1.EMAIL など) は除く
            name = name.substring(name.lastIndexOf('.') + 1);
            String value = line.substring(colon + 1);

            if ("VERSION".equals(name)) {
                try {
                    data.version = Float.parseFloat(value.trim());
                } catch (NumberFormatException e) {
                }
                continue;
            }

            VCardItem item = new VCardItem();
            item.itemName = name;
            for (int i = 1; i < params.length; i++) {
                VCardElement elem = new VCardElement();
                int eq = params[i].indexOf('=');
                if (eq < 0) {
                    elem.elementName = "TYPE";
                    elem.elementData = params[i];
                } else {
                    elem.elementName = params[i].substring(0, eq).toUpperCase(Locale.ENGLISH);
                    elem.elementData = params[i].substring(eq + 1);
                }
                item.elementList.add(elem);
            }
            item.setType();
            if (item.itemType == VCardItem.UNKNOWN) {
                continue;
            }
            item.setElem();

            Charset charset = Charset.defaultCharset();
            if (item.charsetType == VCardItem.UTF8) {
                charset = Charset.forName("UTF-8");
            } else if (item.charsetType == VCardItem.SJIS) {
                charset = Charset.forName("Shift_JIS");
            }
            if (item.encodeType == VCardItem.QUOTED_PRINTABLE) {
                value = new String(decodeQuotedPrintable(value), charset);
            } else if (item.encodeType == VCardItem.BASE64) {
                value = new String(Base64.decode(value, Base64.DEFAULT), charset);
            }
            item.itemData = value;
            item.checkString();
            item.checkLength(charset.name());
            data.itemList.add(item);
        }
        return data;
    }

    /**
     * 折り返し行 (空白・タブで始まる行) と quoted-printable のソフト改行 (行末の =) をつなぐ
     */
    private static ArrayList<String> unfold(ArrayList<String> lines) {
        ArrayList<String> result = new ArrayList<String>();
        StringBuilder sb = null;
        boolean softBreak = false;
        for (String line : lines) {
            if (line == null) {
                continue;
            }
            if (sb != null && (softBreak || line.startsWith(" ") || line.startsWith("\t"))) {
                sb.append(softBreak ? line : line.substring(1));
            } else {
                if (sb != null) {
                    result.add(sb.toString());
                }
                sb = new StringBuilder(line);
            }
            String current = sb.toString();
            int colon = current.indexOf(':');
            softBreak = colon > 0
                    && current.substring(0, colon).toUpperCase(Locale.ENGLISH).contains("QUOTED-PRINTABLE")
                    && current.endsWith("=");
            if (softBreak) {
                sb.setLength(sb.length() - 1);
            }
        }
        if (sb != null) {
            result.add(sb.toString());
        }
        return result;
    }

    private static byte[] decodeQuotedPrintable(String value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '=' && i + 2 < value.length()) {
                try {
                    out.write(Integer.parseInt(value.substring(i + 1, i + 3), 16));
                    i += 2;
                    continue;
                } catch (NumberFormatException e) {
                }
            }
            out.write((byte) c);
        }
        return out.toByteArray();
    }

    /**
     * 有効なアイテムの数
     */
    public int getUsedCount() {
        int count = 0;
        for (VCardItem item : itemList) {
            if (item.isUsed()) {
                count++;
            }
        }
        return count;
    }

    /**
     * 名前 (有効なアイテムのみ: FN があればその内容、無ければ N を整形したもの)
     */
    public String getName() {
        String name = null;
        for (VCardItem item : itemList) {
            if (!item.isUsed()) {
                continue;
            }
            if (item.itemType == VCardItem.FN_TYPE) {
                return VCardItem.getDataForDisp(item.itemData);
            }
            if (item.itemType == VCardItem.N_TYPE && name == null) {
                name = VCardItem.getDataForDisp(item.parseN());
            }
        }
        return name;
    }

    /**
     * 読み (有効なアイテムのみ: 姓の読み + 名の読み、無ければ SOUND)
     */
    public String getSound() {
        String last = "";
        String first = "";
        String sound = null;
        for (VCardItem item : itemList) {
            if (!item.isUsed()) {
                continue;
            }
            if (item.itemType == VCardItem.L_SOUND_TYPE) {
                last = item.itemData;
            } else if (item.itemType == VCardItem.F_SOUND_TYPE) {
                first = item.itemData;
            } else if (item.itemType == VCardItem.SOUND_TYPE && sound == null) {
                sound = item.parseN();
            }
        }
        if ((last + first).length() != 0) {
            return VCardItem.getDataForDisp(last + first);
        }
        return sound != null ? VCardItem.getDataForDisp(sound) : null;
    }

    /**
     * 有効なアイテムを vCard の文字列 (CRLF 区切り) にする
     */
    public static String encodeVCard(VCardData data) {
        StringBuilder sb = new StringBuilder();
        sb.append(BEGIN).append(CRLF);
        sb.append("VERSION:").append(data.version != 0 ? String.valueOf(data.version) : "3.0").append(CRLF);
        for (VCardItem item : data.itemList) {
            if (item.isUsed()) {
                sb.append(item.itemName).append(':').append(item.itemData).append(CRLF);
            }
        }
        sb.append(END);
        return sb.toString();
    }
}
