package jp.teldera.app_barcodereader.model.qr;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A read vCard becomes the contact fields the result screen shows and hands to the contacts app. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookDataTest {

    @Test
    public void vCardTextGivesTheContactFields() {
        String vcard = "BEGIN:VCARD\r\nVERSION:2.1\r\n"
                + "N;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:=E5=B1=B1=E7=94=B0;=E5=A4=AA=E9=83=8E;;;\r\n"
                + "X-PHONETIC-LAST-NAME:やまだ\r\nX-PHONETIC-FIRST-NAME:たろう\r\n"
                + "TEL;CELL:090-1234-5678\r\nTEL;HOME:03-1234-5678\r\nTEL:12\r\n"
                + "EMAIL;INTERNET:taro@example.com\r\n"
                + "ADR;HOME:;;1-2-3 Chiyoda;Chiyoda-ku;Tokyo;100-0001;Japan\r\n"
                + "NOTE:long\r\n  line\r\nPHOTO;ENCODING=BASE64:AAAA\r\nEND:VCARD";
        AddressBookData data = AddressBookData.createAddressBookData(vcard);
        assertEquals("山田 太郎", data.name);
        assertEquals("やまだたろう", data.sound);
        // a number too short to call is dropped
        assertEquals(Arrays.asList("090-1234-5678", "03-1234-5678"), data.tel);
        assertEquals(Arrays.asList("taro@example.com"), data.mail);
        assertEquals("Japan 100-0001 Tokyo Chiyoda-ku 1-2-3 Chiyoda", data.addr);
        assertEquals("long line", data.note);

        VCardData card = VCardData.putVCardData(new java.util.ArrayList<>(Arrays.asList(vcard.split("\r\n"))));
        assertEquals(1, VCardData.getVCardNum(new java.util.ArrayList<>(Arrays.asList(vcard.split("\r\n")))));
        assertEquals(9, card.itemList.size()); // PHOTO is not a contact field
    }
}
