package jp.teldera.app_barcodereader.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import jp.teldera.app_barcodereader.AppLaunch;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.MainActivity;
import jp.teldera.app_barcodereader.fragment.PointConsumeFragment;
import jp.teldera.app_barcodereader.fragment.ScanTest;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.model.user.User;
import stubserver.StubServer;

/** The app against its own server (the stand-in): ids, point terms, a point mission, an exchange, the server down. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja") // point missions run in Japanese only
public class OwnServerTest {
    private StubServer server;

    @Before
    public void up() {
        System.clearProperty("standin.camera.image");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        server = StubServer.start();
    }

    @After
    public void upAgain() {
        StubServer.start();
    }

    /** Lets the program run (main looper and network threads) for a while. */
    private static void run(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** A new user agrees to the app's terms, then to the point terms, and lands on the point screen. */
    private static MainActivity newUserWithPointTerms() throws Exception {
        MainActivity main = (MainActivity) AppLaunch.agreeAsNewUser();
        main.showSolvvyPointTos(true);
        run(300);
        Dialog tos = ShadowDialog.getLatestDialog();
        ((CheckBox) tos.findViewById(R.id.checkbox)).setChecked(true);
        tos.findViewById(R.id.agreeBtn).performClick();
        run(1500);
        return main;
    }

    private static String latestMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void newUserGetsAnIdAndAgreesToThePointTerms() throws Exception {
        newUserWithPointTerms();
        String id = User.getInstance().getIconitId();
        assertTrue(server.state().known(id));
        assertTrue(server.state().user(id).agreed);
        assertTrue(SettingsV4.getInstance().getPointMissionAgree());
    }

    @Test
    public void scanMissionRaisesTheBalanceThePointScreenShows() throws Exception {
        MainActivity main = newUserWithPointTerms();
        assertEquals("0", ((TextView) main.findViewById(R.id.pointmission_amounts_value)).getText().toString());

        main.updateFragment(R.id.tab_camera, true);
        run(300);
        System.setProperty("standin.camera.image", ScanTest.qr("https://example.com/scan").getPath());
        run(3000);
        System.clearProperty("standin.camera.image");

        main.updateFragment(R.id.tab_pointmission, true);
        run(1500);
        assertEquals("1", ((TextView) main.findViewById(R.id.pointmission_amounts_value)).getText().toString());
    }

    @Test
    public void exchangeBeyondTheBalanceIsRefusedWithTheAppsMessage() throws Exception {
        MainActivity main = newUserWithPointTerms();
        main.findViewById(R.id.solvvypoint_btn2_area).performClick();
        run(1500);
        Fragment screen = main.getSupportFragmentManager().findFragmentById(R.id.container);
        // the screen still shows an older, higher balance (the points were spent since, e.g. on another device)
        ((PointConsumeFragment) screen).updatePoints(200, "", 0);
        run(300);
        RecyclerView list = main.findViewById(R.id.data_list);
        list.getChildAt(0).findViewById(R.id.button).performClick();
        run(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(1500);

        assertEquals(main.getString(R.string.fatal_error), latestMessage());
        assertEquals(0, server.state().balance(User.getInstance().getIconitId()));
    }

    @Test
    public void serverDownGivesTheNetworkErrorPath() throws Exception {
        MainActivity main = newUserWithPointTerms();
        main.updateFragment(R.id.tab_camera, true);
        run(300);
        StubServer.stop();
        main.updateFragment(R.id.tab_pointmission, true);
        run(1500);
        assertEquals(main.getString(R.string.failed_connect), latestMessage());
    }
}
