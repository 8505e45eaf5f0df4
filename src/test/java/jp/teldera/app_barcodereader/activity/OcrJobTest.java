package jp.teldera.app_barcodereader.activity;

import static jp.teldera.app_barcodereader.JobSteps.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import jp.teldera.app_barcodereader.JobSteps;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.dialogfragment.ProgressDialogFragment;
import jp.teldera.app_barcodereader.fragment.OcrCameraFragment;
import jp.teldera.app_barcodereader.fragment.OcrDecodeResultFragment;
import jp.teldera.app_barcodereader.fragment.OcrHelpFragment;

/** OCR: a line of printed text in the camera's still picture is read (ML Kit stand-in, OCR parser) and acted on. */
@RunWith(RobolectricTestRunner.class)
public class OcrJobTest {

    @Before
    public void camera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** A page with one line of text across its middle, where the camera screen's reading band is. */
    private static void cameraSees(String text) throws Exception {
        BufferedImage img = new BufferedImage(1200, 1600, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 1200, 1600);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 56));
        g.drawString(text, 60, 820);
        g.dispose();
        File f = File.createTempFile("ocr", ".png");
        f.deleteOnExit();
        ImageIO.write(img, "png", f);
        System.setProperty("standin.camera.image", f.getPath());
    }

    /** Opens the OCR camera, shoots, and waits for the result screen's answer. */
    private static OcrCameraActivity shoot() throws Exception {
        OcrCameraActivity a = Robolectric.buildActivity(OcrCameraActivity.class, new Intent()).setup().get();
        waitFor(() -> a.findViewById(R.id.zoomSeek).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.captureButton).performClick();
        waitFor(() -> shown(a) instanceof OcrDecodeResultFragment && a.getSupportFragmentManager().getFragments().size() == 1);
        return a;
    }

    private static Fragment shown(OcrCameraActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void printedUrlIsReadAndOpened() throws Exception {
        cameraSees("https://example.com/ocr");
        OcrCameraActivity a = shoot();
        Intent help = shadowOf(a).getNextStartedActivity();
        assertEquals(DialogLikeActivity.class.getName(), help.getComponent().getClassName());
        DialogLikeActivity helpScreen = Robolectric.buildActivity(DialogLikeActivity.class, help).setup().get();
        assertTrue(helpScreen.getSupportFragmentManager().findFragmentById(R.id.container) instanceof OcrHelpFragment);

        assertEquals("https://example.com/ocr", ((TextView) a.findViewById(R.id.resultText)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.registAddressBtn).getVisibility());
        a.findViewById(R.id.actionBtn).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.com/ocr", open.getDataString());

        shoot();   // the help is shown once only
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void urlNoAppCanOpenShowsANotice() throws Exception {
        cameraSees("https://example.com/ocr");
        OcrCameraActivity a = shoot();
        shadowOf(a).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);   // no browser on the device
        a.findViewById(R.id.actionBtn).performClick();
        assertEquals(a.getString(R.string.activity_not_found_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void leavingTheResultScreenWhileReadingGoesBackToTheCamera() throws Exception {
        cameraSees("https://example.com/ocr");
        OcrCameraActivity a = Robolectric.buildActivity(OcrCameraActivity.class, new Intent()).setup().get();
        waitFor(() -> a.findViewById(R.id.zoomSeek).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.captureButton).performClick();
        waitFor(() -> shown(a) instanceof OcrDecodeResultFragment);
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProgressDialogFragment) ((ProgressDialogFragment) f).getDialog().cancel();   // back: the wait dialog
        }
        a.getOnBackPressedDispatcher().onBackPressed();   // back: the result screen, still reading
        JobSteps.run(5000);
        assertTrue(shown(a) instanceof OcrCameraFragment);
    }

    @Test
    public void mailAddressIsMailedOrKeptAndBlankPageOffersNothing() throws Exception {
        cameraSees("Mail: taro@example.com");
        OcrCameraActivity a = shoot();
        shadowOf(a).getNextStartedActivity();
        assertEquals("taro@example.com", ((TextView) a.findViewById(R.id.resultText)).getText().toString());
        a.findViewById(R.id.actionBtn).performClick();
        assertEquals("mailto:taro@example.com", shadowOf(a).getNextStartedActivity().getDataString());
        a.findViewById(R.id.registAddressBtn).performClick();
        Intent contact = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, contact.getAction());
        assertEquals("taro@example.com", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));

        cameraSees("");
        a = shoot();
        TextView text = a.findViewById(R.id.resultText);
        assertEquals(a.getString(R.string.ocr_no_url_and_mail), text.getText().toString());
        assertFalse(text.isEnabled());
        for (int id : new int[]{R.id.actionBtn, R.id.copyBtn, R.id.shareBtn}) assertEquals(View.GONE, a.findViewById(id).getVisibility());
    }
}
