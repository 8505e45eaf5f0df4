package jp.teldera.app_barcodereader.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import jp.teldera.app_barcodereader.AppLaunch;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.MainActivity;
import jp.teldera.app_barcodereader.model.history.HistoryManager;
import jp.teldera.app_barcodereader.model.icon.BaseIconV4;
import jp.teldera.app_barcodereader.model.user.User;
import jp.teldera.app_barcodereader.parser.IconitParser;
import jp.teldera.app_barcodereader.util.LocalStorageV4;
import stubserver.StubServer;

/** Job 1: a code held to the camera (or picked from the gallery) shows its result screen and lands in the history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class ScanTest {
    /** The camera stand-in's setting: the image file its frames come from. */
    static final String CAMERA = "standin.camera.image";

    @After
    public void down() {
        System.clearProperty(CAMERA);
    }

    private static File image(BitMatrix m) throws Exception {
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
            }
        }
        File f = File.createTempFile("code", ".png");
        ImageIO.write(img, "png", f);
        return f;
    }

    /** A picture of a QR code holding the text. */
    public static File qr(String text) throws Exception {
        return image(new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400, Map.of(EncodeHintType.CHARACTER_SET, "UTF-8")));
    }

    /** A picture of a JAN (EAN-13) bar code. */
    static File jan(String digits) throws Exception {
        return image(new EAN13Writer().encode(digits, BarcodeFormat.EAN_13, 600, 200));
    }

    /** Lets the program run for the given time (its clock and the background work's). */
    static void run(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Runs until the main screen shows a fragment of the class, which is returned. */
    static <T extends Fragment> T shows(MainActivity main, Class<T> cls) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end; ) {
            Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.container);
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
            run(20);
        }
        fail("no " + cls.getSimpleName() + " but " + main.getSupportFragmentManager().findFragmentById(R.id.container));
        return null;
    }

    /** A new user who allowed the camera: the main screen on its camera tab. */
    static MainActivity newUser() throws Exception {
        System.clearProperty(CAMERA);
        StubServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = (MainActivity) AppLaunch.agreeAsNewUser();
        shows(main, CameraFragment.class);
        return main;
    }

    /** Holds the picture to the camera until the result screen shows, and lets the server answer. */
    static IconDetailNewDecodeResultFragment scan(MainActivity main, File code) throws Exception {
        System.setProperty(CAMERA, code.getPath());
        IconDetailNewDecodeResultFragment result = shows(main, IconDetailNewDecodeResultFragment.class);
        System.clearProperty(CAMERA);
        run(500);
        return result;
    }

    static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void aQrInACameraFrameShowsItsResultAndIsKeptInTheHistory() throws Exception {
        MainActivity main = newUser();
        IconDetailNewDecodeResultFragment result = scan(main, qr("https://example.com/scan"));
        assertEquals("https://example.com/scan", text(result, R.id.data_cell_text));
        assertEquals(main.getString(R.string.action_url), text(result, R.id.action_btn));

        BaseIconV4 kept = HistoryManager.getInstance().getHistory().get(0);
        assertEquals("PlainUrl", kept.getType());
        assertEquals("QR", kept.getSource().getType());
        // leaving the result screen stores the history: a new start reads it back
        main.getOnBackPressedDispatcher().onBackPressed();
        shows(main, CameraFragment.class);
        HistoryManager stored = (HistoryManager) LocalStorageV4.readObject(LocalStorageV4.FileType.HISTORY);
        assertEquals(1, stored.getHistory().size());
        assertEquals("https://example.com/scan", stored.getHistory().get(0).getSource().getRawData());
    }

    @Test
    public void withTheServerUnreachableTheResultStillShowsAndIsKept() throws Exception {
        MainActivity main = newUser();
        StubServer.stop();
        try {
            IconDetailNewDecodeResultFragment result = scan(main, qr("offline text"));
            run(500);
            assertEquals("offline text", text(result, R.id.data_cell_text));
            assertEquals("offline text", HistoryManager.getInstance().getHistory().get(0).getSource().getRawData());
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void aPictureFromTheGalleryDecodesTheSameWay() throws Exception {
        MainActivity main = newUser();
        File blank = File.createTempFile("blank", ".png");
        ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "png", blank);
        for (File picture : new File[]{blank, jan("4901234567894")}) {
            while (shadowOf(main).getNextStartedActivityForResult() != null) {
                // the start-up tour's screens
            }
            RecyclerView menu = main.findViewById(R.id.menuRecyclerView);
            for (int i = 0; i < menu.getChildCount(); i++) {
                View item = menu.getChildAt(i);
                if (main.getString(R.string.camera_menu_album).equals(((TextView) item.findViewById(R.id.caption)).getText().toString())) {
                    item.findViewById(R.id.root).performClick();
                }
            }
            ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(MediaStore.ACTION_PICK_IMAGES, pick.intent.getAction());
            shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
            run(100);
        }
        // a picture without a code is refused on the camera screen, one with a code shows its result
        assertEquals(main.getString(R.string.camera_parse_error), ShadowToast.getTextOfLatestToast());
        IconDetailNewDecodeResultFragment result = shows(main, IconDetailNewDecodeResultFragment.class);
        run(500);
        assertEquals("4901234567894", text(result, R.id.jan_cell_caption));
        assertEquals("PlainProducts", HistoryManager.getInstance().getHistory().get(0).getType());
    }

    @Test
    public void continuousModeGathersUpToThreeDifferentCodes() throws Exception {
        MainActivity main = newUser();
        ToggleButton mode = main.findViewById(R.id.continuousButton);
        TextView count = main.findViewById(R.id.continuousCount);

        // one code and the mode turned off: that code's result
        mode.setChecked(true);
        System.setProperty(CAMERA, qr("first").getPath());
        run(500);
        assertEquals(main.getString(R.string.continuous_count1), count.getText().toString());
        mode.setChecked(false);
        assertEquals("first", text(shows(main, IconDetailNewDecodeResultFragment.class), R.id.data_cell_text));
        System.clearProperty(CAMERA);
        main.getOnBackPressedDispatcher().onBackPressed();
        shows(main, CameraFragment.class);
        run(300);

        // the same code twice counts once; the third different one opens the list
        mode = main.findViewById(R.id.continuousButton);
        count = main.findViewById(R.id.continuousCount);
        mode.setChecked(true);
        for (String code : new String[]{"one", "two", "one"}) {
            System.setProperty(CAMERA, qr(code).getPath());
            run(400);
        }
        assertEquals(main.getString(R.string.continuous_count2), count.getText().toString());
        System.setProperty(CAMERA, qr("three").getPath());
        ContinuousResultFragment list = shows(main, ContinuousResultFragment.class);
        System.clearProperty(CAMERA);
        run(200);
        RecyclerView rows = list.getView().findViewById(R.id.data_list);
        assertEquals(CameraFragment.CONTINUOUS_RESULT_MAX, rows.getAdapter().getItemCount());
        rows.getChildAt(0).findViewById(R.id.data_area).performClick();
        String shown = text(shows(main, IconDetailNewDecodeResultFragment.class), R.id.data_cell_text);
        assertTrue(shown, shown.equals("one") || shown.equals("two") || shown.equals("three"));
    }

    @Test
    public void theReaderRefusesExpiredOwnAndUnsupportedCodes() throws Exception {
        MainActivity main = newUser();
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
        String past = gmt.format(new Date(System.currentTimeMillis() - 3600_000));
        String future = gmt.format(new Date(System.currentTimeMillis() + 3600_000));
        String me = User.getInstance().getIconitId();
        String[][] refused = {
                {IconitParser.encodeProfile("other-user", "ja", "Hanako", "", past), main.getString(R.string.term_hint)},
                {IconitParser.encodeProfile(me, "ja", "Me", "", future), main.getString(R.string.exchange_hint)},
                {"iconit://x/something", main.getString(R.string.data_not_support)},
        };
        for (String[] code : refused) {
            System.setProperty(CAMERA, qr(code[0]).getPath());
            run(2500); // the reader shows one toast in 2 s
            assertEquals(code[0], code[1], ShadowToast.getTextOfLatestToast());
            assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CameraFragment);
        }
        // another user's valid profile is exchanged and shown as that user's page; profiles stay out of the history
        System.setProperty(CAMERA, qr(IconitParser.encodeProfile("other-user", "ja", "Hanako", "", future)).getPath());
        WebViewFragment page = shows(main, WebViewFragment.class);
        assertTrue(page.getArguments().getString("post").contains("\"other-user\""));
        assertTrue(HistoryManager.getInstance().getHistory().isEmpty());
    }
}
