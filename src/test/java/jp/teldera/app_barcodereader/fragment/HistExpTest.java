package jp.teldera.app_barcodereader.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.MainActivity;
import jp.teldera.app_barcodereader.model.history.HistoryManager;
import jp.teldera.app_barcodereader.model.user.User;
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
        User.getInstance().setIconitId("scan-test-user");
        add("https://example.com/a", 1);
        add("hello text", 1);
        add("4901234567894", 4);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("launch", 6)).setup().get();
        main.updateFragment(R.id.tab_history, true);
        idle(100);
        RecyclerView list = main.findViewById(R.id.data_list);
        System.out.println("LIST " + (list == null ? null : list.getAdapter().getItemCount()));
        ScanTest.dump(main.findViewById(R.id.container), "");
        // filter
        main.findViewById(R.id.actionbar_function_button).performClick();
        idle(5);
        for (androidx.fragment.app.Fragment fr : main.getSupportFragmentManager().getFragments()) System.out.println("FRAG " + fr);
    }
}
