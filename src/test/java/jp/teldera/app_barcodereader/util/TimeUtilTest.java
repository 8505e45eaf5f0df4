package jp.teldera.app_barcodereader.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The times the history rows, the code expiry check and the calendar/reminder commands compare. */
@RunWith(RobolectricTestRunner.class)
public class TimeUtilTest {

    @Test
    public void timesFromCodesServerAndAppReadAlike() throws Exception {
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            assertTrue(TimeUtil.getGMT().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\+0000"));
            // a "+hh:mm" offset (code or server) and the app's own GMT stamp name the same instant
            assertEquals("2013/12/15 22:35", TimeUtil.getDateFromGMT("2013-12-15T22:35:51+09:00"));
            assertEquals("2013/12/15 22:35", TimeUtil.getDateFromGMT("2013-12-15T13:35:51+0000"));
            assertEquals("2013-12-15T13:35:51+0000", TimeUtil.orderTimezone("2013-12-15T13:35:51Z"));
            // what is no time (a bookmark's url on its row) is shown as it is
            assertEquals("http://a.example/", TimeUtil.getDateFromGMT("http://a.example/"));

            assertTrue(TimeUtil.isExpired("2013-12-15T22:35:51+09:00"));
            assertFalse(TimeUtil.isExpired("2999-01-01T00:00:00+00:00"));

            Calendar c = TimeUtil.getCalendarBy_yyyymmddhhMM("202501021530");
            assertEquals(2025, c.get(Calendar.YEAR));
            assertEquals(Calendar.JANUARY, c.get(Calendar.MONTH));
            assertEquals(2, c.get(Calendar.DAY_OF_MONTH));
            assertEquals(15, c.get(Calendar.HOUR_OF_DAY));
            assertEquals(30, c.get(Calendar.MINUTE));
            assertEquals(31, TimeUtil.getCalendarBy_yyyymmdd("19991231").get(Calendar.DAY_OF_MONTH));
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
