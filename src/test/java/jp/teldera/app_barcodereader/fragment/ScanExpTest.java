package jp.teldera.app_barcodereader.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import jp.teldera.app_barcodereader.AppLaunch;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.MainActivity;
import jp.teldera.app_barcodereader.model.user.User;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class ScanExpTest {
    static void idle(int n) throws Exception { for (int i = 0; i < n; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(25); } }

    static MainActivity main;
    static IconDetailNewDecodeResultFragment scan(String text) throws Exception {
        stubserver.StubServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        long t = System.currentTimeMillis();
        main = (MainActivity) AppLaunch.agreeAsNewUser();
        System.out.println("AGREE ms " + (System.currentTimeMillis() - t));
        idle(10);
        started();
        System.setProperty("standin.camera.image", ScanTest.qr(text).getPath());
        IconDetailNewDecodeResultFragment f = (IconDetailNewDecodeResultFragment) ScanTest.await(main, IconDetailNewDecodeResultFragment.class);
        System.clearProperty("standin.camera.image");
        idle(40);
        System.out.println("SCAN ms " + (System.currentTimeMillis() - t));
        ScanTest.dump(f.getView(), "");
        return f;
    }

    static void started() {
        Intent i;
        while ((i = shadowOf(main).getNextStartedActivity()) != null) System.out.println("STARTED " + i + " " + (i.getExtras() != null ? i.getExtras() : ""));
        for (androidx.fragment.app.Fragment fr : main.getSupportFragmentManager().getFragments()) System.out.println("FRAG " + fr + " " + fr.getArguments());
    }

    @Test
    public void url() throws Exception {
        IconDetailNewDecodeResultFragment f = scan("https://example.com/scan");
        f.getView().findViewById(R.id.action_btn).performClick();
        idle(5);
        started();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.ok).performClick();
        idle(5);
        started();
        Thread.sleep(600);
        f.getView().findViewById(R.id.display_qr_btn).performClick();
        idle(5);
        started();
        ScanTest.dump(main.getSupportFragmentManager().findFragmentById(R.id.container).getView(), "");
    }

    @Test
    public void mail() throws Exception {
        IconDetailNewDecodeResultFragment f = scan("MATMSG:TO:taro@example.com;SUB:Hello;BODY:See you;;");
        f.getView().findViewById(R.id.action_btn).performClick();
        idle(5);
        started();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle(5);
        started();
        Thread.sleep(600);
        f.getView().findViewById(R.id.copy_btn).performClick();
        f.getView().findViewById(R.id.share_btn).performClick();
        idle(5);
        started();
    }

    @Test
    public void refused() throws Exception {
        stubserver.StubServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main = (MainActivity) AppLaunch.agreeAsNewUser();
        String me = User.getInstance().getIconitId();
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", java.util.Locale.ENGLISH);
        String past = f.format(new java.util.Date(System.currentTimeMillis() - 3600000));
        String future = f.format(new java.util.Date(System.currentTimeMillis() + 3600000));
        String[] codes = {
            jp.teldera.app_barcodereader.parser.IconitParser.encodeProfile("other-user", "ja", "Hanako", "", past),
            jp.teldera.app_barcodereader.parser.IconitParser.encodeProfile(me, "ja", "Me", "", future),
            "iconit://x/something",
            jp.teldera.app_barcodereader.parser.IconitParser.encodeProfile("other-user", "ja", "Hanako", "", future),
        };
        for (String c : codes) {
            System.out.println("CODE " + c);
            System.setProperty("standin.camera.image", ScanTest.qr(c).getPath());
            idle(40);
            System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
            System.out.println("SHOWN " + main.getSupportFragmentManager().findFragmentById(R.id.container));
        }
        System.clearProperty("standin.camera.image");
        idle(60);
        ScanTest.dump(main.getSupportFragmentManager().findFragmentById(R.id.container).getView(), "");
        System.out.println("HISTORY " + jp.teldera.app_barcodereader.model.history.HistoryManager.getInstance().getHistory().size());
        started();
    }

    @Test
    public void review() throws Exception {
        stubserver.StubServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main = (MainActivity) AppLaunch.agreeAsNewUser();
        com.google.zxing.common.BitMatrix m = new com.google.zxing.oned.EAN13Writer().encode("4901234567894", com.google.zxing.BarcodeFormat.EAN_13, 600, 200);
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(m.getWidth(), m.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < m.getHeight(); y++) for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
        java.io.File file = java.io.File.createTempFile("scan", ".png");
        javax.imageio.ImageIO.write(img, "png", file);
        System.setProperty("standin.camera.image", file.getPath());
        IconDetailNewDecodeResultFragment f = (IconDetailNewDecodeResultFragment) ScanTest.await(main, IconDetailNewDecodeResultFragment.class);
        System.clearProperty("standin.camera.image");
        idle(40);
        started();
        f.getView().findViewById(R.id.comment_to_get_point_btn).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        System.out.println("STARTED " + i + " " + i.getExtras());
        android.app.Activity w = AppLaunch.start(i);
        ((android.widget.RatingBar) w.findViewById(R.id.writeRate)).setRating(4);
        ((android.widget.TextView) w.findViewById(R.id.editComment)).setText("Tasty");
        w.findViewById(R.id.postCommentBtn).performClick();
        idle(40);
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " finishing=" + w.isFinishing());
        Intent a = shadowOf(w).getNextStartedActivity();
        System.out.println("AFTER " + a + " " + (a == null ? null : a.getExtras()));
    }

    @Test
    @Config(qualifiers = "en")
    public void telEn() throws Exception {
        IconDetailNewDecodeResultFragment f = scan("MECARD:N:Yamada,Taro;TEL:0312345678;;");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        f.getView().findViewById(R.id.tel_btn).performClick();
        idle(5);
        started();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle(5);
        started();
    }

    @Test
    public void browserSetting() throws Exception {
        IconDetailNewDecodeResultFragment f = scan("https://example.com/scan");
        jp.teldera.app_barcodereader.model.settings.SettingsV4.getInstance().setBrowserSettings(1);
        jp.teldera.app_barcodereader.model.settings.SettingsV4.getInstance().setJumpNotShowFlag(true);
        f.getView().findViewById(R.id.action_btn).performClick();
        idle(5);
        started();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle(5);
        started();
    }

    @Test
    public void galleryNoCode() throws Exception {
        stubserver.StubServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main = (MainActivity) AppLaunch.agreeAsNewUser();
        idle(5);
        androidx.recyclerview.widget.RecyclerView menu = main.findViewById(R.id.menuRecyclerView);
        for (int k = 0; k < menu.getChildCount(); k++) System.out.println("MENU " + ((android.widget.TextView) menu.getChildAt(k).findViewById(R.id.caption)).getText());
        menu.getChildAt(0).findViewById(R.id.root).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        System.out.println("STARTED " + started);
        java.io.File blank = java.io.File.createTempFile("blank", ".png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(300, 300, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", blank);
        if (started != null) shadowOf(main).receiveResult(started.intent, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(blank)));
        idle(10);
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
