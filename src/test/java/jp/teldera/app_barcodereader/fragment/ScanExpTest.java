package jp.teldera.app_barcodereader.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.MainActivity;
import jp.teldera.app_barcodereader.model.user.User;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class ScanExpTest {
    static void idle(int n) throws Exception { for (int i = 0; i < n; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(25); } }

    static MainActivity main;
    static IconDetailNewDecodeResultFragment scan(String text) throws Exception {
        stubserver.StubServer.start(); android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef");
        User.getInstance().setIconitId("scan-test-user");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        System.setProperty("standin.camera.image", ScanTest.qr(text).getPath());
        main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        IconDetailNewDecodeResultFragment f = (IconDetailNewDecodeResultFragment) ScanTest.await(main, IconDetailNewDecodeResultFragment.class);
        System.clearProperty("standin.camera.image");
        idle(40);
        ScanTest.dump(f.getView(), "");
        return f;
    }

    static void started() {
        Intent i;
        while ((i = shadowOf(main).getNextStartedActivity()) != null) System.out.println("STARTED " + i + " " + (i.getExtras() != null ? i.getExtras().keySet() : ""));
        for (androidx.fragment.app.Fragment fr : main.getSupportFragmentManager().getFragments()) System.out.println("FRAG " + fr + " " + fr.getArguments());
    }

    @Test
    public void url() throws Exception {
        IconDetailNewDecodeResultFragment f = scan("https://example.com/scan");
        started();
        f.getView().findViewById(R.id.action_btn).performClick();
        idle(5);
        started();
    }

    @Test
    public void mecard() throws Exception {
        IconDetailNewDecodeResultFragment f = scan("MECARD:N:Yamada,Taro;TEL:0312345678;EMAIL:taro@example.com;;");
        f.getView().findViewById(R.id.action_btn).performClick();
        idle(5);
        started();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Thread.sleep(600);
        f.getView().findViewById(R.id.action_btn).performClick();
        idle(5);
        started();
    }

    @Test
    public void jan() throws Exception {
        stubserver.StubServer.start(); android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef");
        User.getInstance().setIconitId("scan-test-user");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        com.google.zxing.common.BitMatrix m = new com.google.zxing.oned.EAN13Writer().encode("4901234567894", com.google.zxing.BarcodeFormat.EAN_13, 600, 200);
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(m.getWidth(), m.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < m.getHeight(); y++) for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
        java.io.File file = java.io.File.createTempFile("scan", ".png");
        javax.imageio.ImageIO.write(img, "png", file);
        System.setProperty("standin.camera.image", file.getPath());
        main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        IconDetailNewDecodeResultFragment f = (IconDetailNewDecodeResultFragment) ScanTest.await(main, IconDetailNewDecodeResultFragment.class);
        System.clearProperty("standin.camera.image");
        idle(80);
        ScanTest.dump(f.getView(), "");
        started();
    }
}
