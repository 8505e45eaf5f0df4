package jp.teldera.app_barcodereader;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import jp.teldera.app_barcodereader.activity.MainActivity;
import jp.teldera.app_barcodereader.model.user.User;
import jp.teldera.app_barcodereader.ui.adapter.PointMissionListAdapter;
import stubserver.StubServer;

/** Steps the job tests share: a user made as the app makes one, taps, the screens the app starts, waiting. */
public final class JobSteps {

    private JobSteps() {}

    /** Lets the program run (the main looper and the network threads that post to it) for a while. */
    public static void run(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Lets the program run until the condition holds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            run(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * A new user (the stand-in server up) agrees to the app's terms and lands on MainActivity; with pointTerms it
     * then opens the point tab and agrees to the point terms the tab asks for.
     */
    public static MainActivity newUser(boolean pointTerms) throws Exception {
        StubServer.start();
        MainActivity main = (MainActivity) AppLaunch.agreeAsNewUser();
        if (pointTerms) {
            main.findViewById(R.id.tab_pointmission).performClick();
            run(300);
            Dialog terms = ShadowDialog.getLatestDialog();
            ((CheckBox) terms.findViewById(R.id.checkbox)).setChecked(true);
            terms.findViewById(R.id.agreeBtn).performClick();
            waitFor(() -> !terms.isShowing());
            run(500);
        }
        return main;
    }

    /** The user's balance as the stand-in server keeps it. */
    public static int balanceOnServer() {
        return StubServer.start().state().balance(User.getInstance().getIconitId());
    }

    /** Taps the shown list item (a view with id root: hub, menu and list items) that holds the text. */
    public static void tap(Activity a, String text) throws InterruptedException {
        run(200);
        View item = item(a.getWindow().getDecorView(), text);
        assertNotNull(text, item);
        item.performClick();
        run(200);
    }

    /** The shown list item under v that holds the text, or null. */
    public static View item(View v, String text) {
        View item = find(v, text);
        while (item != null && item.getId() != R.id.root) item = (View) item.getParent();
        return item;
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText()) && inItem(v)) return v;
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

    /** Taps the first shown item of the point mission list that stands for the mission. */
    public static void tapMission(View v, long missionId) throws InterruptedException {
        assertTrue("mission " + missionId, tapMissionIn(v, missionId));
        run(200);
    }

    private static boolean tapMissionIn(View v, long missionId) {
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof PointMissionListAdapter && v.isShown()) {
            RecyclerView list = (RecyclerView) v;
            for (int i = 0; i < list.getChildCount(); i++) {
                int at = list.getChildAdapterPosition(list.getChildAt(i));
                if (((PointMissionListAdapter) list.getAdapter()).getItem(at).getMissionId() == missionId) {
                    return list.getChildAt(i).performClick();
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (tapMissionIn(((ViewGroup) v).getChildAt(i), missionId)) return true;
            }
        }
        return false;
    }

    /** Creates and resumes the activity that `from` started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(cls, intent).setup().get();
        run(300);
        return screen;
    }

    /** The screen has finished: its result goes back to the one that started it. */
    public static void back(Activity from, Activity screen) throws InterruptedException {
        assertTrue(screen.isFinishing());
        shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        run(300);
    }

    /** All the text the latest dialog shows. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : text(dialog.getWindow().getDecorView());
    }

    private static String text(View v) {
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView && v.isShown()) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }

    /** The text of the QR code an image view shows. */
    public static String qrText(ImageView qr) throws Exception {
        Bitmap b = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    /** A link the user follows on a page (what a WebView hands its client). */
    public static WebResourceRequest link(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
