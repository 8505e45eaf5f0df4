package jp.teldera.app_barcodereader.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The hashed and encoded ids the point, mission and campaign servers receive. */
@RunWith(RobolectricTestRunner.class)
public class SHA1UtilTest {

    @Test
    public void idsHashAndEncodeTheSameWayEachTime() throws Exception {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", SHA1Util.SHA1("abc"));

        String id = SHA1Util.encryptNoLineFeed("ABCDEF0123");
        assertEquals(id, SHA1Util.encryptNoLineFeed("ABCDEF0123"));
        assertNotEquals(id, SHA1Util.encryptNoLineFeed("ABCDEF0124"));
        assertNotEquals("ABCDEF0123", id);
        // encrypt is the same text with Base64's line feeds; the NoLineFeed form has none
        assertEquals(id + "\n", SHA1Util.encrypt("ABCDEF0123"));
        String longId = SHA1Util.encrypt("0123456789012345678901234567890123456789012345678901234567890123456789");
        assertTrue(longId.indexOf('\n') < longId.length() - 1);
        assertFalse(SHA1Util.encryptNoLineFeed("0123456789012345678901234567890123456789012345678901234567890123456789").contains("\n"));
    }
}
