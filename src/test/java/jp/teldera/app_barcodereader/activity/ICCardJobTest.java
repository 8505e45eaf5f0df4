package jp.teldera.app_barcodereader.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.INfcTag;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.NfcF;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import jp.teldera.app_barcodereader.AppLaunch;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.fragment.ICCardFragment;
import stubserver.StubServer;

/** IC card: a FeliCa card held to the phone is read (its use history blocks) and its balance and history shown. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class ICCardJobTest {

    private static final byte[] IDM = {1, 2, 3, 4, 5, 6, 7, 8};
    private Context app;

    @Before
    public void nfc() {
        app = RuntimeEnvironment.getApplication();
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
    }

    /** History record n of a card: a gate exit on 2024-05-10, balance 1000 + 10n yen, sequence number 100 + n. */
    private static byte[] record(int n) {
        byte[] r = new byte[16];
        r[0] = 0x16;
        r[1] = 0x01;
        int date = (24 << 9) | (5 << 5) | 10;
        r[4] = (byte) (date >> 8);
        r[5] = (byte) date;
        int balance = 1000 + 10 * n;
        r[10] = (byte) balance;
        r[11] = (byte) (balance >> 8);
        r[13] = (byte) ((100 + n) >> 8);
        r[14] = (byte) (100 + n);
        return r;
    }

    /**
     * A FeliCa card holding the given number of history records (newest first), answering "read without
     * encryption" commands as a card does; status 0 is success. The commands it got are kept in sent.
     */
    private static Tag card(int records, int status, List<byte[]> sent) {
        INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[]{INfcTag.class}, (p, m, args) -> {
            switch (m.getName()) {
                case "transceive": {
                    byte[] cmd = (byte[]) args[1];
                    sent.add(cmd);
                    int blocks = cmd[13];
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    out.write(0);
                    out.write(0x07);
                    out.write(IDM, 0, 8);
                    out.write(status);
                    out.write(0);
                    int count = 0;
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    for (int i = 0; i < blocks; i++) {
                        int block = cmd[15 + 2 * i];
                        if (block < records) {
                            data.write(record(records - 1 - block), 0, 16);
                            count++;
                        }
                    }
                    out.write(count);
                    out.write(data.toByteArray(), 0, data.size());
                    byte[] response = out.toByteArray();
                    response[0] = (byte) response.length;
                    return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, response);
                }
                case "isPresent": case "isTagUpToDate": return true;
                case "getMaxTransceiveLength": return 255;
                default: return m.getReturnType() == int.class ? 0 : null;
            }
        });
        Bundle extras = new Bundle();
        extras.putByteArray(NfcF.EXTRA_SC, new byte[]{0x00, 0x03});
        extras.putByteArray(NfcF.EXTRA_PMM, new byte[8]);
        Tag tag = new Tag(IDM, new int[]{4 /* NfcF */}, new Bundle[]{extras}, 1, 0L, service);
        tag.setConnectedTechnology(4);   // what connect() does on a device; Robolectric's shadow of connect() only keeps a flag
        return tag;
    }

    /** The card is held to the phone while the reader screen is in front: the system sends it through the screen's dispatch. */
    private static Activity hold(Activity reader, Tag tag) throws Exception {
        PendingIntent dispatch = shadowOf(NfcAdapter.getDefaultAdapter(reader)).getIntent();
        dispatch.send(reader, 0, new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        return AppLaunch.start(AppLaunch.next(500));
    }

    @Test
    public void cardHeldToTheReaderShowsItsBalanceAndHistory() throws Exception {
        Activity reader = AppLaunch.start(new Intent(app, ICCardActivity.class));
        List<byte[]> sent = new ArrayList<>();
        assertSame(reader, hold(reader, card(13, 0, sent)));
        ShadowLooper.idleMainLooper();

        assertEquals(2, sent.size());   // 10 blocks, then the rest
        assertEquals(10, sent.get(1)[15]);
        Fragment shown = ((FragmentActivity) reader).getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof ICCardFragment);
        assertEquals("1,120", ((TextView) reader.findViewById(R.id.remain_val)).getText().toString());
        assertEquals(13, ((RecyclerView) reader.findViewById(R.id.listView)).getAdapter().getItemCount());
    }

    @Test
    public void cardTappedBeforeAgreeingShowsTheTermsFirst() throws Exception {
        StubServer.start();
        AppLaunch.launcherIntent();   // the device a new user has
        List<byte[]> sent = new ArrayList<>();
        List<Activity> reached = AppLaunch.follow(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).setClass(app, BootActivity.class)
                .putExtra(NfcAdapter.EXTRA_TAG, card(3, 0, sent)));
        assertNotNull(AppLaunch.last(reached, TOSActivity.class));
        assertNull(AppLaunch.last(reached, MainActivity.class));
        assertTrue(sent.isEmpty());
    }

    @Test
    public void cardTappedFromOutsideUnreadableCardAndNfcOffEachGetTheirAnswer() throws Exception {
        StubServer.start();
        AppLaunch.agreeAsNewUser();
        AppLaunch.follow(AppLaunch.next(500));
        // a card tapped while the app is closed: Boot reads it and the reader opens on its result
        List<Activity> reached = AppLaunch.follow(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).setClass(app, BootActivity.class)
                .putExtra(NfcAdapter.EXTRA_TAG, card(3, 0, new ArrayList<>())));
        ICCardActivity launched = AppLaunch.last(reached, ICCardActivity.class);
        ShadowLooper.idleMainLooper();
        assertEquals("1,020", ((TextView) launched.findViewById(R.id.remain_val)).getText().toString());
        assertEquals(3, ((RecyclerView) launched.findViewById(R.id.listView)).getAdapter().getItemCount());

        // the card answers with an error status: nothing is shown but the error
        Activity reader = hold(launched, card(3, 0xA4, new ArrayList<>()));
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.iccard_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // NFC switched off: the reader offers the NFC settings and closes
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(false);
        reader = Robolectric.buildActivity(ICCardActivity.class, new Intent()).setup().get();
        AlertDialog off = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.iccard_off), shadowOf(off).getMessage().toString());
        off.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(reader).getNextStartedActivity().getAction());
        assertTrue(reader.isFinishing());
    }
}
