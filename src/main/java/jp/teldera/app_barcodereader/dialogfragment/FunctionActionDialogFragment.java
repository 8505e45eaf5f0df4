/*
 * Presents a menu of operations on a decoded result passed as the serializable function argument:
 * copy, share, QR display, web search and a handoff to an external app. setupBuilder decides which
 * entries appear from the params and the SettingsV4 singleton, and its click listener maps the
 * tapped label back to one of the private handlers. Copy, share and QR display first record a
 * view-count log entry when the device language is Japanese and the source type is QR. Web search
 * and the external app both URL-encode the data, put it in place of %s in a URL template from
 * settings, and open the result with ACTION_VIEW.
 */
package jp.teldera.app_barcodereader.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;

import java.net.URLEncoder;
import java.util.ArrayList;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.fragment.QRDisplayFragment;
import jp.teldera.app_barcodereader.model.icon.BaseAction;
import jp.teldera.app_barcodereader.model.icon.Params;
import jp.teldera.app_barcodereader.model.log.LogManager;
import jp.teldera.app_barcodereader.model.qr.QRHistoryData;
import jp.teldera.app_barcodereader.model.qr.QRHistoryManager;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.util.LogUtil;
import jp.teldera.app_barcodereader.util.LogicUtil;
import jp.teldera.app_barcodereader.util.TimeUtil;

public class FunctionActionDialogFragment extends BaseDialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle data = getArguments();
        BaseAction function = (BaseAction) data.getSerializable("function");
        // A missing action or missing params gives the generic error dialog instead of an empty
        // menu.
        if (function == null) {
            return createFailedDialog();
        }
        final Params params = function.getParams();
        if (params == null) {
            return createFailedDialog();
        }

        AlertDialog.Builder builder = setupBuilder(params);
        return builder.create();
    }

    private AlertDialog.Builder setupBuilder(final Params params) {
        final String externalAppTitle;
        // A non-empty custom title from settings wins, and otherwise the resource label is used;
        // the click listener compares against these same final strings.
        String title = SettingsV4.getInstance().getExternalApp().getTitle();
        if (title != null && title.length() != 0) {
            externalAppTitle = SettingsV4.getInstance().getExternalApp().getTitle();
        } else {
            externalAppTitle = MyApplication.getResourceString(R.string.app_cooperation);
        }
        final String webSearchTitle;
        String title2 = SettingsV4.getInstance().getWebSearch().getTitle();
        if (title2 == null || title2.length() == 0) {
            title2 = MyApplication.getResourceString(R.string.web_search);
            webSearchTitle = title2;
        } else {
            webSearchTitle = SettingsV4.getInstance().getWebSearch().getTitle();
        }
        final ArrayList<String> items = new ArrayList<>();
        // Copy and share always come first. QR display is added only for QR sources, web search
        // only for the PlainText icon type, and the external app only when it is enabled in
        // settings; for example, a PlainText QR item with the external app off shows copy, share,
        // QR display and web search.
        items.add(MyApplication.getResourceString(R.string.copy));
        items.add(MyApplication.getResourceString(R.string.share));
        if("QR".equals(params.getSourceType())) {
            items.add(MyApplication.getResourceString(R.string.qr_display));
        }

        // 種別分け
        if (params.getIconType().equals("PlainText")) {
            items.add(webSearchTitle);
        }
        if (SettingsV4.getInstance().getExternalApp().isSettings()) {
            items.add(externalAppTitle);
        }

        final CharSequence[] item = items.toArray(new CharSequence[items.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        /* アラートダイアログのアイテムを設定 */
        builder.setItems(item, new DialogInterface.OnClickListener() {
            // アイテムが選択された時に呼ばれるコールバックリスナーを登録します
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                // Dispatch is by label text rather than index because the list length varies; if a
                // custom title equals a built-in label such as the copy string, the earlier branch
                // in this chain wins.
                final String selected = item[which].toString();
                if (selected.equals(MyApplication.getResourceString(R.string.copy))) {
                    copy(params);
                } else if (selected.equals(MyApplication.getResourceString(R.string.share))) {
                    share(params);
                } else if (selected.equals(MyApplication.getResourceString(R.string.qr_display))) {
                    createQr(params);
                }else if (selected.equals(webSearchTitle)) { // 構成種別がPlainTextの場合のみ表示される
                    webSearch(params);
                } else if (selected.equals(externalAppTitle)) {
                    externalApp(params);
                }
            }
        });
        builder.setTitle(MyApplication.getResourceString(R.string.choose));
        return builder;
    }

    private void copy(Params params) {
        // The log entry is written before the clipboard is touched, so it is recorded even if
        // copying then throws.
        if(LogicUtil.isJapaneseLang() && "QR".equals(params.getSourceType())) {
            LogManager.getInstance().addLogByViewCounts("DecResult_Copy", "", true);
        }
        ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        String copy = params.getData();
        ClipData.Item item = new ClipData.Item(copy);
        // The clip has a plain-text description labelled text_data and holds the parsed data
        // string, not the raw source.
        ClipData cd = new ClipData(new ClipDescription("text_data", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}), item);
        cm.setPrimaryClip(cd);
        // API 32以上ではToastを表示しない
        if (Build.VERSION.SDK_INT < 32) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.success_copy, Toast.LENGTH_SHORT).show();
        }
    }

    private void share(Params params) {
        if(LogicUtil.isJapaneseLang() && "QR".equals(params.getSourceType())) {
            LogManager.getInstance().addLogByViewCounts("DecResult_Share", "", true);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String text = params.getData();
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try{
            // A null chooser title lets the system use its default heading; only
            // ActivityNotFoundException is caught here.
            startActivity(Intent.createChooser(intent, null));
        }catch(ActivityNotFoundException exception){
            Toast.makeText(getActivity().getApplicationContext(), MyApplication.getResourceString(R.string.activity_not_found_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void createQr(Params params){
        if(LogicUtil.isJapaneseLang() && "QR".equals(params.getSourceType())) {
            LogManager.getInstance().addLogByViewCounts("DecResult_ShowQr", "", true);
        }
        QRDisplayFragment qrDisplayFragment = new QRDisplayFragment();

        Bundle data = new Bundle();
        // Uses the raw source data rather than the parsed data, as both the caption and the free
        // text of the QR screen.
        String text = params.getSourceRawdata();
        data.putString("caption", text);
        data.putString("freetext", text);
        // The history entry is added and saved before navigating, and a save failure is ignored so
        // that the QR screen still opens.
        QRHistoryManager.getInstance().addData(new QRHistoryData(3, TimeUtil.getGMT(), text, text));
        try {
            QRHistoryManager.getInstance().save();
        } catch (Exception e) {}
        ((BaseFragmentActivity) getActivity())
                .replaceFragment(qrDisplayFragment, "test",
                        true, data);
    }

    private void webSearch(final Params params){
        // webサーチ処理
        try {
            String data = params.getData();

            String webSearchParam = SettingsV4.getInstance().getWebSearch().getParam();
            LogUtil.out("websearch param = " + SettingsV4.getInstance().getWebSearch().getParam());
            // URLEncoder turns a space into +, so the data a b with a template of search?q=%s
            // gives search?q=a+b; every %s in the template is replaced.
            String url = URLEncoder.encode(data, "UTF-8");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webSearchParam.replace("%s", url)));
            startActivity(intent);
        } catch (Exception e) {
            // Any exception, such as a null template or no app for the URL, ends in the same
            // toast.
            Toast.makeText(getActivity().getApplicationContext(), R.string.activity_not_found_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void externalApp(final Params params){
        try {
            String url = URLEncoder.encode(params.getData(), "UTF-8");
            LogUtil.s(url);
            String externalAppParam = SettingsV4.getInstance().getExternalApp().getParam();
            String replaceUrl = externalAppParam.replace("%s", url);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(replaceUrl));
            startActivity(intent);

        } catch (Exception e) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.activity_not_found_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Error dialog with a message and an OK button whose null listener only dismisses it.
     */
    private AlertDialog createFailedDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.activity_not_found_error);
        builder.setPositiveButton(R.string.ok, null);
        return builder.create();
    }
}
