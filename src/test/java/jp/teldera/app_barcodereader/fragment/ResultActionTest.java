package jp.teldera.app_barcodereader.fragment;

import static jp.teldera.app_barcodereader.fragment.ScanTest.jan;
import static jp.teldera.app_barcodereader.fragment.ScanTest.newUser;
import static jp.teldera.app_barcodereader.fragment.ScanTest.qr;
import static jp.teldera.app_barcodereader.fragment.ScanTest.run;
import static jp.teldera.app_barcodereader.fragment.ScanTest.scan;
import static jp.teldera.app_barcodereader.fragment.ScanTest.shows;
import static jp.teldera.app_barcodereader.fragment.ScanTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jp.teldera.app_barcodereader.AppLaunch;
import jp.teldera.app_barcodereader.JobSteps;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.AfterCommentActivity;
import jp.teldera.app_barcodereader.activity.MainActivity;
import jp.teldera.app_barcodereader.activity.WebViewActivity;
import jp.teldera.app_barcodereader.activity.WriteCommentActivity;
import jp.teldera.app_barcodereader.model.icon.BaseAction;
import jp.teldera.app_barcodereader.model.qr.QRHistoryManager;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;

/** Job 2: the result screen hands a scanned code on (page, contact, call, mail, copy, share, QR, product review). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class ResultActionTest {

    @After
    public void down() {
        System.clearProperty(ScanTest.CAMERA);
    }

    /** Taps a view of the result screen (which takes one tap in 500 ms). */
    private static void tap(Activity a, int id) throws InterruptedException {
        run(550);
        a.findViewById(id).performClick();
        run(100);
    }

    /** The activity the screen started last (after the start-up tour's). */
    private static Intent started(MainActivity main) {
        Intent last = null;
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            last = i;
        }
        return last;
    }

    @Test
    public void aUrlResultOpensThePageAfterAskingOnceThenInTheChosenBrowser() throws Exception {
        MainActivity main = newUser();
        scan(main, qr("https://example.com/scan"));
        started(main);
        tap(main, R.id.action_btn);
        assertNull(started(main));
        Dialog jump = ShadowDialog.getLatestDialog();
        ((CheckBox) jump.findViewById(R.id.checkbox)).setChecked(true); // don't ask again
        jump.findViewById(R.id.ok).performClick();
        run(100);
        Intent page = started(main);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://example.com/scan", ((BaseAction) page.getSerializableExtra("action")).getParams().getData());

        // with the outside browser chosen in the settings, the page opens there, without asking again
        SettingsV4.getInstance().setBrowserSettings(1);
        tap(main, R.id.action_btn);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent browser = started(main);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/scan", browser.getDataString());
    }

    @Test
    public void aLinkToAnAppOnThePageOpensThatLinkNotThePage() throws Exception {
        MainActivity main = newUser();
        scan(main, qr("https://example.com/scan"));
        started(main);
        tap(main, R.id.action_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        run(100);
        WebViewActivity browser = (WebViewActivity) AppLaunch.start(started(main));
        WebView page = browser.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.webView);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, JobSteps.link("market://details?id=com.example.app")));
        assertEquals("market://details?id=com.example.app", shadowOf(browser).getNextStartedActivity().getDataString());
    }

    @Test
    @Config(qualifiers = "en")
    public void aContactResultIsAddedToContactsCalledAndMailed() throws Exception {
        MainActivity main = newUser();
        scan(main, qr("MECARD:N:Yamada,Taro;TEL:0312345678;EMAIL:taro@example.com;;"));
        started(main);

        tap(main, R.id.addrbook_btn); // without the contacts permission it is asked for first
        assertNull(started(main));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        tap(main, R.id.addrbook_btn);
        Intent contact = started(main);
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, contact.getAction());
        assertEquals("Yamada,Taro", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("0312345678", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("taro@example.com", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));

        tap(main, R.id.tel_btn);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent call = started(main);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0312345678", call.getDataString());

        tap(main, R.id.mail_btn);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent mail = started(main);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString(), mail.getDataString().startsWith("mailto:taro@example.com"));
    }

    @Test
    public void aMailtoResultMailsTheWholeAddressSubjectAndBody() throws Exception {
        MainActivity main = newUser();
        scan(main, qr("MAILTO:upper@example.net\nSUBJECT:Hi there\nBODY:Body text"));
        started(main);
        tap(main, R.id.action_btn);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent mail = started(main);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:upper@example.net?subject=Hi there&body=Body text", mail.getDataString());
    }

    @Test
    public void aTextResultIsCopiedSharedAndShownAsTheSameQr() throws Exception {
        MainActivity main = newUser();
        String text = "こんにちは、QR 123";
        IconDetailNewDecodeResultFragment result = scan(main, qr(text));
        assertEquals(text, text(result, R.id.data_cell_text));
        started(main);

        tap(main, R.id.copy_btn);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        tap(main, R.id.share_btn);
        Intent share = started(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(text, share.getStringExtra(Intent.EXTRA_TEXT));

        tap(main, R.id.display_qr_btn);
        QRDisplayFragment shown = shows(main, QRDisplayFragment.class);
        assertEquals(text, JobSteps.qrText(shown.getView().findViewById(R.id.qr)));
        assertEquals(text, QRHistoryManager.getInstance().getHitoryDatas().get(0).getRawData());
    }

    @Test
    public void aTextResultIsAddedAsAnIconWithTheAddOperation() throws Exception {
        MainActivity main = newUser();
        scan(main, qr("Memo 42"));
        started(main);

        tap(main, R.id.add_icon);
        WebViewFragment page = shows(main, WebViewFragment.class);
        assertTrue(page.getArguments().getString("post"), page.getArguments().getString("post").contains("\"op\":\"Add\""));
    }

    @Test
    public void aProductReviewIsPostedAndRatesTheProduct() throws Exception {
        MainActivity main = newUser();
        IconDetailNewDecodeResultFragment result = scan(main, jan("4901234567894"));
        assertEquals("Green tea 500ml", text(result, R.id.item_cell_caption));
        assertEquals("-", text(result, R.id.show_rating_scores));
        started(main);

        tap(main, R.id.comment_to_get_point_btn);
        Intent write = started(main);
        assertEquals(WriteCommentActivity.class.getName(), write.getComponent().getClassName());
        Activity comment = AppLaunch.start(write);
        ((RatingBar) comment.findViewById(R.id.writeRate)).setRating(4);
        ((TextView) comment.findViewById(R.id.editComment)).setText("Fresh taste");
        comment.findViewById(R.id.postCommentBtn).performClick();
        run(1000);
        assertTrue(comment.isFinishing());
        Intent after = shadowOf(comment).getNextStartedActivity();
        assertEquals(AfterCommentActivity.class.getName(), after.getComponent().getClassName());
        assertEquals("4901234567894", after.getStringExtra("rawJanCode"));

        // the product's rating now counts the review
        main.getOnBackPressedDispatcher().onBackPressed();
        shows(main, CameraFragment.class);
        result = scan(main, jan("4901234567894"));
        assertEquals(4.0f, ((RatingBar) result.getView().findViewById(R.id.show_rating_bar)).getRating(), 0.01f);
    }
}
