package jp.teldera.app_barcodereader.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import net.arnx.jsonic.JSON;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Map;

import jp.teldera.app_barcodereader.AppLaunch;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.activity.BootActivity;
import jp.teldera.app_barcodereader.activity.ConfirmActivity;
import jp.teldera.app_barcodereader.activity.ImageUploadActivity;
import jp.teldera.app_barcodereader.activity.MainActivity;
import jp.teldera.app_barcodereader.activity.WebViewActivity;
import jp.teldera.app_barcodereader.dialogfragment.CalendarDialogFragment;
import jp.teldera.app_barcodereader.dialogfragment.ColorPickerDialogFragment;
import jp.teldera.app_barcodereader.dialogfragment.ConfirmationDialogFragment;
import jp.teldera.app_barcodereader.dialogfragment.DatePickerDialogFragment;
import jp.teldera.app_barcodereader.dialogfragment.SimpleDialogFragment;
import jp.teldera.app_barcodereader.fragment.CameraFragment;
import jp.teldera.app_barcodereader.fragment.WebViewFragment;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.model.user.User;
import jp.teldera.app_barcodereader.notify.LocalNotifyManager;
import jp.teldera.app_barcodereader.parser.IconitParser;
import jp.teldera.app_barcodereader.zlibary.crop.CropImageActivity;
import stubserver.StubServer;

/** The WebUI page-to-app bridge: the iconitpf:// commands a page calls, run by WebCommand. */
@RunWith(RobolectricTestRunner.class)
public class WebCommandTest {

    private WebPage page;

    @Before
    public void iconBook() throws Exception {
        StubServer.start();
        page = WebPage.iconBook();
    }

    private Fragment shown() {
        return page.main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private <T extends Fragment> T dialog(Class<T> cls) {
        T found = null;
        for (Fragment f : page.main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) found = cls.cast(f);
        }
        return found;
    }

    private static void ok(DialogFragment d) {
        ((AlertDialog) d.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** An account made on another device: it signs up with the server as the app does. */
    private static String otherDevicesAccount() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StubServer.url() + "client/4/getid/").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("{}".getBytes());
        return (String) JSON.decode(c.getInputStream(), Map.class).get("iconitId");
    }

    /** A picture in the device's gallery. */
    private Uri picture(int w, int h) throws Exception {
        File file = new File(page.main.getCacheDir(), "chosen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void showAndLoginDoWhatThePageAsks() throws Exception {
        page.call("iconitpf://cmd/show?menu=account");
        AppLaunch.next(300);
        assertTrue(page.loaded().endsWith("/pf/1/account/"));
        assertFalse(page.main.findViewById(R.id.tab_icon_book).isSelected());

        page.call("iconitpf://cmd/show?menu=iconsheet&tab=shops");
        AppLaunch.next(300);
        assertTrue(page.loaded().endsWith("/pf/1/icon/sheet/"));
        assertTrue(new String(page.front().getLastPost()).contains("shops"));
        assertTrue(page.main.findViewById(R.id.tab_icon_book).isSelected());

        String token = SettingsV4.getInstance().getNotification().getToken();
        String account = otherDevicesAccount();
        page.call("iconitpf://cmd/setaccount?id=" + IconitParser.encodeIconOnlyId(account) + "&reason=Login&iconSheetRev=5&noticeRev=7");
        AppLaunch.next(1000);
        assertEquals(account, User.getInstance().getIconitId());
        assertEquals(token, SettingsV4.getInstance().getNotification().getToken());
        assertEquals("5", SettingsV4.getInstance().getIconSheetRevision());
        assertTrue(page.loaded().endsWith("/pf/1/account/"));

        page.call("iconitpf://cmd/show?menu=camera");
        AppLaunch.next(300);
        assertTrue(shown() instanceof CameraFragment);
        assertTrue(page.main.findViewById(R.id.tab_camera).isSelected());
    }

    @Test
    public void loginToTheSameAccountIsIgnoredAndADeletedAccountStartsOverClean() throws Exception {
        String own = User.getInstance().getIconitId();
        page.call("iconitpf://cmd/setaccount?id=" + IconitParser.encodeIconOnlyId(own) + "&reason=Login&iconSheetRev=5&noticeRev=7");
        assertTrue(page.loaded().endsWith("/pf/1/icon/sheet/"));
        assertNotEquals("5", SettingsV4.getInstance().getIconSheetRevision());

        page.call("iconitpf://cmd/setlocalnotification?n=" + URLEncoder.encode(
                "{\"callback\":\"cb\",\"iconitId\":\"SHOP77\",\"notifications\":[{\"datetime\":\"209901010000\",\"message\":\"m\"}]}", "UTF-8"));
        AlarmManager am = (AlarmManager) page.main.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());

        String fresh = otherDevicesAccount();
        page.call("iconitpf://cmd/setaccount?id=" + IconitParser.encodeIconOnlyId(fresh) + "&reason=Deleted&iconSheetRev=1&noticeRev=1");
        AppLaunch.next(500);
        assertEquals(fresh, User.getInstance().getIconitId());
        assertFalse(LocalNotifyManager.getInstance().hasNotifyEvents());
        assertEquals(0, shadowOf(am).getScheduledAlarms().size());

        ok(dialog(SimpleDialogFragment.class));
        Intent boot = AppLaunch.next(500);
        assertEquals(BootActivity.class.getName(), boot.getComponent().getClassName());
        assertTrue(boot.getBooleanExtra("deleteData", false));
        assertTrue(page.main.isFinishing());
    }

    @Test
    public void tokensRevisionsDatesAndTextGoBackToThePage() throws Exception {
        page.call("iconitpf://cmd/gettoken?type=notification&callback=onToken");
        assertEquals("javascript:onToken('" + SettingsV4.getInstance().getNotification().getToken() + "');", page.loaded());
        page.call("iconitpf://cmd/gettoken?type=webui&callback=onToken");
        AppLaunch.next(500);
        assertEquals("javascript:onToken('" + StubServer.start().state().user(User.getInstance().getIconitId()).webToken + "');", page.loaded());

        page.call("iconitpf://cmd/setrev?type=iconSheetRev&rev=42");
        assertEquals("42", SettingsV4.getInstance().getIconSheetRevision());

        // the picker opens on the page's date and gives back the one the user sets
        page.call("iconitpf://cmd/getdate?callback=onDate&date=20240315");
        AppLaunch.next(300);
        DatePickerDialog picker = (DatePickerDialog) dialog(DatePickerDialogFragment.class).getDialog();
        assertEquals(2, picker.getDatePicker().getMonth());
        assertEquals(15, picker.getDatePicker().getDayOfMonth());
        picker.getDatePicker().updateDate(2024, 3, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLaunch.next(200);
        assertEquals("javascript:onDate('20240401');", page.loaded());

        page.call("iconitpf://cmd/getdate?callback=onDay&type=calendar&date=20240315&minyear=2000");
        AppLaunch.next(300);
        ok(dialog(CalendarDialogFragment.class));
        AppLaunch.next(200);
        assertEquals("javascript:onDay('20240315');", page.loaded());

        page.call("iconitpf://cmd/gettext?callback=onText&title=Name&submit=OK&type=input&required=true");
        Intent input = AppLaunch.next(500);
        Activity form = AppLaunch.start(input);
        AppLaunch.next(200);
        ((EditText) form.findViewById(R.id.edit_input)).setText("Hanako");
        ((BaseFragmentActivity) form).getActionBarFunctionButton().performClick();
        page.returnFrom(input, form);
        AppLaunch.next(300);
        assertEquals("javascript:onText('Hanako');", page.loaded());
    }

    @Test
    public void shortcutIsPinnedAfterTheUserConfirmsAndStartsTheAppOnItsIcon() throws Exception {
        page.call("iconitpf://cmd/createshortcut?id=" + IconitParser.encodeIconOnlyId("SHOP77") + "&icontype=Icon&type=Icon&caption=Corner%20shop");
        AppLaunch.next(300);
        ok(dialog(ConfirmationDialogFragment.class));
        Intent confirm = AppLaunch.next(3000);
        assertEquals(ConfirmActivity.class.getName(), confirm.getComponent().getClassName());

        // the user taps the shortcut on the home screen: the app starts on that icon's page
        Intent shortcut = page.main.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getIntent();
        assertEquals(BootActivity.class.getName(), shortcut.getComponent().getClassName());
        Fragment icon = AppLaunch.last(AppLaunch.follow(shortcut), MainActivity.class).getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(icon instanceof WebViewFragment);
        assertTrue(icon.getArguments().getString("post").contains("SHOP77"));
    }

    @Test
    public void uploadImageSendsTheChosenPicture() throws Exception {
        page.call("iconitpf://cmd/uploadimage?mode=gallery&callback=onUploaded");
        Intent pick = shadowOf(page.main).getNextStartedActivityForResult().intent;
        page.returnFrom(pick, Activity.RESULT_OK, new Intent().setData(picture(8, 8)));
        for (int i = 0; i < 60 && !page.loaded().startsWith("javascript:onUploaded"); i++) {
            AppLaunch.next(50);
        }
        String fileId = page.loaded().replaceAll("javascript:onUploaded\\('(.*)'\\);", "$1");
        byte[] stored = new URL(StubServer.url() + "file/media/" + fileId).openStream().readAllBytes();
        byte[] chosen = java.nio.file.Files.readAllBytes(new File(page.main.getCacheDir(), "chosen.png").toPath());
        assertTrue(java.util.Arrays.equals(chosen, stored));
    }

    @Test
    public void editImageGoesThroughColourCropAndUploadScreens() throws Exception {
        page.call("iconitpf://cmd/editimage?mode=gallery&ratio=1:1&maxwidth=100&maxheight=100&callback=onEdited");
        Intent pick = shadowOf(page.main).getNextStartedActivityForResult().intent;
        page.returnFrom(pick, Activity.RESULT_OK, new Intent().setData(picture(40, 20)));
        AppLaunch.next(300);
        dialog(ColorPickerDialogFragment.class).getDialog().findViewById(R.id.ok).performClick();

        Intent crop = AppLaunch.next(500);
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        Activity cropper = AppLaunch.start(crop);
        cropper.findViewById(R.id.ok).performClick();
        page.returnFrom(crop, cropper);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        Intent upload = AppLaunch.next(1000);
        assertEquals(ImageUploadActivity.class.getName(), upload.getComponent().getClassName());
        Activity uploader = AppLaunch.start(upload);
        AppLaunch.next(300);
        uploader.findViewById(R.id.btn_upload).performClick();
        for (int i = 0; i < 60 && !uploader.isFinishing(); i++) {
            AppLaunch.next(50);
        }
        page.returnFrom(upload, uploader);
        AppLaunch.next(300);
        assertEquals("javascript:onEdited('" + shadowOf(uploader).getResultIntent().getStringExtra("fileId") + "');", page.loaded());
    }

    @Test
    public void actionsPagesAdsAndIconLinksFollowThePage() throws Exception {
        page.call("iconitpf://action?type=url&url=" + URLEncoder.encode("http://example.com/menu", "UTF-8"));
        Intent web = AppLaunch.next(500);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());

        ViewGroup adArea = page.front().getBaseLayout().findViewById(R.id.ad_area);
        page.call("iconitpf://cmd/showad?unitid=shop-banner");
        assertEquals(View.VISIBLE, adArea.getVisibility());
        View shopAd = adArea.getChildAt(0);
        page.call("iconitpf://cmd/hidead"); // on the icon book the book's own ad comes back
        assertEquals(View.VISIBLE, adArea.getVisibility());
        assertNotSame(shopAd, adArea.getChildAt(0));

        page.call("iconitpf://webui/open?page=icon/detail/&iconitId=" + IconitParser.encodeIconOnlyId("SHOP77"));
        assertEquals(2, page.fragment().getManager().getList().size());
        assertTrue(page.loaded().endsWith("/pf/1/icon/detail/"));
        page.call("iconitpf://webui/close");
        assertEquals(1, page.fragment().getManager().getList().size());

        // an icon code in a page opens that icon's detail page
        page.call("iconit://i/" + IconitParser.encodeIconOnlyId("SHOP77"));
        AppLaunch.next(500);
        assertTrue(shown() instanceof WebViewFragment);
        assertTrue(shown().getArguments().getString("url").endsWith("/pf/1/icon/detail/"));
        assertTrue(shown().getArguments().getString("post").contains("SHOP77"));
    }

    @Test
    public void upgradeTakesTheAccountOverAndRestartsTheApp() throws Exception {
        String account = otherDevicesAccount();
        page.call("iconitpf://cmd/setaccount?id=" + IconitParser.encodeIconOnlyId(account) + "&reason=Upgrade&iconSheetRev=3&noticeRev=4");
        Intent boot = AppLaunch.next(3000);
        assertEquals(BootActivity.class.getName(), boot.getComponent().getClassName());
        assertTrue(page.main.isFinishing());
        assertEquals(account, User.getInstance().getIconitId());
        assertEquals("3", SettingsV4.getInstance().getIconSheetRevision());
    }
}
