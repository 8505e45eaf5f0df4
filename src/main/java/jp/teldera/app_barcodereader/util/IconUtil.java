/*
 * Turns a parsed scan result into a BaseIconV4 record. Each record gets a GMT operation time and a
 * request ID from getRequestId. createPlainIconFromBarcode then fills in the source, image type
 * and type from the symbol type and, for QR codes, from the data type and the parsed items.
 * extractLocoboIconitId pulls an encoded ID out of data-type-5 results, and
 * getDefaultIconFromImageType maps an image type to a mipmap resource. The request counter is
 * shared static state, so every icon created advances it.
 */
package jp.teldera.app_barcodereader.util;

import java.util.ArrayList;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.model.exception.IconitParserException;
import jp.teldera.app_barcodereader.model.icon.BaseIconV4;
import jp.teldera.app_barcodereader.model.icon.LocalizableData;
import jp.teldera.app_barcodereader.model.icon.Source;
import jp.teldera.app_barcodereader.parser.IconitParser;
import jp.teldera.app_barcodereader.parser.ParseItem;
import jp.teldera.app_barcodereader.parser.ParseResult;

public class IconUtil {

    /**
     * Cycles through 0 to 999 and supplies the last three digits of each request ID. It is public
     * and static, so any code can read or reset it.
     */
    public static int _internal_request_counter = 0;
    public static String getRequestId() {
        String ans = new String();
        try {
            // Any exception in this block, including a null from getMacAddress, switches to the
            // fallback ID built from TimeUtil.getDate.
            String macAddress = DeviceUtil.getMacAddress().replaceAll(":", "");
            String requestId = "" + System.currentTimeMillis();

            // Keeps twelve digits of the millisecond time: a 13-digit value such as 1234567890123
            // drops its first digit and becomes 234567890123.
            if (12 < requestId.length()) {
                requestId = requestId.substring(1, 13);
            }
            // %03d pads the counter, so 7 becomes "007" and every ID ends in a fixed-width
            // three-digit tail.
            ans = macAddress + requestId + String.format("%03d", _internal_request_counter);

        }
        catch(Exception ex) {
            LogUtil.out(ex);
            // The fallback ID is the TimeUtil.getDate output plus the same three-digit counter,
            // with no device part.
            ans = TimeUtil.getDate() + String.format("%03d", _internal_request_counter);
        }
        LogUtil.out("requestId = " + ans);

        // 次の値
        _internal_request_counter = (_internal_request_counter + 1) % 1000;

        // The counter has already advanced at this point, even when the fallback ID was used;
        // after 999 it wraps to 0.
        return ans;
    }

    public static BaseIconV4 createPlainIcon () {
        BaseIconV4 icon = new BaseIconV4();
        icon.setOpTime(TimeUtil.getGMT());
        icon.setRequestId(getRequestId());
        return icon;
    }

    /**
     * Same as createPlainIcon, plus a Source built from the fixed name passed to its constructor.
     */
    public static BaseIconV4 createLocoboIcon () {
        BaseIconV4 plainIcon = IconUtil.createPlainIcon();

        Source source = new Source("Locobo");
        plainIcon.setSource(source);

        return plainIcon;
    }

    /**
     * Repeats createPlainIcon's steps rather than calling it, then stores the query URL. It
     * consumes a request ID in the same way.
     */
    public static BaseIconV4 createPlainIconWithQueryURL (String url) {
        BaseIconV4 icon = new BaseIconV4();
        icon.setOpTime(TimeUtil.getGMT());
        icon.setRequestId(getRequestId());
        icon.setURL(url);
        return icon;
    }

    public static BaseIconV4 createPlainIconFromBarcode (ParseResult result) {
        BaseIconV4 plain = IconUtil.createPlainIcon();

        int type = result.getDataType();
        ParseItem items[] = result.getItems();

        // The raw scan text is kept on the Source for every symbol type. Symbol types not listed
        // below get nothing beyond this, the time and the request ID.
        Source source = new Source();
        source.setRawData(result.getRawData());
        plain.setSource(source);

        int symboltype = result.getSymbolType();
        switch (symboltype) {
            case 1:
                // QR Code
                source.setType("QR");

                switch (type) {
                    // Data types 0 and 1 share the item scan that collects captions, and only
                    // afterwards do they diverge on type.
                    case 0:
                    case 1:
                        ArrayList<LocalizableData> list = new ArrayList<LocalizableData>();

                        for (int i = 0; i < items.length; i++) {
                            int internalType = items[i].getDataType();
                            switch (internalType) {
                                // Only item types 10, 11, 13 and 14 are handled; other item types
                                // are skipped. A later type 10 or 14 item overwrites an earlier
                                // one.
                                case 10:
                                    plain.setIconitId(new String(items[i].getData()));
                                    break;
                                case 11:
                                    // value and language come as two consecutive items
                                    LocalizableData pair = new LocalizableData();
                                    pair.setValue(new String(items[i].getData()));
                                    // Consumes the next item as the language. A value item at the
                                    // end of the array is kept without a language.
                                    i++;
                                    if (i < items.length) {
                                        pair.setLang(new String(items[i].getData()));
                                    }
                                    // Empty values are dropped, but the following item has still
                                    // been consumed as their language.
                                    if(pair.getValue() != null && pair.getValue().length() > 0) {
                                        list.add(pair);
                                    }
                                    break;
                                // Takes the language from LocaleUtil.getGlobalLocale instead of
                                // from a following item and, like type 11, drops empty values.
                                case 13: {
                                    LocalizableData globalPair = new LocalizableData();
                                    globalPair.setValue(new String(items[i].getData()));
                                    globalPair.setLang(LocaleUtil.getGlobalLocale());
                                    if(globalPair.getValue() != null && globalPair.getValue().length() > 0) {
                                        list.add(globalPair);
                                    }
                                    break;
                                }
                                case 14:
                                    LogUtil.s("-----------------------------------");
                                    LogUtil.s("jni setopTime: " + new String(items[i].getData()));
                                    LogUtil.s("           =>: " + TimeUtil.orderTimezone(new String(items[i].getData())));
                                    LogUtil.s("-----------------------------------");
                                    // Replaces the GMT time set in createPlainIcon with the time
                                    // carried in the code, after passing it through
                                    // TimeUtil.orderTimezone.
                                    plain.setOpTime(TimeUtil.orderTimezone(new String(items[i].getData())));
                                    break;
                            }
                        }
                        // The caption list is set even when it is empty.
                        plain.setCaption(list);

                        switch (type) {
                            case 0:
                                plain.setImageType(0);
                                plain.setType("Entity");
                                break;
                            case 1:
                                // Overwrites the "QR" source type set above. For data type 1 no
                                // image type is set here, so the icon keeps whatever value
                                // BaseIconV4 starts with.
                                plain.getSource().setType("Exchange");
                                plain.setType("Profile");
                                break;
                        }

                        break;
                    case 2:
                        plain.setImageType(1);
                        plain.setType("PlainAddress");
                        break;
                    case 3:
                        plain.setImageType(3);
                        plain.setType("PlainMail");
                        break;
                    default:
                        boolean isUrl = false;
                        boolean isMail = false;
                        boolean isTel = false;
                        int imageType = 0;
                        String subType = "Unknown";
                        // Picks one subtype with a precedence of URL over mail over phone over
                        // text, whatever order the items arrive in. For example, with a phone item
                        // then a URL item, the URL overwrites the phone. With a URL item then a
                        // phone item, the phone is skipped because isUrl is set. Text applies only
                        // if no URL, mail or phone item came before it, and any later such item
                        // replaces it. With no recognised items the result is image type 0 and
                        // "Unknown".
                        for (int i = 0; i < items.length; i++) {
                            int internalType = items[i].getDataType();
                            switch (internalType) {
                                case 3:
                                    if (!isUrl && !isMail) {
                                        // TEL
                                        isTel = true;
                                        imageType = 2;
                                        subType = "PlainTel";
                                    }
                                    break;
                                case 7:
                                    if (!isUrl) {
                                        // MAIL
                                        isMail = true;
                                        imageType = 3;
                                        subType = "PlainMail";
                                    }
                                    break;
                                case 6:
                                    if (!isUrl && !isMail && !isTel) {
                                        // TEXT
                                        imageType = 5;
                                        subType = "PlainText";
                                    }
                                    break;
                                case 4:
                                    // URL
                                    isUrl = true;

                                    imageType = 4;
                                    subType = "PlainUrl";

                                    // The rewrite tests the whole scan's raw data, not this item's
                                    // data, and changes only the Source copy. Either of two fixed
                                    // URL prefixes is swapped for another fixed prefix, and one
                                    // query parameter name is renamed.
                                    String rawData = plain.getSource().getRawData();
                                    if (rawData.startsWith("http://kotozna.org/qr/") || rawData.startsWith("https://kotozna.org/qr/")) {
                                        plain.getSource().setRawData(rawData.replace("http://kotozna.org/qr/", "https://tripnscan.com/")
                                                .replace("https://kotozna.org/qr/", "https://tripnscan.com/")
                                                .replace("?language_code=", "?lang_cd="));
                                    }
                                    break;
                            }
                        }
                        plain.setImageType(imageType);
                        plain.setType(subType);
                        break;
                }
                break;
            // Each non-QR family sets a fixed Source type, image type and type. Symbol types 64
            // and 65 share image type 13, and 66 and 67 share image type 16.
            case 4:
                // EAN 13
                source.setType("JAN");
                plain.setImageType(7);
                plain.setType("PlainProducts");
                break;
            case 8:
                // EAN 128
                source.setType("EAN");
                plain.setImageType(9);
                plain.setType("PlainEan");
                break;
            case 16:
                // NW7
                source.setType("NW7");
                plain.setImageType(11);
                plain.setType("PlainNw7");
                break;
            case 32:
                // Code39
                source.setType("CODE39");
                plain.setImageType(12);
                plain.setType("PlainCode39");
                break;
            case 128:
                // ITF
                source.setType("ITF");
                plain.setImageType(14);
                plain.setType("PlainITF");
                break;
            case 64:
                // GS1
                source.setType("GS1");
                plain.setImageType(13);
                plain.setType("PlainGs1");
                break;
            case 67:
                // GS1_COMPOSITE
                source.setType("GS1Composite");
                plain.setImageType(16);
                plain.setType("PlainGs1Composite");
                break;
            case 65:
                // GS1_OMNI
                source.setType("GS1Omni");
                plain.setImageType(13);
                plain.setType("PlainGs1Omni");
                break;
            case 66:
                // GS1_STACKED
                source.setType("GS1Stacked");
                plain.setImageType(16);
                plain.setType("PlainGs1Stacked");
                break;
            case 256:
                // Data Matrix
                source.setType("DATAMATRIX");
                plain.setImageType(15);
                plain.setType("PlainDataMatrix");
                break;

            default:
                break;
        }

        return plain;
    }

    public static String extractLocoboIconitId (ParseResult result) {

        // Only results of data type 5 are searched; any other data type returns null at once.
        if(result.getDataType() != 5) {
            return null;
        }

        ParseItem items[] = result.getItems();

        if(items == null || items.length <= 0) {
            return null;
        }

        // Returns the decoded ID of the first item whose text starts with "l/" and whose remainder
        // decodes; for "l/abc" the decoder receives "abc". A decode failure moves on to the next
        // item. Null means no item matched or decoded.
        for(int i=0; i<items.length; i++) {
            String data = new String(items[i].getData());
            if(data.startsWith("l/")) {
                data = data.substring(2);
                try {
                    return IconitParser.decodeIconitId(data);
                }
                catch(IconitParserException ex) {
                }
            }
        }

        return null;
    }

    public static int getDefaultIconFromImageType(int imageType) {
        // Image types 0 and 2, both assigned by createPlainIconFromBarcode, fall back to
        // icon_unknown, as does every other unlisted value. Types 13 and 16 each serve two GS1
        // variants.
        switch(imageType) {
            case 1:
                return R.mipmap.icon_card;
            case 3:
                return R.mipmap.icon_mail;
            case 4:
                return R.mipmap.icon_url;
            case 5:
                return R.mipmap.icon_text;
            case 7:
                return R.mipmap.icon_barcode;
            case 8:
                return R.mipmap.icon_business;
            case 9:
                return R.mipmap.icon_barcode_ean128;
            case 10:
                return R.mipmap.icon_reminder;
            case 11:
                return R.mipmap.icon_barcode_nw7;
            case 12:
                return R.mipmap.icon_barcode_code39;
            case 13:
                return R.mipmap.icon_barcode_gs1;
            case 14:
                return R.mipmap.icon_barcode_itf;
            case 16:
                return R.mipmap.icon_barcode_gs1stacked;
            case 15:
                return R.mipmap.icon_datamatrix;

            default:
                return R.mipmap.icon_unknown;

        }
    }
}
