package jp.teldera.app_barcodereader.fragment;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.model.exception.IconitParserException;
import jp.teldera.app_barcodereader.model.icon.BaseIconV4;
import jp.teldera.app_barcodereader.model.icon.LocalizableData;
import jp.teldera.app_barcodereader.model.qr.VCardData;
import jp.teldera.app_barcodereader.model.qr.VCardItem;
import jp.teldera.app_barcodereader.parser.IconitParser;
import jp.teldera.app_barcodereader.parser.LocalParser;
import jp.teldera.app_barcodereader.parser.LocalParserItem;
import jp.teldera.app_barcodereader.parser.ParseItem;
import jp.teldera.app_barcodereader.parser.ParseResult;
import jp.teldera.app_barcodereader.util.DeviceUtil;
import jp.teldera.app_barcodereader.util.LocaleUtil;
import jp.teldera.app_barcodereader.util.LogUtil;
import jp.teldera.app_barcodereader.util.LogicUtil;

public class IconDetailNewDecodeResultFragment extends IconDetailNewBaseFragment {

    private BaseIconV4 icon;
    private BookMarkItem bookMarkItem;
    private AddressBookItem addrBookItem;
    private StringBuilder bookMarkAllItem,addrAllItemString;
    private LocalParserItem lp;
    private MyLinkMovementMethod mmm;
    private String emailRawdata;
    private String plainCaption;


    private enum LayoutType {
        JAN, QR, NW7, GS1, BASIC
    }

    private ImageView webviewBtn, mailBtn, telBtn;
    private Button actionBtn;
    private static final int TYPE_MAIL = 2;
    private static final int TYPE_TEL = 4;
    private LayoutType layoutType = LayoutType.BASIC;
    private TextView text;
    private int showType;

    private TextView dataCellText;
    private ImageView pickupCellIcon;

    public class BookMarkItem {
        public String url;
        public String title;
    }

    public class AddressBookItem {
        private String name;
        private String sound;
        private String url;
        private String text;
        private String address;
        private String[] mail;
        private String[] tel;
    }


    /**
     * アドレス帳アイコンの内容を設定する
     */
    private void setTextForAddressBook() {
        // アイコンのキャプション
        String number = "";
        try {
            ParseResult pr = IconitParser.parse(icon.getSource().getRawData().getBytes());

            addrBookItem = new AddressBookItem();
            addrBookItem.name = "";
            addrBookItem.sound = "";
            addrBookItem.url = "";
            addrBookItem.mail = new String[3];
            addrBookItem.tel = new String[3];
            addrBookItem.address = "";
            addrBookItem.text = "";

            ParseItem[] pis = pr.getItems();
            addrAllItemString = new StringBuilder();

            // The vCard reading is tried first on the same raw text. The item-by-item loop below
            // runs only when that returns null. This keeps the two paths from both adding lines to
            // addrAllItemString.
            VcardInfo vcardinfo=parseVcardForAddressBook(new String(icon.getSource().getRawData().getBytes()));
            if (vcardinfo != null) {
                // Clear the builder before copying the vCard text into it.
                // parseVcardForAddressBook has already appended to this same builder, so the vCard
                // lines are written back onto themselves only once.
                addrAllItemString.setLength(0);
                addrAllItemString.append(vcardinfo.data);
                number=vcardinfo.caption;
            } else {
                String mail2 = null;
                String tel2 = null;
                boolean hasName = false;
                boolean hasMail = false;
                // Caption priority is name over mail over tel. A tel sets the caption only while
                // neither a name nor a mail has been seen. A mail sets it only while no name has
                // been seen. The order of items in the data therefore matters: a tel that comes
                // after a name leaves the caption as the name.
                for (int i=0; i<pis.length; i++) {
                    switch (pis[i].getDataType()) {
                        case 1: // 名前
                            addrBookItem.name = new String(pis[i].getData());
                            number = addrBookItem.name;
                            addCheckAddressBookItem(MyApplication.getResourceString(R.string.name), addrBookItem.name);
                            hasName = true;
                            break;
                        case 2: // ふりがな
                            addrBookItem.sound = new String(pis[i].getData());
                            addCheckAddressBookItem(MyApplication.getResourceString(R.string.sound), addrBookItem.sound);
                            break;
                        case 4: // URL
                            addrBookItem.url = new String(pis[i].getData());
                            addrBookItem.url = addrBookItem.url.replace("\\:", ":");
                            addrBookItem.url = addrBookItem.url.replace("\\;", ";");
                            addrBookItem.url = addrBookItem.url.replace("\\\\", "\\");
                            addCheckAddressBookItem(MyApplication.getResourceString(R.string.url), addrBookItem.url);

                            // In the QR layout no web view button is enabled for a URL. The URL
                            // only shows in the text.
                            if (layoutType!=LayoutType.QR) {
                                webviewBtn.setClickable(true);
                                webviewBtn.setImageResource(R.drawable.action_webview_btn);
                                //リスナーをボタンに登録する
                                webviewBtn.setOnClickListener(this);
                            }
                            break;
                        case 3: // 電話番号
                            tel2 = new String(pis[i].getData());
                            // Find the first free slot of the three. A fourth number is dropped,
                            // and nothing about it is shown or added to the text.
                            int index = -1;
                            for (int j=0; j<addrBookItem.tel.length; j++) {
                                if (addrBookItem.tel[j] == null) {
                                    index = j;
                                    break;
                                }
                            }
                            if (index == -1) {
                                break;
                            }
                            addrBookItem.tel[index] = tel2;
                            if (!hasName && !hasMail) {
                                number = addrBookItem.tel[index];
                            }
                            addCheckAddressBookItem(MyApplication.getResourceString(R.string.tel), addrBookItem.tel[index]);
                            // The tel button is enabled only when the device can place calls. The
                            // number is still listed in the text either way.
                            if (DeviceUtil.canPhoneTo()) {
                                if (layoutType==LayoutType.QR) {
                                    // Only the first tel or mail wins the single pickup icon. A
                                    // later item does not replace it, because the isClickable
                                    // check skips it once the icon is set.
                                    if (!pickupCellIcon.isClickable()) {
                                        pickupCellIcon.setClickable(true);
                                        pickupCellIcon.setImageResource(R.drawable.action_tel_btn);
                                        pickupCellIcon.setOnClickListener(this);
                                        showType = TYPE_TEL;
                                        actionBtn.setText(R.string.action_tel);
                                    }
                                } else {
                                    if (!telBtn.isClickable()) {
                                        telBtn.setClickable(true);
                                        telBtn.setImageResource(R.drawable.action_tel_btn);
                                        telBtn.setOnClickListener(this);
                                    }
                                }
                            }
                            break;
                        case 7: // E-Mail
                            mail2 = new String(pis[i].getData());
                            int indexM = -1;
                            for (int j=0; j<addrBookItem.mail.length; j++) {
                                if (addrBookItem.mail[j] == null) {
                                    indexM = j;
                                    break;
                                }
                            }
                            if (indexM == -1) {
                                break;
                            }
                            addrBookItem.mail[indexM] = mail2;
                            // hasMail is set only while no name has been seen. It keeps a later
                            // tel from taking the caption away from a mail address.
                            if (!hasName) {
                                number = addrBookItem.mail[indexM];
                                hasMail = true;
                            }
                            addCheckAddressBookItem(MyApplication.getResourceString(R.string.email), addrBookItem.mail[indexM]);
                            if (layoutType==LayoutType.QR) {
                                if (!pickupCellIcon.isClickable()) {
                                    pickupCellIcon.setClickable(true);
                                    pickupCellIcon.setImageResource(R.mipmap.icon_mail);
                                    pickupCellIcon.setOnClickListener(this);
                                    showType = TYPE_MAIL;
                                    actionBtn.setText(R.string.action_mail);
                                }
                            }else {
                                if (!mailBtn.isClickable()) {
                                    mailBtn.setClickable(true);
                                    mailBtn.setImageResource(R.drawable.action_mail_btn);
                                    mailBtn.setOnClickListener(this);
                                }
                            }
                            break;
                        case 5: // 住所
                            addrBookItem.address = new String(pis[i].getData());
                            addCheckAddressBookItem(MyApplication.getResourceString(R.string.addr), addrBookItem.address);
                            break;
                        case 6: // メモ
                            addrBookItem.text = new String(pis[i].getData());
                            addCheckAddressBookItem(MyApplication.getResourceString(R.string.memo), addrBookItem.text);
                            break;
                        default:
                            break;
                    }
                }
            }

            ArrayList<LocalizableData> caption = new ArrayList<LocalizableData>();
            LocalizableData c = new LocalizableData();
            c.setLang(LocaleUtil.getLocale());
            // In the NW7 layout neither text view is set, but the caption is still stored on the
            // icon.
            if (layoutType==LayoutType.QR) {
                dataCellText.setText(addrAllItemString.toString());
            } else if (layoutType!=LayoutType.NW7) {
                text.setText(addrAllItemString.toString());
            }
            // number stays "" when the data held no name, mail or tel. The caption is then empty.
            c.setValue(number);
            caption.add(c);
            icon.setCaption(caption);
        } catch (IconitParserException e) {
            if (layoutType==LayoutType.QR) {
                dataCellText.setText(icon.getSource().getRawData());
            } else if (layoutType!=LayoutType.NW7) {
                text.setText(icon.getSource().getRawData());
            }
        }
    }

    /**
     * Result of reading vCard text: the caption for the icon, plus the display text built up in
     * addrAllItemString.
     */
    private class VcardInfo {
        String caption;//アイコンの名前
        String data;
    }

    /**
     * Reads the source as a vCard and fills addrBookItem and addrAllItemString. Returns null when
     * putVCardData finds no vCard or when any exception is thrown. Uses addrBookItem, so that must
     * be set up with null tel and mail slots before this is called.
     */
    public VcardInfo parseVcardForAddressBook(String iconsource){
        try{
            // Lines are split on CRLF only. Text with bare LF line breaks stays as one line.
            String[] lines = iconsource.split("\r\n");
            ArrayList<String> ilines = new ArrayList<String>(Arrays.asList(lines));

            VCardData vcarddata=null;
            if ((vcarddata =VCardData.putVCardData(ilines)) != null) {
                // VCardData の内容に従って名前とふりがなの設定
                String phoneticFamilyName = "";	// 苗字のふりがな
                String phoneticFirstName = "";	// 名前のふりがな
                String phoneticFullName = ""; // ふりがな全体（姓名の区別がない場合に使用）
                String fullName = "";		// 氏名全体（FN の内容）
                String structuredName = "";	// 氏名（N の内容）
                boolean flagName = false;	// N の設定があるかどうか
                boolean flagFn = false;		// 氏名全体の設定があるかどうか

                // A first pass gathers the name and phonetic fields. The second pass below needs
                // flagName to decide the caption before any tel or mail is handled.
                for (VCardItem vi : vcarddata.itemList) {
                    switch (vi.itemType) {
                        case 1: // 名前（N）
                            String itemData = vi.itemData;
                            LogUtil.s("名: " + vi.itemData);
                            structuredName = LogicUtil.removeSemicoron(itemData).trim();
                            LogUtil.s("  名: " + structuredName);
                            flagName = true;
                            break;
                        case 2: // 氏名全体（FN）
                            fullName = vi.itemData.trim();
                            LogUtil.s("フル名: " + vi.itemData);
                            flagFn = true;
                            break;
                        case 4: // ふりがな（苗字）
                            phoneticFamilyName = vi.itemData;
                            break;
                        case 3: // ふりがな（名前）
                            phoneticFirstName = vi.itemData;
                            break;
                        case 10: // ふりがな
                            phoneticFullName = vi.itemData;
                            break;
                    }
                }

                // FN があればその内容、無ければ N の内容を氏名とする
                if (flagFn) {
                    flagName = true;
                } else {
                    fullName = structuredName;
                }
                String sound = "";
                // Family plus given phonetic parts take precedence. The combined phonetic field is
                // used only when both parts are empty. For example, "やまだ" + "たろう" gives "やまだたろう".
                if ((phoneticFamilyName + phoneticFirstName).length() != 0) {
                    sound = phoneticFamilyName + phoneticFirstName;
                } else {
                    sound = phoneticFullName;
                }
                addrBookItem.name = fullName;
                addrBookItem.sound = sound;
                // The name line is added only when N or FN was present. The phonetic line is
                // always offered to addCheckAddressBookItem, even when it is empty.
                if (flagName) {
                    addCheckAddressBookItem(MyApplication.getResourceString(R.string.name), addrBookItem.name);
                }
                addCheckAddressBookItem(MyApplication.getResourceString(R.string.sound), addrBookItem.sound);

                boolean hasMail = false;
                String tel2 = null;
                String mail2 = null;

                for (VCardItem vi : vcarddata.itemList) {
                    switch (vi.itemType) {
                        case 5: // 電話番号
                            tel2 = vi.itemData;
                            int indexT = -1;
                            for (int i=0; i<addrBookItem.tel.length; i++) {
                                if (addrBookItem.tel[i] == null) {
                                    indexT = i;
                                    break;
                                }
                            }
                            if (indexT == -1) {
                                break;
                            }
                            addrBookItem.tel[indexT] = tel2;
                            // Same priority as the plain path: a tel becomes the caption only when
                            // there is no name and no mail before it.
                            if (flagName == false && !hasMail) {
                                fullName = addrBookItem.tel[indexT];
                            }
                            addCheckAddressBookItem(MyApplication.getResourceString(R.string.tel), addrBookItem.tel[indexT]);

                            if (DeviceUtil.canPhoneTo()) {
                                if (layoutType==LayoutType.QR) {
                                    if (!pickupCellIcon.isClickable()) {
                                        pickupCellIcon.setClickable(true);
                                        pickupCellIcon.setImageResource(R.drawable.action_tel_btn);
                                        pickupCellIcon.setOnClickListener(this);
                                        showType = TYPE_TEL;
                                        actionBtn.setText(R.string.action_tel);
                                    }
                                } else {
                                    if (!telBtn.isClickable()) {
                                        telBtn.setClickable(true);
                                        telBtn.setImageResource(R.drawable.action_tel_btn);
                                        telBtn.setOnClickListener(this);
                                    }
                                }
                            }
                            break;
                        case 6: // E-Mail
                            mail2 = vi.itemData;
                            int indexM = -1;
                            for (int i=0; i<addrBookItem.mail.length; i++) {
                                if (addrBookItem.mail[i] == null) {
                                    indexM = i;
                                    break;
                                }
                            }
                            if (indexM == -1) {
                                break;
                            }
                            addrBookItem.mail[indexM] = mail2;
                            // A mail replaces a tel caption seen earlier. It never replaces a
                            // name.
                            if (flagName == false) {
                                fullName = addrBookItem.mail[indexM];
                                hasMail = true;
                            }
                            addCheckAddressBookItem(MyApplication.getResourceString(R.string.email), addrBookItem.mail[indexM]);

                            if (layoutType==LayoutType.QR) {
                                if (!pickupCellIcon.isClickable()) {
                                    pickupCellIcon.setClickable(true);
                                    pickupCellIcon.setImageResource(R.mipmap.icon_mail);
                                    pickupCellIcon.setOnClickListener(this);
                                    showType = TYPE_MAIL;
                                    actionBtn.setText(R.string.action_mail);
                                }
                            }else {
                                if (!mailBtn.isClickable()) {
                                    mailBtn.setClickable(true);
                                    mailBtn.setImageResource(R.drawable.action_mail_btn);
                                    mailBtn.setOnClickListener(this);
                                }
                            }
                            break;
                        case 8: // URL
                            addrBookItem.url = vi.itemData;
                            addrBookItem.url = addrBookItem.url.replace("\\:", ":");
                            addrBookItem.url = addrBookItem.url.replace("\\;", ";");
                            addrBookItem.url = addrBookItem.url.replace("\\\\", "\\");
                            addCheckAddressBookItem(MyApplication.getResourceString(R.string.url), addrBookItem.url);
                            if (layoutType!=LayoutType.QR) {
                                webviewBtn.setClickable(true);
                                webviewBtn.setImageResource(R.drawable.action_webview_btn);
                                //リスナーをボタンに登録する
                                webviewBtn.setOnClickListener(this);
                            }
                            break;
                        case 9: // 自由
                            addrBookItem.text = vi.itemData;
                            addCheckAddressBookItem(MyApplication.getResourceString(R.string.memo), addrBookItem.text);
                            break;
                        case 7: // address
                            addrBookItem.address = vi.itemData;
                            addCheckAddressBookItem(MyApplication.getResourceString(R.string.addr), addrBookItem.address);
                            break;
                    }
                }

                VcardInfo vcardinfo=new VcardInfo();
                vcardinfo.data=addrAllItemString.toString();
                vcardinfo.caption = fullName;
                return vcardinfo;
            }else{
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * メールアイコンの内容を設定する
     */
    private void setTextForMail() {
        try {
            // When LocalParser fails, the whole raw text is used as the single recipient and as
            // the mailto address. lp is therefore never null after this block.
            lp = null;
            try{
                lp = LocalParser.parse(icon.getSource().getRawData());

            } catch (Exception e) {
                lp = new LocalParserItem();
                lp.to.add(icon.getSource().getRawData());
                lp.concat_mailto_address = icon.getSource().getRawData();
            }
            emailRawdata = null;
            if (lp != null) {
                ArrayList<LocalizableData> caption = new ArrayList<LocalizableData>();
                LocalizableData c = new LocalizableData();
                c.setLang(LocaleUtil.getLocale());
                c.setValue(lp.getIconTitle());
                caption.add(c);
                icon.setCaption(caption);
                // The display text is recipients, then subject, then body, one per line, with
                // empty subject or body skipped. If all three are missing, the raw data is shown
                // instead.
                StringBuffer sb = new StringBuffer();
                ArrayList<String> addr = lp.getTo();
                for (String a : addr) {
                    if (sb.length()>0) {
                        sb.append("\n");
                    }
                    sb.append(a);
                }
                if (lp.getSubject() != null && lp.getSubject().length() > 0) {
                    if (sb.length()>0) {
                        sb.append("\n");
                    }
                    sb.append(lp.getSubject());
                }
                if (lp.getBody() != null && lp.getBody().length() > 0) {
                    if (sb.length()>0) {
                        sb.append("\n");
                    }
                    sb.append(lp.getBody());
                }
                if (sb.length() == 0) {
                    sb.append(icon.getSource().getRawData());
                }
                // The joined text is kept for later use outside this method.
                emailRawdata = sb.toString();
                if (layoutType==LayoutType.QR) {
                    dataCellText.setText(sb.toString());
                } else {
                    text.setText(sb.toString());
                }
            }

            // The movement method is set after the text, so links in the shown text can be tapped.
            mmm = new MyLinkMovementMethod();
            if (layoutType==LayoutType.QR) {
                dataCellText.setMovementMethod(mmm);
            } else {
                text.setMovementMethod(mmm);
            }
        } catch (Exception e) {
            if (layoutType==LayoutType.QR) {
                dataCellText.setText(icon.getSource().getRawData());
            } else {
                text.setText(icon.getSource().getRawData());
            }
        }
    }


    /**
     * URLアイコンの内容を設定する
     */
    private void setTextForUrl() {
        String caption = "";
        try {
            ParseResult pr = IconitParser.parse(icon.getSource().getRawData().getBytes());

            ParseItem[] psi = pr.getItems();

            // One item or none means this is not the bookmark format. The raw data is used as both
            // the shown text and the URL, and the caption is not changed.
            if (psi.length <= 1) {
                // ブックマークタイプではない通常のアイコン
                plainCaption = icon.getSource().getRawData();
                if (layoutType==LayoutType.QR) {
                    dataCellText.setText(icon.getSource().getRawData());
                } else {
                    text.setText(icon.getSource().getRawData());
                }
                icon.setURL(icon.getSource().getRawData());
                return;
            }

            bookMarkItem = new BookMarkItem();
            bookMarkItem.title = "";
            bookMarkItem.url = "";

            ParseItem[] pis = pr.getItems();
            for (int i=0; i<pis.length; i++) {
                switch (pis[i].getDataType()) {
                    // Only the last URL item and the last title item are kept, because each one
                    // overwrites the one before it.
                    case 4: // URL
                        bookMarkItem.url = new String(pis[i].getData());
                        // Same unescape order as the address book URL, with the backslash pass
                        // last.
                        bookMarkItem.url = bookMarkItem.url.replace("\\:", ":");
                        bookMarkItem.url = bookMarkItem.url.replace("\\;", ";");
                        bookMarkItem.url = bookMarkItem.url.replace("\\\\", "\\");
                        break;
                    case 6: // タイトル
                        bookMarkItem.title = new String(pis[i].getData());
                        caption = bookMarkItem.title;

                        plainCaption = caption;
                        break;
                }
            }
            bookMarkAllItem = new StringBuilder();

            // Title first, then URL, joined by a newline. Either one may be empty.
            if (bookMarkItem.title!=null && bookMarkItem.title.length()>0) {
                bookMarkAllItem.append(bookMarkItem.title);
            }
            if (bookMarkItem.url!=null && bookMarkItem.url.length()>0) {
                if (bookMarkAllItem.length()>0) {
                    bookMarkAllItem.append("\n");
                }
                bookMarkAllItem.append(bookMarkItem.url);
            }

            if (layoutType==LayoutType.QR) {
                dataCellText.setText(bookMarkAllItem.toString());
            } else {
                text.setText(bookMarkAllItem.toString());
            }

            // The caption is the title. It stays "" when the bookmark has no title.
            ArrayList<LocalizableData> captions = new ArrayList<LocalizableData>();
            LocalizableData c = new LocalizableData();
            c.setLang(LocaleUtil.getLocale());
            c.setValue(caption);
            captions.add(c);
            icon.setCaption(captions);

            icon.setURL(bookMarkItem.url);
        } catch (IconitParserException e) {
            plainCaption = icon.getSource().getRawData();
            // パースに失敗した場合（ブックマークタイプではない通常のアイコン）
            if (layoutType==LayoutType.QR) {
                dataCellText.setText(icon.getSource().getRawData());
            } else {
                text.setText(icon.getSource().getRawData());
            }
            return;
        }
    }

}
