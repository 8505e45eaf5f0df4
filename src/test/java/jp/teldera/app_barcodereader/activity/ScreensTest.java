package jp.teldera.app_barcodereader.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import jp.teldera.app_barcodereader.JobSteps;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.fragment.CameraFragment;
import jp.teldera.app_barcodereader.fragment.HomeFragment;
import jp.teldera.app_barcodereader.model.memopad.MemopadManager;
import jp.teldera.app_barcodereader.model.qr.QRHistoryManager;

/** The screens of the home hub's jobs, opened from their hub items as a user does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class ScreensTest {

    /** A new user on the home tab. */
    private static MainActivity home() throws Exception {
        MainActivity main = JobSteps.newUser(false);
        main.findViewById(R.id.tab_home).performClick();
        JobSteps.run(300);
        return main;
    }

    /** Taps the hub item whose caption is textId. */
    private static void tapItem(Activity a, int textId) throws InterruptedException {
        JobSteps.tap(a, a.getString(textId));
    }

    @Test
    public void memoPadSavesAndListsMemos() throws Exception {
        MainActivity main = home();
        tapItem(main, R.string.home_memopad);
        int before = MemopadManager.getInstance().getList().size();
        for (String text : new String[]{"first memo", "second memo", ""}) {
            main.findViewById(R.id.add_btn).performClick();
            Activity memo = JobSteps.open(main);
            assertTrue(memo instanceof MemopadActivity);
            ((TextView) memo.findViewById(R.id.text)).setText(text);
            memo.findViewById(R.id.actionbar_function_button).performClick();
            JobSteps.back(main, memo);
        }
        RecyclerView list = main.findViewById(R.id.data_list);
        assertEquals(before + 2, list.getAdapter().getItemCount());
        assertEquals(before + 2, MemopadManager.getInstance().getList().size());
        assertEquals("second memo", MemopadManager.getInstance().getList().get(0).text);
    }

    @Test
    public void qrMakerMakesCodesAndKeepsThem() throws Exception {
        MainActivity main = home();
        int before = QRHistoryManager.getInstance().getHitoryDatas().size();
        tapItem(main, R.string.home_tools_makeqr);
        for (String text : new String[]{"hello QR", "https://example.com/two"}) {
            tapItem(main, R.string.enter_text);
            ((TextView) main.findViewById(R.id.edit)).setText(text);
            main.findViewById(R.id.actionbar_function_button).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(text, JobSteps.qrText(main.findViewById(R.id.qr)));
            main.getSupportFragmentManager().popBackStackImmediate();
            main.getSupportFragmentManager().popBackStackImmediate();
            ShadowLooper.idleMainLooper();
        }
        // a contact picked from the phone book
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new PhoneBook());
        shadowOf(main.getContentResolver()).registerInputStreamSupplier(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, "hanako"),
                () -> new ByteArrayInputStream("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Hanako Sato\r\nN:Sato;Hanako;;;\r\nTEL:0398765432\r\nEND:VCARD\r\n".getBytes()));
        tapItem(main, R.string.phone_book);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.actionbar_function_button).performClick();
        ShadowLooper.idleMainLooper();
        String card = JobSteps.qrText(main.findViewById(R.id.qr));
        assertTrue(card, card.contains("Hanako Sato") && card.contains("0398765432"));
        main.getSupportFragmentManager().popBackStackImmediate();
        main.getSupportFragmentManager().popBackStackImmediate();
        ShadowLooper.idleMainLooper();

        tapItem(main, R.string.create_history);
        RecyclerView history = main.findViewById(R.id.listView);
        assertEquals(before + 3, history.getAdapter().getItemCount());
        assertEquals(before + 3, QRHistoryManager.getInstance().getHitoryDatas().size());
    }

    /** The phone's contacts provider (Robolectric has none) with one contact, whose vCard is registered above. */
    private static class PhoneBook extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor row = new MatrixCursor(new String[]{ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.PHOTO_ID});
            if (ContentUris.parseId(uri) == 7) row.addRow(new Object[]{"hanako", null});
            return row;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void startTabSettingIsHonouredAtNextStart() throws Exception {
        MainActivity main = home();
        tapItem(main, R.string.home_settings_config);
        AppSettingsActivity settings = Robolectric.buildActivity(AppSettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        for (int choice : new int[]{2, 0}) {   // home, then back to the camera
            ShadowLooper.idleMainLooper();
            ((RecyclerView) settings.findViewById(R.id.launcher_list)).getChildAt(0).findViewById(R.id.root).performClick();
            ShadowLooper.idleMainLooper();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
            MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            Object tab = next.getSupportFragmentManager().findFragmentById(R.id.container);
            assertTrue(String.valueOf(tab), choice == 2 ? tab instanceof HomeFragment : tab instanceof CameraFragment);
        }
    }

    @Test
    public void qrCardShowsTheCardAsCodeAndNeedsAName() throws Exception {
        MainActivity main = home();
        tapItem(main, R.string.home_qrcard);
        tapItem(main, R.string.qrcard_create);
        main.findViewById(R.id.ok).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(main.findViewById(R.id.qr));
        ((TextView) main.findViewById(R.id.name)).setText("Taro Yamada");
        ((TextView) main.findViewById(R.id.tel)).setText("0312345678");
        main.findViewById(R.id.ok).performClick();
        ShadowLooper.idleMainLooper();
        String card = JobSteps.qrText(main.findViewById(R.id.qr));
        assertTrue(card, card.contains("Taro Yamada") && card.contains("0312345678"));
    }

    @Test
    public void qrCardCarriesCompanyDepartmentAndRole() throws Exception {
        MainActivity main = home();
        tapItem(main, R.string.home_qrcard);
        tapItem(main, R.string.qrcard_create);
        ((TextView) main.findViewById(R.id.name)).setText("Taro Yamada");
        ((TextView) main.findViewById(R.id.company)).setText("Teldera Inc.");
        ((TextView) main.findViewById(R.id.organization)).setText("Sales");
        ((TextView) main.findViewById(R.id.position)).setText("Manager");
        main.findViewById(R.id.ok).performClick();
        ShadowLooper.idleMainLooper();
        String card = JobSteps.qrText(main.findViewById(R.id.qr));
        assertTrue(card, card.contains("\r\nORG:Teldera Inc.;Sales\r\n") && card.contains("\r\nTITLE:Manager\r\n"));
    }

    @Test
    public void newsListsTheServersNewsAndTheTourShowsOnlyNewOnes() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.news_button).performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
        RecyclerView list = news.findViewById(R.id.news_list);
        JobSteps.waitFor(() -> list.getAdapter().getItemCount() > 0);
        int count = list.getAdapter().getItemCount();
        int shownAt = -1;
        for (int run = 0; run < 3; run++) {   // the tour shows the news once per new revision
            NewsActivity tour = Robolectric.buildActivity(NewsActivity.class, new Intent().putExtra("check", true)).setup().get();
            RecyclerView tourList = tour.findViewById(R.id.news_list);
            JobSteps.waitFor(() -> tour.isFinishing() || tourList.getAdapter().getItemCount() > 0);
            if (tourList.getAdapter().getItemCount() > 0) {
                assertEquals(-1, shownAt);
                assertEquals(count, tourList.getAdapter().getItemCount());
                shownAt = run;
            }
        }
        assertTrue(shownAt == 0 || shownAt == 1);
    }

    private static void collect(View v, java.util.List<String> out) {
        if (v.getId() == R.id.news_list) return;
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void everyHubItemOpensItsScreen() throws Exception {
        MainActivity main = home();
        java.util.List<String> items = new java.util.ArrayList<>();
        collect(main.findViewById(R.id.container), items);
        items.removeIf(caption -> JobSteps.item(main.findViewById(R.id.container), caption) == null);
        assertTrue(items.toString(), items.size() >= 15);
        for (String caption : new java.util.LinkedHashSet<>(items)) { // a pickup also stands in the grid
            // the pickup row comes back with the server's answer
            JobSteps.waitFor(() -> JobSteps.item(main.findViewById(R.id.container), caption) != null);
            View item = JobSteps.item(main.findViewById(R.id.container), caption);
            while (shadowOf(main).getNextStartedActivity() != null) {
                // what the previous item started
            }
            item.performClick();
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(main).getNextStartedActivity();
            androidx.fragment.app.Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
            if (started != null && started.getComponent() != null) {
                Activity screen = Robolectric.buildActivity((Class<Activity>) Class.forName(started.getComponent().getClassName()), started).setup().get();
                ShadowLooper.idleMainLooper();
                assertTrue(caption, ((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount() > 0);
            } else if (started == null && shown instanceof HomeFragment) {
                // an item that needs the point terms first says so in a dialog
                assertTrue(caption, main.getSupportFragmentManager().getFragments().stream()
                        .anyMatch(f -> f instanceof androidx.fragment.app.DialogFragment));
            } else if (started == null) {
                assertNotNull(caption, shown.getView());
            }
            if (!(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment)) {
                main.updateFragment(R.id.tab_home, true); // a pickup may switch the tab
                ShadowLooper.idleMainLooper();
            }
        }
    }
}
