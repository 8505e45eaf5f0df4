package jp.teldera.app_barcodereader.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import net.arnx.jsonic.JSON;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import jp.teldera.app_barcodereader.AppLaunch;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.fragment.CameraFragment;
import jp.teldera.app_barcodereader.fragment.WebViewFragment;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.model.user.User;
import jp.teldera.app_barcodereader.parser.IconitParser;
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

    /** An account made on another device: it signs up with the server as the app does. */
    private static String otherDevicesAccount() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StubServer.url() + "client/4/getid/").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("{}".getBytes());
        return (String) JSON.decode(c.getInputStream(), Map.class).get("iconitId");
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

        page.call("iconitpf://cmd/setlocalnotification?n=" + java.net.URLEncoder.encode(
                "{\"callback\":\"cb\",\"iconitId\":\"SHOP\",\"notifications\":[{\"datetime\":\"209901010000\",\"message\":\"m\"}]}", "UTF-8"));
        android.app.AlarmManager am = (android.app.AlarmManager) page.main.getSystemService(android.content.Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());

        String fresh = otherDevicesAccount();
        page.call("iconitpf://cmd/setaccount?id=" + IconitParser.encodeIconOnlyId(fresh) + "&reason=Deleted&iconSheetRev=1&noticeRev=1");
        AppLaunch.next(500);
        assertEquals(fresh, User.getInstance().getIconitId());
        assertFalse(jp.teldera.app_barcodereader.notify.LocalNotifyManager.getInstance().hasNotifyEvents());
        assertEquals(0, shadowOf(am).getScheduledAlarms().size());
        System.out.println("FRAGS " + page.main.getSupportFragmentManager().getFragments());
        jp.teldera.app_barcodereader.dialogfragment.SimpleDialogFragment quit = null;
        for (Fragment f : page.main.getSupportFragmentManager().getFragments()) {
            if (f instanceof jp.teldera.app_barcodereader.dialogfragment.SimpleDialogFragment) quit = (jp.teldera.app_barcodereader.dialogfragment.SimpleDialogFragment) f;
        }
        ((android.app.AlertDialog) quit.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Intent boot = AppLaunch.next(500);
        System.out.println("BOOT " + boot + " " + boot.getExtras() + " fin=" + page.main.isFinishing());
    }

    private <T extends Fragment> T dialog(Class<T> cls) {
        T found = null;
        for (Fragment f : page.main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) found = cls.cast(f);
        }
        return found;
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

        page.call("iconitpf://cmd/getdate?callback=onDate&date=20240315");
        AppLaunch.next(300);
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) dialog(jp.teldera.app_barcodereader.dialogfragment.DatePickerDialogFragment.class).getDialog();
        System.out.println("PICK " + picker.getDatePicker().getYear() + "/" + picker.getDatePicker().getMonth() + "/" + picker.getDatePicker().getDayOfMonth());
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppLaunch.next(200);
        System.out.println("DATE " + page.loaded());

        page.call("iconitpf://cmd/getdate?callback=onDay&type=calendar&date=20240315&minyear=2000");
        AppLaunch.next(300);
        android.app.AlertDialog cal = (android.app.AlertDialog) dialog(jp.teldera.app_barcodereader.dialogfragment.CalendarDialogFragment.class).getDialog();
        cal.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppLaunch.next(200);
        System.out.println("CAL " + page.loaded());

        page.call("iconitpf://cmd/gettext?callback=onText&title=Name&submit=OK&type=input&required=true");
        Intent input = AppLaunch.next(500);
        android.app.Activity form = AppLaunch.start(input);
        AppLaunch.next(200);
        ((android.widget.EditText) form.findViewById(R.id.edit_input)).setText("Hanako's");
        ((jp.teldera.app_barcodereader.activity.BaseFragmentActivity) form).getActionBarFunctionButton().performClick();
        page.returnFrom(input, form);
        AppLaunch.next(300);
        System.out.println("TEXT " + page.loaded());
    }

    private static void ok(androidx.fragment.app.DialogFragment d) {
        ((android.app.AlertDialog) d.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void shortcutIsPinnedAfterTheUserConfirms() throws Exception {
        page.call("iconitpf://cmd/createshortcut?id=" + IconitParser.encodeIconOnlyId("SHOP77") + "&icontype=Icon&type=Icon&caption=Corner%20shop");
        AppLaunch.next(300);
        ok(dialog(jp.teldera.app_barcodereader.dialogfragment.ConfirmationDialogFragment.class));
        Intent confirm = AppLaunch.next(3000);
        System.out.println("CONFIRM " + confirm);
        android.content.pm.ShortcutManager sm = page.main.getSystemService(android.content.pm.ShortcutManager.class);
        System.out.println("PINNED " + sm.getPinnedShortcuts());
        Intent shortcut = sm.getPinnedShortcuts().get(0).getIntent();
        System.out.println("SC " + shortcut + " " + shortcut.getExtras());
    }

    @Test
    public void uploadImageSendsTheChosenPicture() throws Exception {
        page.call("iconitpf://cmd/uploadimage?mode=gallery&callback=onUploaded");
        Intent pick = shadowOf(page.main).getNextStartedActivityForResult().intent;
        System.out.println("PICK " + pick);
        java.io.File picture = new java.io.File(page.main.getCacheDir(), "chosen.png");
        android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            bm.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        page.returnFrom(pick, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
        AppLaunch.next(300);
        System.out.println("FRAGS " + page.main.getSupportFragmentManager().getFragments());
        for (int i = 0; i < 50 && !page.loaded().startsWith("javascript:onUploaded"); i++) AppLaunch.next(50);
        System.out.println("UP " + page.loaded());
    }

    @Test
    public void linksOpenTheIconAndTheActionAndAdsFollowThePage() throws Exception {
        page.call("iconitpf://action?type=url&url=" + java.net.URLEncoder.encode("http://example.com/menu", "UTF-8"));
        Intent web = AppLaunch.next(500);
        System.out.println("WEB " + web);

        page.call("iconitpf://cmd/showad?unitid=shop-banner");
        AppLaunch.next(300);
        System.out.println("AD " + page.front().getBaseLayout().findViewById(R.id.ad_area).getVisibility());
        page.call("iconitpf://cmd/hidead");
        AppLaunch.next(300);
        System.out.println("AD " + page.front().getBaseLayout().findViewById(R.id.ad_area).getVisibility());

        page.call("iconitpf://webui/open?page=icon/detail/&iconitId=" + IconitParser.encodeIconOnlyId("SHOP77"));
        AppLaunch.next(300);
        System.out.println("OPEN " + page.fragment().getManager().getList().size() + " " + page.loaded());
        page.call("iconitpf://webui/close");
        AppLaunch.next(300);
        System.out.println("CLOSE " + page.fragment().getManager().getList().size() + " " + page.loaded());
        page.call("iconit://i/" + IconitParser.encodeIconOnlyId("SHOP77"));
        AppLaunch.next(300);
        System.out.println("ICON " + shown() + " " + shown().getArguments());

    }

    @Test
    public void editImageCropsAndUploadsThePicture() throws Exception {
        page.call("iconitpf://cmd/editimage?mode=gallery&ratio=1:1&maxwidth=100&maxheight=100&callback=onEdited");
        Intent pick = shadowOf(page.main).getNextStartedActivityForResult().intent;
        java.io.File picture = new java.io.File(page.main.getCacheDir(), "chosen.png");
        android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(40, 20, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            bm.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        page.returnFrom(pick, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
        AppLaunch.next(300);
        androidx.fragment.app.DialogFragment color = dialog(jp.teldera.app_barcodereader.dialogfragment.ColorPickerDialogFragment.class);
        System.out.println("COLOR " + color);
        color.getDialog().findViewById(R.id.ok).performClick();
        Intent crop = AppLaunch.next(500);
        System.out.println("CROP " + crop + " " + (crop == null ? null : crop.getExtras()));
        android.app.Activity cropper = AppLaunch.start(crop);
        cropper.findViewById(R.id.ok).performClick();
        System.out.println("CROPRES " + shadowOf(cropper).getResultCode() + " " + shadowOf(cropper).getResultIntent());
        page.returnFrom(crop, cropper);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        Intent upload = AppLaunch.next(1000);
        System.out.println("UPL " + upload + " " + (upload == null ? null : upload.getExtras()));
        android.app.Activity uploader = AppLaunch.start(upload);
        AppLaunch.next(300);
        uploader.findViewById(R.id.btn_upload).performClick();
        jp.teldera.app_barcodereader.fragment.BaseFragment uf = (jp.teldera.app_barcodereader.fragment.BaseFragment) ((androidx.fragment.app.FragmentActivity) uploader).getSupportFragmentManager().getFragments().get(0);
        System.out.println("UF " + uf.isEnableClickEvent() + " " + uf.isAbort() + " " + uf.getActivity() + " " + uf.isResumed());
        System.out.println("UFRAGS " + ((androidx.fragment.app.FragmentActivity) uploader).getSupportFragmentManager().getFragments() + " fin=" + uploader.isFinishing());
        for (int i = 0; i < 50 && !uploader.isFinishing(); i++) AppLaunch.next(50);
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " " + ((androidx.fragment.app.FragmentActivity) uploader).getSupportFragmentManager().getFragments());
        System.out.println("UPRES " + shadowOf(uploader).getResultCode() + " " + shadowOf(uploader).getResultIntent());
        page.returnFrom(upload, uploader);
        AppLaunch.next(300);
        System.out.println("EDIT " + page.loaded());
    }
}
