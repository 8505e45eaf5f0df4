package jp.teldera.app_barcodereader.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;

import javax.imageio.ImageIO;

import jp.teldera.app_barcodereader.AppLaunch;
import jp.teldera.app_barcodereader.JobSteps;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.dialogfragment.DatePickerDialogFragment;
import jp.teldera.app_barcodereader.model.history.EanHistoryManager;
import jp.teldera.app_barcodereader.model.icon.BaseIconV4;
import jp.teldera.app_barcodereader.model.result.DecodeResult;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.parser.IconitParser;
import jp.teldera.app_barcodereader.parser.ParseResult;
import jp.teldera.app_barcodereader.util.IconUtil;

/** EAN-128 bills: read in the bill camera, kept in the history, given a payment reminder that is scheduled and listed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class Ean128JobTest {

    /** A convenience-store bill: payment deadline 2099-12-31 (chars 30-35), price 1234 yen (chars 38-42). */
    private static final String BILL = "91512345678901234567890123456799123100012345";

    private Context app;

    @Before
    public void registeredUserWithCamera() throws Exception {
        JobSteps.newUser(false);
        AppLaunch.next(500);
        app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        System.setProperty("standin.camera.image", code128(BILL).getPath());
    }

    private static File code128(String content) throws Exception {
        BitMatrix m = new Code128Writer().encode(content, BarcodeFormat.CODE_128, 900, 200);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < m.getHeight(); y++) for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
        File f = File.createTempFile("code128", ".png");
        f.deleteOnExit();
        ImageIO.write(img, "png", f);
        return f;
    }

    /** The bill camera reads the bill and hands it to the result screen. */
    private Activity scanBill() throws Exception {
        Activity menu = AppLaunch.start(new Intent(app, Ean128MenuActivity.class));
        ((RecyclerView) menu.findViewById(R.id.menu_list)).getChildAt(0).findViewById(R.id.root).performClick();
        Activity camera = AppLaunch.start(shadowOf(menu).getNextStartedActivity());
        Activity result = AppLaunch.start(AppLaunch.next(5000));
        assertTrue(camera.isFinishing());
        return result;
    }

    private static void register(Ean128ReminderRegistActivity regist, String title, Calendar day) {
        ((EditText) regist.findViewById(R.id.reminderTitle_edit)).setText(title);
        regist.findViewById(R.id.reminderDate_layout).performClick();
        ShadowLooper.idleMainLooper();
        for (Fragment f : regist.getSupportFragmentManager().getFragments()) {
            if (f instanceof DatePickerDialogFragment) {
                DatePickerDialog picker = (DatePickerDialog) ((DatePickerDialogFragment) f).getDialog();
                picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
                picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
        regist.findViewById(R.id.reminder_regist_button).performClick();
    }

    private static int listed(String displayType) {
        Activity list = Robolectric.buildActivity(Ean128HistoryActivity.class,
                new Intent().putExtra("displayType", displayType)).setup().get();
        return ((RecyclerView) list.findViewById(R.id.listView)).getAdapter().getItemCount();
    }

    @Test
    public void billFromTheCameraGetsAReminderThatIsKeptScheduledAndListed() throws Exception {
        Activity result = scanBill();
        assertEquals(BILL, ((TextView) result.findViewById(R.id.eanCode_text)).getText().toString());
        assertEquals("1,234円", ((TextView) result.findViewById(R.id.price_text)).getText().toString());
        assertEquals("2099/12/31", ((TextView) result.findViewById(R.id.paymentDeadline_text)).getText().toString());

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        result.findViewById(R.id.reminder_regist_button).performClick();
        Ean128ReminderRegistActivity regist = JobSteps.open(result);
        register(regist, "Gas bill", day);
        assertEquals(Activity.RESULT_OK, shadowOf(regist).getResultCode());
        JobSteps.back(result, regist);

        String dayText = String.format("%tY/%<tm/%<td", day);
        assertEquals("Gas bill", ((TextView) result.findViewById(R.id.reminderTitle_edit)).getText().toString());
        assertEquals(dayText + " AM10:00", ((TextView) result.findViewById(R.id.reminderDate_edit)).getText().toString());
        assertEquals(result.getString(R.string.ean128_reminder_edit), ((Button) result.findViewById(R.id.reminder_regist_button)).getText().toString());

        EanHistoryManager.getInstance().load();   // what was written to storage
        BaseIconV4 kept = EanHistoryManager.getInstance().getHistory().get(0);
        assertEquals(BILL, kept.getSource().getRawData());
        assertEquals("Gas bill", kept.getReminderTitle());
        assertEquals(dayText.replace("/", ""), kept.getRemindDay());

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(String.format("%tF", day) + " 10:00", String.format("%tF %<tR", at));

        assertEquals(1, listed("History"));
        assertEquals(1, listed("Reminder"));
    }

    @Test
    public void messagesOffAskToAllowFirstAndDeletingTheReminderKeepsTheBill() throws Exception {
        SettingsV4.getInstance().getNotification().setMessageState(false);
        ParseResult read = IconitParser.parse(BILL.getBytes());
        read.setSymbolType(DecodeResult.EAN);
        Activity result = AppLaunch.start(new Intent(app, Ean128DecodeResultActivity.class)
                .putExtra("icon", IconUtil.createPlainIconFromBarcode(read)).putExtra("displayType", "Camera"));
        result.findViewById(R.id.reminder_regist_button).performClick();
        AllowNotificationMiniActivity allow = JobSteps.open(result);
        allow.findViewById(R.id.positiveBtn).performClick();
        JobSteps.waitFor(allow::isFinishing);
        JobSteps.back(result, allow);
        assertTrue(SettingsV4.getInstance().getNotification().isEnableMessageState());
        Ean128ReminderRegistActivity regist = JobSteps.open(result);
        register(regist, "Water bill", Calendar.getInstance());
        JobSteps.back(result, regist);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());

        Activity reminders = Robolectric.buildActivity(Ean128HistoryActivity.class, new Intent().putExtra("displayType", "Reminder")).setup().get();
        ((BaseFragmentActivity) reminders).getActionBarFunctionButton().performClick();   // edit
        ShadowLooper.idleMainLooper();
        RecyclerView list = reminders.findViewById(R.id.listView);
        list.getChildAt(0).findViewById(R.id.delete_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, alarms.getScheduledAlarms().size());
        EanHistoryManager.getInstance().load();
        assertEquals(1, EanHistoryManager.getInstance().getHistory().size());
        assertNull(EanHistoryManager.getInstance().getHistory().get(0).getRemindDay());
        assertEquals(1, listed("History"));
    }

    @Test
    public void aQuickSecondTapOnDeleteLeavesTheOtherBillListed() throws Exception {
        for (String bill : new String[]{BILL, BILL.replace("12345678", "87654321")}) {
            ParseResult read = IconitParser.parse(bill.getBytes());
            read.setSymbolType(DecodeResult.EAN);
            AppLaunch.start(new Intent(app, Ean128DecodeResultActivity.class)
                    .putExtra("icon", IconUtil.createPlainIconFromBarcode(read)).putExtra("displayType", "Camera")).finish();
        }
        Activity history = Robolectric.buildActivity(Ean128HistoryActivity.class, new Intent().putExtra("displayType", "History")).setup().get();
        ((BaseFragmentActivity) history).getActionBarFunctionButton().performClick();   // edit
        ShadowLooper.idleMainLooper();
        RecyclerView list = history.findViewById(R.id.listView);
        View delete = list.getChildAt(0).findViewById(R.id.delete_btn);
        delete.performClick();
        delete.performClick();   // tapped twice before the list is laid out again
        JobSteps.run(500);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, list.getChildCount());
        assertEquals(BILL, ((TextView) list.getChildAt(0).findViewById(R.id.data)).getText().toString());
        EanHistoryManager.getInstance().load();
        assertEquals(1, EanHistoryManager.getInstance().getHistory().size());
    }

    @Test
    public void pictureOfAnotherCode128IsShownWithoutPriceOrReminder() throws Exception {
        System.clearProperty("standin.camera.image");
        Ean128CameraActivity camera = Robolectric.buildActivity(Ean128CameraActivity.class, new Intent()).setup().get();
        ShadowLooper.idleMainLooper();
        camera.findViewById(R.id.galleryButton).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(camera).getNextStartedActivityForResult();
        shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(code128("ORDER-4711"))));
        Activity result = AppLaunch.start(AppLaunch.next(2000));
        assertEquals("ORDER-4711", ((TextView) result.findViewById(R.id.eanCode_text)).getText().toString());
        assertEquals(View.VISIBLE, result.findViewById(R.id.nodata).getVisibility());
        for (int id : new int[]{R.id.price_layout, R.id.paymentDeadline_layout, R.id.reminder_regist_button}) {
            assertEquals(View.GONE, result.findViewById(id).getVisibility());
        }
        assertEquals(1, EanHistoryManager.getInstance().getHistory().size());
    }
}
