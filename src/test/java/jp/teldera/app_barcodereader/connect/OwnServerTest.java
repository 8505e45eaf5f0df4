package jp.teldera.app_barcodereader.connect;

import static jp.teldera.app_barcodereader.JobSteps.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.cookie.CookieHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import jp.teldera.app_barcodereader.JobSteps;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.MainActivity;
import jp.teldera.app_barcodereader.connect.trend.TrendHomeTask;
import jp.teldera.app_barcodereader.fragment.PointConsumeFragment;
import jp.teldera.app_barcodereader.fragment.ScanTest;
import jp.teldera.app_barcodereader.model.json.response.TrendHomeResponse;
import jp.teldera.app_barcodereader.model.user.User;
import jp.teldera.app_barcodereader.ui.adapter.PointConsumeListAdapter;
import stubserver.LuApi;
import stubserver.RewardApi;
import stubserver.StubServer;

/**
 * The app against its own server (the stand-in): a point mission, exchanges, the server down, the trend entry, a
 * download with its end on the main thread (the new user's id and terms: StartPathTest, JobSteps.newUser).
 */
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

    private static String latestMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void scanMissionRaisesTheBalanceThePointScreenShows() throws Exception {
        MainActivity main = JobSteps.newUser(true);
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

    /** Exchanges the first item of the exchange screen, as it stands, after the user confirms. */
    private static void exchangeFirst(MainActivity main) throws InterruptedException {
        RecyclerView list = main.findViewById(R.id.data_list);
        list.getChildAt(0).findViewById(R.id.button).performClick();
        run(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(1500);
    }

    @Test
    public void anExchangeTakesItsPointsAndOneBeyondTheBalanceIsRefusedWithTheAppsMessage() throws Exception {
        MainActivity main = JobSteps.newUser(true);
        String id = User.getInstance().getIconitId();
        server.state().grant(server.state().user(id), 200, 1, "earned");   // what missions pay (PointMissionJobTest)
        // from the hub, Rakuten Rewards never opened: the exchange goes through the reward SDK that MainActivity starts
        main.findViewById(R.id.tab_home).performClick();
        run(1000);
        main.findViewById(R.id.solvvypoint_btn2_area).performClick();
        run(1500);
        PointConsumeFragment screen = (PointConsumeFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        exchangeFirst(main);
        assertEquals(0, server.state().balance(id));   // taken, and not given back as when the reward side refuses
        assertEquals(List.of(PointConsumeListAdapter.RAKTEN_MISSIONID1),
                RewardApi.current().member(CookieHelper.getCookieValue(StubServer.url(), "rpga")).logged);

        // the screen still shows an older, higher balance (the points were spent since, e.g. on another device)
        screen.updatePoints(200, "", 0);
        run(300);
        exchangeFirst(main);
        assertEquals(main.getString(R.string.fatal_error), latestMessage());
        assertEquals(0, server.state().balance(id));
    }

    @Test
    public void serverDownGivesTheNetworkErrorPath() throws Exception {
        MainActivity main = JobSteps.newUser(true);
        main.updateFragment(R.id.tab_camera, true);
        run(300);
        StubServer.stop();
        main.updateFragment(R.id.tab_pointmission, true);
        run(1500);
        assertEquals(main.getString(R.string.failed_connect), latestMessage());
    }

    @Test
    public void aTrendServerErrorIsNotKeptSoTheNextCallAsksAgain() throws Exception {
        String trend = "/client/lu/trend/home";
        List<Object> got = new CopyOnWriteArrayList<>();
        TrendHomeTask.Listener listener = new TrendHomeTask.Listener() {
            @Override
            public void onPostExecute(TrendHomeResponse response) {
                got.add(response);
            }

            @Override
            public void onError() {
                got.add("error");
            }
        };
        Handler handler = new Handler(Looper.getMainLooper());
        server.on(trend, call -> StubServer.Reply.status(500, "Internal Server Error"));
        try {
            new TrendHomeTask(handler, listener).execute();
            JobSteps.waitFor(() -> got.size() == 1);
        } finally {
            new LuApi().register(server);
        }
        new TrendHomeTask(handler, listener).execute();
        JobSteps.waitFor(() -> got.size() == 2);
        assertEquals("error", got.get(0));
        assertTrue(got.get(1) instanceof TrendHomeResponse);
    }

    @Test
    public void aDownloadOnTheUiThreadEndsOnTheMainThread() throws Exception {
        List<Thread> ends = new CopyOnWriteArrayList<>();
        new ResourceConnect(null).connect_UIThread(StubServer.url() + "client/lu/trend/home", new ResourceConnectObserver() {
            public void downloadStart(ResourceConnect self) {}
            public void downloadUpdate(ResourceConnect self, byte[] bytes, int start, int end, int all) {}
            public void downloadEnd(ResourceConnect self) {
                assertTrue(self.isSuccess());
                ends.add(Thread.currentThread());
            }
            public void downloadUpdateUI(ResourceConnect self, int start, int end, int all) {}
        });
        JobSteps.waitFor(() -> !ends.isEmpty());
        assertEquals(Looper.getMainLooper().getThread(), ends.get(0));
    }
}
