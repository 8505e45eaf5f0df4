package jp.teldera.app_barcodereader.util;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The EAN-128 bill reader's rule: price and deadline from fixed offsets of a 44-digit code. */
@RunWith(RobolectricTestRunner.class)
public class EanUtilTest {

    @Test
    public void billCodeGivesPriceAndDeadline() {
        // deadline YYMMDD at 30-35, price at 38-42
        String code = "91512345678901234567890123456725123100012345";
        Map<String, String> v = EanUtil.splitEancode(code);
        assertEquals("01234", v.get(EanUtil.PRICE));
        assertEquals("2025", v.get(EanUtil.DEADLINE_YEAR));
        assertEquals("12", v.get(EanUtil.DEADLINE_MONTH));
        assertEquals("31", v.get(EanUtil.DEADLINE_DAY));
        assertEquals("2025/12/31", EanUtil.changeDateFormat("2025", "12", "31", true));
    }

    @Test
    public void otherCodeGivesZeros() {
        Map<String, String> v = EanUtil.splitEancode("4901234567894");
        assertEquals("0", v.get(EanUtil.PRICE));
        assertEquals("0", v.get(EanUtil.DEADLINE));
    }
}
