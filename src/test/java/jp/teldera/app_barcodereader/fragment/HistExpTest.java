package jp.teldera.app_barcodereader.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import jp.teldera.app_barcodereader.AppLaunch;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.MainActivity;
import jp.teldera.app_barcodereader.model.history.HistoryManager;
import jp.teldera.app_barcodereader.parser.IconitParser;
import jp.teldera.app_barcodereader.parser.ParseResult;
import jp.teldera.app_barcodereader.util.IconUtil;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class HistExpTest {
    static void idle(int n) throws Exception { for (int i = 0; i < n; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(25); } }

    static void add(String text, int symbol) throws Exception {
        ParseResult r = IconitParser.parse(text.getBytes("UTF-8"));
        r.setSymbolType(symbol);
        HistoryManager.getInstance().add(IconUtil.createPlainIconFromBarcode(r));
    }

    @Test
    public void history() throws Exception {
        stubserver.StubServer.start();
        MainActivity main = (MainActivity) AppLaunch.agreeAsNewUser();
        add("https://example.com/a", 1);
        add("hello text", 1);
        add("4901234567894", 4);
        main.updateFragment(R.id.tab_history, true);
        idle(20);
        RecyclerView list = main.findViewById(R.id.data_list);
        System.out.println("LIST " + (list == null ? null : list.getAdapter().getItemCount()));
        ScanTest.dump(main.findViewById(R.id.container), "");
        // filter
        main.findViewById(R.id.actionbar_function_button).performClick();
        idle(5);
        Dialog d = ShadowDialog.getLatestDialog();
        ((CheckBox) d.findViewById(R.id.url)).setChecked(true);
        d.findViewById(R.id.ok).performClick();
        idle(5);
        System.out.println("FILTERED " + list.getAdapter().getItemCount());
        // export
        main.findViewById(R.id.actionbar_menu).performClick();
        idle(2);
        HistoryFragment h = (HistoryFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        android.view.View save = new android.view.View(main); save.setId(R.id.save);
        Thread.sleep(600);
        h.onClick(save);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        System.out.println("STARTED " + started.intent + " " + started.intent.getExtras());
        File out = File.createTempFile("export", ".csv");
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(out)));
        idle(5);
        System.out.println("CSV " + new String(Files.readAllBytes(out.toPath()), "UTF-8"));
        started = shadowOf(main).getNextStartedActivityForResult();
        System.out.println("SHARE " + (started == null ? null : started.intent + " " + started.intent.getExtras()));
    }
}
