package jp.teldera.app_barcodereader.fragment;

import static jp.teldera.app_barcodereader.fragment.ScanTest.run;
import static jp.teldera.app_barcodereader.fragment.ScanTest.shows;
import static jp.teldera.app_barcodereader.fragment.ScanTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.teldera.app_barcodereader.AppLaunch;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.MainActivity;
import jp.teldera.app_barcodereader.model.history.HistoryManager;
import jp.teldera.app_barcodereader.parser.IconitParser;
import jp.teldera.app_barcodereader.parser.ParseResult;
import jp.teldera.app_barcodereader.util.IconUtil;
import jp.teldera.app_barcodereader.util.LocalStorageV4;
import stubserver.StubServer;

/** Job 3: the history tab lists, filters, deletes and exports what was scanned. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class HistoryTest {

    /** A user who has read these codes (QR symbol 1, JAN symbol 4), oldest first; the history tab shown. */
    private static MainActivity historyOf(Object... codes) throws Exception {
        StubServer.start();
        MainActivity main = (MainActivity) AppLaunch.agreeAsNewUser();
        for (int i = 0; i < codes.length; i += 2) {
            // as the reader makes a scan's entry (CameraFragment.parseDecodeResult)
            ParseResult parsed = IconitParser.parse(((String) codes[i]).getBytes("UTF-8"));
            parsed.setSymbolType((Integer) codes[i + 1]);
            HistoryManager.getInstance().add(IconUtil.createPlainIconFromBarcode(parsed));
        }
        main.updateFragment(R.id.tab_history, true);
        run(300);
        return main;
    }

    private static List<String> rows(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.data_list);
        List<String> captions = new ArrayList<>();
        if (list.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < list.getChildCount(); i++) {
                captions.add(((TextView) list.getChildAt(i).findViewById(R.id.caption)).getText().toString());
            }
        }
        return captions;
    }

    /** Taps an item of the history's menu. */
    private static void menu(MainActivity main, int id) throws InterruptedException {
        main.findViewById(R.id.actionbar_menu).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(id).performClick();
        run(100);
    }

    /** Answers OK to the confirmation the screen shows. */
    private static void confirm() throws InterruptedException {
        run(100);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(400);
    }

    @Test
    public void theHistoryListsFiltersAndDeletesWhatWasScanned() throws Exception {
        MainActivity main = historyOf("https://example.com/a", 1, "hello text", 1, "4901234567894", 4);
        assertEquals(List.of("4901234567894", "hello text", "https://example.com/a"), rows(main));

        // filter: URLs only; taking the filter's button away shows everything again
        run(550);
        main.findViewById(R.id.actionbar_function_button).performClick();
        run(100);
        Dialog filter = ShadowDialog.getLatestDialog();
        ((CheckBox) filter.findViewById(R.id.url)).setChecked(true);
        filter.findViewById(R.id.ok).performClick();
        run(100);
        assertEquals(List.of("https://example.com/a"), rows(main));
        ((ViewGroup) main.findViewById(R.id.category)).getChildAt(0).performClick();
        run(100);
        assertEquals(3, rows(main).size());

        // an entry opens its result again without being added twice
        RecyclerView list = main.findViewById(R.id.data_list);
        list.getChildAt(1).findViewById(R.id.data_area).performClick();
        assertEquals("hello text", text(shows(main, IconDetailNewDecodeResultFragment.class), R.id.data_cell_text));
        run(500);
        assertEquals(3, HistoryManager.getInstance().getHistory().size());
        main.getOnBackPressedDispatcher().onBackPressed();
        shows(main, HistoryFragment.class);
        run(300);

        // delete one in edit mode, then all; each is stored
        menu(main, R.id.edit);
        run(550);
        list = main.findViewById(R.id.data_list);
        list.getChildAt(0).findViewById(R.id.delete_btn).performClick();
        confirm();
        assertEquals(List.of("hello text", "https://example.com/a"), rows(main));
        HistoryManager stored = (HistoryManager) LocalStorageV4.readObject(LocalStorageV4.FileType.HISTORY);
        assertEquals(2, stored.getHistory().size());
        run(550);
        main.findViewById(R.id.actionbar_remove_all_trash_button).performClick();
        confirm();
        assertTrue(rows(main).isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.nodata).getVisibility());
        stored = (HistoryManager) LocalStorageV4.readObject(LocalStorageV4.FileType.HISTORY);
        assertTrue(stored.getHistory().isEmpty());
    }

    @Test
    public void exportWritesTheShownEntriesAsCsvAndSharesIt() throws Exception {
        MainActivity main = historyOf("hello \"quoted\" text", 1, "https://example.com/a", 1);
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
            // the start-up tour's screens
        }
        menu(main, R.id.save);
        ShadowActivity.IntentForResult create = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.intent.getAction());
        assertTrue(create.intent.getStringExtra(Intent.EXTRA_TITLE).matches("iconit_history_\\d{14}\\.csv"));

        Uri file = Uri.parse("content://com.android.externalstorage.documents/document/history.csv");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        shadowOf(main.getContentResolver()).registerOutputStream(file, written);
        shadowOf(main).receiveResult(create.intent, Activity.RESULT_OK, new Intent().setData(file));
        run(100);
        String[] csv = written.toString("UTF-8").split("\n");
        assertEquals(3, csv.length);
        assertTrue(csv[1], csv[1].contains(",\"" + main.getString(R.string.history_category_url) + "\",\"https://example.com/a\","));
        assertTrue(csv[2], csv[2].contains(",\"" + main.getString(R.string.history_category_text) + "\",\"hello \"\"quoted\"\" text\","));

        Intent share = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/csv", send.getType());
        assertEquals(file, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
