package jp.teldera.app_barcodereader.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.fragment.CameraFragment;
import jp.teldera.app_barcodereader.fragment.HomeFragment;
import jp.teldera.app_barcodereader.model.memopad.MemopadManager;
import jp.teldera.app_barcodereader.model.qr.QRHistoryManager;
import jp.teldera.app_barcodereader.model.user.User;
import stubserver.StubServer;

/** The screens of the home hub's jobs, opened from their hub items as a user does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class ScreensTest {

    /** A registered user (the start path and its terms are StartPathTest's) on the home tab. */
    private static MainActivity home() {
        StubServer.start();
        User.getInstance().setIconitId("screens-test-user");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("launch", 6)).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Taps the hub item whose caption is textId. */
    private static void tapItem(Activity a, int textId) {
        View item = find(a.findViewById(R.id.container), a.getString(textId));
        assertNotNull("hub item " + a.getString(textId), item);
        while (item.getId() != R.id.root) item = (View) item.getParent();
        item.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown() && inItem(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static boolean inItem(View v) {
        for (Object p = v; p instanceof View; p = ((View) p).getParent()) {
            if (((View) p).getId() == R.id.root) return true;
        }
        return false;
    }

    /** Runs the activity main started for a result, lets it act, and hands its result back. */
    private static <T extends Activity> void runForResult(MainActivity main, Class<T> cls, java.util.function.Consumer<T> act) {
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(cls.getName(), started.intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(cls, started.intent).setup();
        act.accept(c.get());
        ShadowLooper.idleMainLooper();
        shadowOf(main).receiveResult(started.intent, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void memoPadSavesAndListsMemos() throws Exception {
        MainActivity main = home();
        tapItem(main, R.string.home_memopad);
        int before = MemopadManager.getInstance().getList().size();
        for (String text : new String[]{"first memo", "second memo", ""}) {
            main.findViewById(R.id.add_btn).performClick();
            runForResult(main, MemopadActivity.class, m -> {
                ((TextView) m.findViewById(R.id.text)).setText(text);
                m.findViewById(R.id.actionbar_function_button).performClick();
                assertTrue(m.isFinishing());
            });
        }
        RecyclerView list = main.findViewById(R.id.data_list);
        assertEquals(before + 2, list.getAdapter().getItemCount());
        assertEquals(before + 2, MemopadManager.getInstance().getList().size());
        assertEquals("second memo", MemopadManager.getInstance().getList().get(0).text);
    }

    private static String decodeQr(ImageView qr) throws Exception {
        Bitmap b = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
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
            assertEquals(text, decodeQr(main.findViewById(R.id.qr)));
            main.getSupportFragmentManager().popBackStackImmediate();
            main.getSupportFragmentManager().popBackStackImmediate();
            ShadowLooper.idleMainLooper();
        }
        tapItem(main, R.string.create_history);
        RecyclerView history = main.findViewById(R.id.listView);
        assertEquals(before + 2, history.getAdapter().getItemCount());
        assertEquals(before + 2, QRHistoryManager.getInstance().getHitoryDatas().size());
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
        String card = decodeQr(main.findViewById(R.id.qr));
        assertTrue(card, card.contains("Taro Yamada") && card.contains("0312345678"));
    }

    /** Lets background tasks finish and their answers reach the main thread. */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void newsListsTheServersNewsAndTheTourShowsOnlyNewOnes() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.news_button).performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
        RecyclerView list = news.findViewById(R.id.news_list);
        await(() -> list.getAdapter().getItemCount() > 0);
        int count = list.getAdapter().getItemCount();
        int shownAt = -1;
        for (int run = 0; run < 3; run++) {   // the tour shows the news once per new revision
            NewsActivity tour = Robolectric.buildActivity(NewsActivity.class, new Intent().putExtra("check", true)).setup().get();
            RecyclerView tourList = tour.findViewById(R.id.news_list);
            await(() -> tour.isFinishing() || tourList.getAdapter().getItemCount() > 0);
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
        if (v instanceof TextView && v.isShown() && inItem(v) && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void everyHubItemOpensItsScreen() throws Exception {
        MainActivity main = home();
        java.util.List<String> items = new java.util.ArrayList<>();
        collect(main.findViewById(R.id.container), items);
        assertTrue(items.toString(), items.size() >= 15);
        for (String caption : new java.util.LinkedHashSet<>(items)) { // a pickup also stands in the grid
            View item = find(main.findViewById(R.id.container), caption);
            for (int i = 0; item == null && i < 100; i++) { // the pickup row comes back with the server's answer
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
                item = find(main.findViewById(R.id.container), caption);
            }
            while (item.getId() != R.id.root) item = (View) item.getParent();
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
