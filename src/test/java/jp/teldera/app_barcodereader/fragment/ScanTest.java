package jp.teldera.app_barcodereader.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.MainActivity;
import jp.teldera.app_barcodereader.model.history.HistoryManager;
import jp.teldera.app_barcodereader.model.user.User;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    public static File qr(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < m.getHeight(); y++) for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
        File f = File.createTempFile("scan", ".png");
        ImageIO.write(img, "png", f);
        return f;
    }

    static Fragment await(MainActivity main, Class<?> cls) throws Exception {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.container);
            if (cls.isInstance(f)) return f;
            Thread.sleep(25);
        }
        fail("no " + cls.getSimpleName() + ": " + main.getSupportFragmentManager().findFragmentById(R.id.container));
        return null;
    }

    static void dump(android.view.View v, String ind) {
        String t = v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "";
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        if (v.getVisibility() == android.view.View.VISIBLE) System.out.println(ind + v.getClass().getSimpleName() + " " + id + t);
        if (v instanceof android.view.ViewGroup && v.getVisibility() == android.view.View.VISIBLE) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + " ");
    }

    @Test
    public void qrInACameraFrameShowsItsResult() throws Exception {
        stubserver.StubServer.start();
        User.getInstance().setIconitId("scan-test-user");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        System.setProperty("standin.camera.image", qr("https://example.com/scan").getPath());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        IconDetailNewDecodeResultFragment f = (IconDetailNewDecodeResultFragment) await(main, IconDetailNewDecodeResultFragment.class);
        for (int i = 0; i < 40; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(25); }
        System.out.println("HISTORY " + HistoryManager.getInstance().getHistory().size());
        jp.teldera.app_barcodereader.model.icon.BaseIconV4 h = HistoryManager.getInstance().getHistory().get(0);
        System.out.println("ICON " + h.getType() + " " + h.getSource().getType() + " " + h.getSource().getRawData() + " id=" + h.getIconitId());
        dump(f.getView(), "");
    }

    @Test
    public void galleryPicture() throws Exception {
        stubserver.StubServer.start();
        User.getInstance().setIconitId("scan-test-user");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        System.clearProperty("standin.camera.image");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        ShadowLooper.idleMainLooper();
        androidx.recyclerview.widget.RecyclerView menu = main.findViewById(R.id.menuRecyclerView);
        menu.getChildAt(0).findViewById(R.id.root).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        System.out.println("STARTED " + started.intent);
        shadowOf(main).receiveResult(started.intent, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(qr("tel:0312345678"))));
        IconDetailNewDecodeResultFragment f = (IconDetailNewDecodeResultFragment) await(main, IconDetailNewDecodeResultFragment.class);
        for (int i = 0; i < 40; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(25); }
        dump(f.getView(), "");
    }

    @Test
    public void continuous() throws Exception {
        stubserver.StubServer.start();
        User.getInstance().setIconitId("scan-test-user");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        System.clearProperty("standin.camera.image");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        for (int i = 0; i < 10; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(25); }
        ((android.widget.ToggleButton) main.findViewById(R.id.continuousButton)).setChecked(true);
        android.widget.TextView count = main.findViewById(R.id.continuousCount);
        for (String t : new String[]{"one", "two", "one", "three"}) {
            System.setProperty("standin.camera.image", qr(t).getPath());
            for (int i = 0; i < 20; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(25); }
            System.out.println("COUNT " + count.getText());
        }
        ContinuousResultFragment f = (ContinuousResultFragment) await(main, ContinuousResultFragment.class);
        for (int i = 0; i < 10; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(25); }
        dump(f.getView(), "");
    }
}
