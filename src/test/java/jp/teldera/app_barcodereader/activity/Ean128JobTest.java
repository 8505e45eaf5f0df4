package jp.teldera.app_barcodereader.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import jp.teldera.app_barcodereader.AppLaunch;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.model.history.EanHistoryManager;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class Ean128JobTest {

    static File bill(String code) throws Exception {
        BitMatrix m = new Code128Writer().encode(code, BarcodeFormat.CODE_128, 900, 200);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < m.getHeight(); y++) for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
        File f = File.createTempFile("bill", ".png");
        f.deleteOnExit();
        ImageIO.write(img, "png", f);
        return f;
    }

    @Test
    public void probe() throws Exception {
        StubServer.start();
        AppLaunch.agreeAsNewUser();
        AppLaunch.next(500);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String code = "91512345678901234567890123456799123100012345";
        System.setProperty("standin.camera.image", bill(code).getPath());
        Activity menu = AppLaunch.start(new Intent(RuntimeEnvironment.getApplication(), Ean128MenuActivity.class));
        ShadowLooper.idleMainLooper();
        RecyclerView list = menu.findViewById(R.id.menu_list);
        System.out.println("MENU " + list.getChildCount() + " frags " + ((Ean128MenuActivity) menu).getSupportFragmentManager().getFragments());
        list.getChildAt(0).findViewById(R.id.root).performClick();
        Intent cam = shadowOf(menu).getNextStartedActivity();
        System.out.println("CAM " + cam);
        Activity camera = AppLaunch.start(cam);
        Intent res = AppLaunch.next(5000);
        System.out.println("RES " + res + " finishing " + camera.isFinishing());
        Activity result = AppLaunch.start(res);
        ScanTestDump.dump(result.findViewById(android.R.id.content), "");
        result.findViewById(R.id.reminder_regist_button).performClick();
        ShadowLooper.idleMainLooper();
        org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(result).getNextStartedActivityForResult();
        System.out.println("NEXT " + (r == null ? null : r.intent + " " + r.requestCode));
        System.out.println("HIST " + EanHistoryManager.getInstance().getHistory().size());
    }
}
