package jp.teldera.app_barcodereader.model.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.teldera.app_barcodereader.util.TimeUtil;

/** The QR maker's history: what it saves is kept across a restart, listed newest first, and deleted. */
@RunWith(RobolectricTestRunner.class)
public class QRHistoryManagerTest {

    @Test
    public void keepsListsAndDeletesWhatTheMakerSaves() throws Exception {
        QRHistoryManager history = QRHistoryManager.getInstance();
        // as QREditForFreeTextFragment and QREditForContactsFragment save them
        history.addData(new QRHistoryData(3, TimeUtil.getGMT(), "memo", "memo text"));
        VCardData card = VCardData.putVCardData(new ArrayList<>(Arrays.asList("BEGIN:VCARD", "VERSION:3.0", "FN:Taro Yamada", "TEL:0312345678", "END:VCARD")));
        history.addData(new QRHistoryData(1, TimeUtil.getGMT(), "Taro Yamada", card));
        history.getHitoryDatas().get(1).setLock(true);
        history.save();

        history.load(); // what a new start reads
        List<QRHistoryData> list = history.getHitoryDatas();
        assertEquals(2, list.size());
        assertEquals(1, list.get(0).getType());
        assertEquals("Taro Yamada", list.get(0).getVCardData().getName());
        assertEquals("memo text", list.get(1).getRawData());
        assertTrue(list.get(1).isLock());

        // the history screen deletes through the list it was given, then saves
        list.remove(0);
        history.save();
        history.load();
        assertEquals(1, history.getHitoryDatas().size());
        assertEquals("memo", history.getHitoryDatas().get(0).getCaption());
    }
}
