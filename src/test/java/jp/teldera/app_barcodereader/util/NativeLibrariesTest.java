package jp.teldera.app_barcodereader.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.teldera.app_barcodereader.model.result.DecodeResult;
import jp.teldera.app_barcodereader.parser.IconitParser;
import jp.teldera.app_barcodereader.parser.ParseItem;
import jp.teldera.app_barcodereader.parser.ParseResult;

/** The native libraries as the screens call them: decode, QR encode, parse, id/profile codes, OCR. */
@RunWith(RobolectricTestRunner.class)
public class NativeLibrariesTest {

    private static int[] pixels(BitMatrix m) {
        int[] px = new int[m.getWidth() * m.getHeight()];
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++) px[y * m.getWidth() + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
        return px;
    }

    private static Bitmap bitmap(BitMatrix m) {
        return Bitmap.createBitmap(pixels(m), m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
    }

    @Test
    public void qrCodeMadeByEncoderScansBackAndParses() throws Exception {
        String card = "MECARD:N:山田,太郎;TEL:0312345678;;";
        Bitmap qr = QREncodeUtil.createQr(RuntimeEnvironment.getApplication(), card);
        DecodeResult r = CameraUtil.decode(9999, qr);
        assertEquals(DecodeResult.QR, r.getDecodedSymbolType());
        assertEquals(card, new String(r.rawBytes, "Shift_JIS")); // a code the parser reads goes out in Shift_JIS
        ParseResult p = IconitParser.parse(r.rawBytes);
        assertEquals(ParseResult.DATA_TYPE_ADDRBOOK, p.getDataType());
        assertEquals("山田,太郎", new String(p.getItems()[0].getData(), "UTF-8"));
    }

    @Test
    public void barcodesDecodeWithTheSymbolTypesOfTheirMode() throws Exception {
        BitMatrix jan = new EAN13Writer().encode("4901234567894", BarcodeFormat.EAN_13, 300, 120);
        DecodeResult r = CameraUtil.decode(9999, bitmap(jan));
        assertEquals(DecodeResult.JAN, r.getDecodedSymbolType());
        assertEquals("4901234567894", new String(r.rawBytes));

        String bill = "91912345678901234567890123456725123100012345";
        r = CameraUtil.decode(1002, bitmap(new Code128Writer().encode(bill, BarcodeFormat.CODE_128, 600, 120)));
        assertEquals(DecodeResult.EAN, r.getDecodedSymbolType());
        assertEquals(bill, new String(r.rawBytes));

        assertEquals(0, CameraUtil.decode(1002, bitmap(jan)).getDecodedSymbolType()); // the bill mode reads no JAN
    }

    @Test
    public void blankCropIsNotFoundEvenInAResultThatHeldACode() throws Exception {
        // a preview frame (one luminance byte a pixel): blank left half, QR in the right half
        BitMatrix qr = new QRCodeWriter().encode("QR-1", BarcodeFormat.QR_CODE, 100, 100);
        byte[] frame = new byte[200 * 100];
        java.util.Arrays.fill(frame, (byte) 0xFF);
        for (int y = 0; y < 100; y++)
            for (int x = 0; x < 100; x++) if (qr.get(x, y)) frame[y * 200 + 100 + x] = 0;

        DecodeResult r = CameraUtil.decode(frame, 200, 100, 100, 0, 100, 100, new DecodeResult(), 1000);
        assertEquals(0, r.resultCode);
        assertEquals(DecodeResult.QR, r.decodedSymbolType);
        assertEquals("QR-1", new String(r.rawBytes));

        r = CameraUtil.decode(frame, 200, 100, 0, 0, 100, 100, r, 1000);
        assertNotEquals(0, r.resultCode);
        assertEquals(0, r.getDecodedSymbolType());
        assertEquals(0, r.rawBytes.length);
    }

    @Test
    public void parseSortsContentIntoDataTypes() throws Exception {
        assertParsed("https://example.com/a?b=1", ParseResult.DATA_TYPE_DATA, 4, "https://example.com/a?b=1");
        assertParsed("taro@example.co.jp", ParseResult.DATA_TYPE_MAIL, 7, "taro@example.co.jp");
        assertParsed("BEGIN:VCARD\r\nVERSION:3.0\r\nN:山田;太郎\r\nFN:山田 太郎\r\nTEL:0312345678\r\nEND:VCARD\r\n",
                ParseResult.DATA_TYPE_ADDRBOOK, 1, "山田 太郎");
        assertParsed("メモ http://example.com", ParseResult.DATA_TYPE_DATA, 6, "メモ http://example.com");
    }

    private static void assertParsed(String content, int dataType, int itemType, String data) throws Exception {
        ParseResult r = IconitParser.parse(content.getBytes("UTF-8"));
        ParseItem item = r.getItems()[0];
        assertEquals(content, dataType, r.getDataType());
        assertEquals(content, itemType, item.getDataType());
        assertEquals(content, data, new String(item.getData(), "UTF-8"));
    }

    @Test
    public void iconitIdAndProfileCodesReadBack() throws Exception {
        String id = "983217a9613c8ded";
        String encoded = IconitParser.encodeIconOnlyId(id);
        assertTrue(encoded, encoded.matches("[A-Za-z0-9_-]+"));
        assertEquals(id, IconitParser.decodeIconitId(encoded));

        // the camera checks a profile's owner and time
        ParseResult p = IconitParser.parse(IconitParser.encodeProfile(id, "ja", "", "", "2030-01-01 00:00:00").getBytes());
        assertEquals(ParseResult.DATA_TYPE_PROFILE, p.getDataType());
        ParseItem[] items = p.getItems();
        assertEquals(10, items[0].getDataType());
        assertEquals(id, new String(items[0].getData()));
        assertEquals(14, items[items.length - 1].getDataType());
        assertEquals("2030-01-01 00:00:00", new String(items[items.length - 1].getData()));
    }

    @Test
    public void ocrLineGivesItsUrlOrAddress() {
        assertEquals("http://www.example.co.jp/", OcrUtil.getOCRParsing("ホームページ：ｈｔｔｐ：／／ｗｗｗ．example．co．jp／"));
        assertEquals("taro@example.co.jp", OcrUtil.getOCRParsing("E-mail:taro@example.co.jp(代表)"));
        assertEquals("", OcrUtil.getOCRParsing("TEL:03-1234-5678"));
    }
}
