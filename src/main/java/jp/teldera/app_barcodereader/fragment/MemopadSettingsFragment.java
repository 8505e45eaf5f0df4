/*
 * Runs the memo pad settings screen: one list for text size, one for backup and restore, both
 * wired to a single tap listener, plus an ad that loads only after the view is built. Backup takes
 * these steps: confirm, then a save picker, then the full memo list written as JSON to the chosen
 * file, then a share chooser, then a success dialog. Restore takes these steps: confirm, then an
 * open-document picker, then the JSON parsed, all memos replaced and saved, then a result dialog.
 * Work that follows a picker result is posted to the handler set in onCreateView, so it does
 * nothing while that handler is null.
 */
package jp.teldera.app_barcodereader.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ShareCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdProxy;
import jp.teldera.app_barcodereader.dialogfragment.ConfirmationDialogFragment;
import jp.teldera.app_barcodereader.dialogfragment.MemopadSettingsTextSizeDialogFragment;
import jp.teldera.app_barcodereader.dialogfragment.SimpleDialogFragment;
import jp.teldera.app_barcodereader.model.memopad.Memopad;
import jp.teldera.app_barcodereader.model.memopad.MemopadBackupManager;
import jp.teldera.app_barcodereader.model.memopad.MemopadManager;
import jp.teldera.app_barcodereader.model.settings.SettingsItem;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.ui.adapter.SettingsAdapter;
import jp.teldera.app_barcodereader.util.DialogUtil;
import jp.teldera.app_barcodereader.util.ExportUtil;
import jp.teldera.app_barcodereader.util.LogUtil;

public class MemopadSettingsFragment extends BaseFragment {
    /**
     * Item IDs given to SettingsItem and matched in the listener's switch; the three values must
     * stay distinct because both lists share one listener.
     */
    static public final int ITEM_TEXTSIZE = 1;

    static public final int ITEM_BACKUP = 2;

    static public final int ITEM_RESTORE = 3;

    // 広告プロダクト
    private AdProduct ad_product;

    /**
     * Kept as a field so refresh and the text size dialog callback can rewrite the label of the
     * single text size row in place.
     */
    private SettingsAdapter textsizeAdapter;

    /**
     * The %s is filled with a 14-digit yyyyMMddHHmmss timestamp in doBackup, so each backup
     * suggests a new file name.
     */
    static public final String EXPORT_FILENAME_FORMAT = "iconit_backup_%s.json";

    /**
     * Registered in a field initializer because registerForActivityResult must be called before
     * the fragment is created. Calling it later, for example inside a click handler, throws
     * IllegalStateException.
     */
    private final ActivityResultLauncher<Intent> mBackupSelectLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new BackupSelectCallback());

    /**
     * The share chooser's result is only used as a signal that it closed; BackupShareCallback
     * ignores the result code.
     */
    private final ActivityResultLauncher<Intent> mBackupShareLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new BackupShareCallback());

    /**
     * Receives the file chosen for restore; the result is handled by RestoreSelectCallback.
     */
    private final ActivityResultLauncher<Intent> mRestoreSelectLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new RestoreSelectCallback());

    /**
     * Root of the inflated layout; loadAdDelay looks up ad_area in it and onDestroyView hands it
     * to cleanupView.
     */
    ViewGroup baseLayout;

    //---------------------------------------------------------------------------------------------
    public MemopadSettingsFragment() {
        // 必須のPublicコンストラクタ
    }

    //---------------------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // BaseActivityの実装が前提
        FragmentActivity fragmentActivity = getActivity();
        // The toolbar menu and function button are hidden only when the host is a
        // BaseFragmentActivity; any other host keeps its toolbar unchanged.
        if (fragmentActivity instanceof BaseFragmentActivity) {
            BaseFragmentActivity activity = (BaseFragmentActivity) fragmentActivity;
            activity.setActionBarMenuVisible(View.GONE);
            activity.setActionBarFunctionButtonVisible(View.GONE);
        }

        baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_memopad_settings, container, false);
        RecyclerView textsizeListView = baseLayout.findViewById(R.id.textsize_list);
        textsizeListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        List<SettingsItem> textsizeList = new ArrayList<>();
        // The row's label comes from the stored size, so the screen opens showing the current
        // choice.
        textsizeList.add(new SettingsItem(ITEM_TEXTSIZE, SettingsItem.LAYOUT_TYPE_TEXT, 0, getTextSizeTextId(SettingsV4.getInstance().getMemopadTextSize())));
        // The adapter is stored for later label updates; the other list's adapter is not stored
        // because its rows never change.
        textsizeAdapter = new SettingsAdapter(textsizeList, itemListener);
        textsizeListView.setAdapter(textsizeAdapter);

        RecyclerView otherListView = baseLayout.findViewById(R.id.other_list);
        otherListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        List<SettingsItem> otherSettingsList = new ArrayList<>();
        otherSettingsList.add(new SettingsItem(ITEM_BACKUP, SettingsItem.LAYOUT_TYPE_LINK, 0, R.string.memopad_backup));
        otherSettingsList.add(new SettingsItem(ITEM_RESTORE, SettingsItem.LAYOUT_TYPE_LINK, 0, R.string.memopad_restore));
        otherListView.setAdapter(new SettingsAdapter(otherSettingsList, itemListener));

        // 広告の読み込みは遅延して実行する
        handler = new Handler();
        // Posting defers the ad load until after onCreateView returns, by which time baseLayout is
        // assigned and its ad_area view can be found.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadAdDelay();
            }
        });

        return baseLayout;
    }

    //---------------------------------------------------------------------------------------------
    @Override
    public void onResume() {
        super.onResume();

        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof BaseFragmentActivity) {
            BaseFragmentActivity activity = (BaseFragmentActivity) fragmentActivity;
            activity.setActionBarCaption(MyApplication.getResourceString(R.string.settings));
        }
        // Re-reads the stored size on every resume, so the label stays current if the setting
        // changed elsewhere.
        refresh();

        // ad_product is null until the deferred load has created it, and again after
        // onDestroyView, hence the null checks in each lifecycle method.
        if (null != ad_product) {
            try {
                ad_product.resume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //---------------------------------------------------------------------------------------------
    @Override
    public void onPause() {
        super.onPause();

        if (null != ad_product) {
            try {
                ad_product.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //---------------------------------------------------------------------------------------------
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (null != ad_product) {
            try {
                // The field is cleared only when destroy returns normally; if destroy throws, the
                // reference stays set.
                ad_product.destroy();
                ad_product = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs whether or not an ad existed.
        MyApplication.cleanupView(baseLayout);
    }

    //---------------------------------------------------------------------------------------------
    private final SettingsAdapter.SettingsEventListener itemListener = new SettingsAdapter.SettingsEventListener() {
        @Override
        public void onItemClick(int itemId, boolean isSelected) {
            // canClick and clickedDelay belong to the base class; a tap that canClick rejects
            // returns before any action and leaves clickedDelay unchanged.
            if (!canClick()) {
                return;
            }
            try {
                switch (itemId) {
                    case ITEM_TEXTSIZE:
                        showTextSizeSettingsFragment();
                        break;
                    case ITEM_BACKUP:
                        doBackup();
                        break;
                    case ITEM_RESTORE:
                        doRestore();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sets clickedDelay 300 ms ahead after every handled tap, including one whose action
            // threw, for canClick to use against quick repeat taps.
            clickedDelay = System.currentTimeMillis() + 300;
        }
    };

    //---------------------------------------------------------------------------------------------
    private void refresh() {
        try {
            // textsizeAdapter is null if refresh runs before onCreateView has built the list.
            if (null != textsizeAdapter) {
                int text_size = SettingsV4.getInstance().getMemopadTextSize();
                textsizeAdapter.setText(ITEM_TEXTSIZE, getTextSizeTextId(text_size));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //---------------------------------------------------------------------------------------------
    private void showTextSizeSettingsFragment() {
        MemopadSettingsTextSizeDialogFragment dialog = new MemopadSettingsTextSizeDialogFragment();
        // Maps the dialog index to a size: 1 gives 14, 2 gives 12, and any other index, 0
        // included, gives 18. getTextSizeTextId turns these back into labels: 12 is small, 18 is
        // large and 14 falls to middle.
        dialog.setSelectTextSize((dialog1, which) -> {
            int text_size = 18;
            switch (which) {
                case 1:
                    text_size = 14;
                    break;
                case 2:
                    text_size = 12;
                    break;
            }
            try {
                SettingsV4.getInstance().setMemopadTextSize(text_size);
                // Saves right away, so the choice persists even if the screen is left at once.
                SettingsV4.getInstance().save();
                if (null != textsizeAdapter) {
                    textsizeAdapter.setText(ITEM_TEXTSIZE, getTextSizeTextId(text_size));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        dialog.show(getParentFragmentManager(), null);
    }

    //---------------------------------------------------------------------------------------------
    public void doBackup() {
        // Starts backup with a confirmation; nothing is written until the user presses OK.
        ConfirmationDialogFragment dialog = new ConfirmationDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString("title", MyApplication.getResourceString(R.string.confirm));
        arguments.putString("message", MyApplication.getResourceString(R.string.memopad_backup_confirm));
        // The title, message and notes keys are the argument names that ConfirmationDialogFragment
        // is given here.
        arguments.putBoolean("notes", false);
        dialog.setArguments(arguments);
        dialog.setListener((dialog1, which) -> {
            // OKボタンで実行
            if (which == R.string.ok) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                String filename = String.format(EXPORT_FILENAME_FORMAT, dateFormat.format(new Date()));
                // Hands the suggested name and launcher to ExportUtil; the picked destination
                // comes back through BackupSelectCallback.
                ExportUtil.requestOutputJson(filename, mBackupSelectLauncher);
            }
        });
        dialog.show(getParentFragmentManager(), null);
    }

    //---------------------------------------------------------------------------------------------
    private class BackupSelectCallback implements ActivityResultCallback<ActivityResult> {
        @Override
        public void onActivityResult(ActivityResult result) {
            // A cancelled picker, a missing intent or a missing URI ends the backup silently, with
            // no message shown.
            if (null != result) {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent resut_data = result.getData();
                    if (null != resut_data) {
                        Uri output_file = resut_data.getData();
                        if (null != output_file) {
                            if (null != handler) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Activity activity = getActivity();
                                        // The fragment may have been detached before the posted
                                        // task runs; in that case nothing is written.
                                        if (null == activity) {
                                            return;
                                        }
                                        ContentResolver contentResolver = activity.getContentResolver();
                                        // The whole current memo list is serialized in a single
                                        // string before writing.
                                        String json = MemopadBackupManager.toJsonString(MemopadManager.getInstance().getList());
                                        // The share chooser opens only after a successful write; a
                                        // failed write shows the backup error dialog instead.
                                        if (ExportUtil.executeOutputText(contentResolver, output_file, json)) {
                                            try {
                                                Intent intent = (new ShareCompat.IntentBuilder(getActivity()))
                                                        .setChooserTitle(R.string.memopad_backup)
                                                        .setType("application/json")
                                                        .setStream(output_file)
                                                        .createChooserIntent();
                                                // Lets the app picked in the chooser read the
                                                // written file's URI.
                                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                mBackupShareLauncher.launch(intent);
                                            } catch (Exception e) {
                                                // If building or launching the chooser throws, the
                                                // user sees a short toast. The file has already been
                                                // written by then.
                                                Toast.makeText(getActivity().getApplicationContext(), R.string.failed_share, Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            SimpleDialogFragment dialog = new SimpleDialogFragment();
                                            Bundle arguments = new Bundle();
                                            arguments.putString("message", MyApplication.getResourceString(R.string.memopad_backup_error));
                                            dialog.setArguments(arguments);
                                            // The cast is to the app's own FragmentActivity class,
                                            // not androidx's, as DialogUtil.showDialogFragment
                                            // takes that type.
                                            DialogUtil.showDialogFragment((jp.teldera.app_barcodereader.activity.FragmentActivity) getActivity(), dialog);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
    }

    //---------------------------------------------------------------------------------------------
    private class BackupShareCallback implements ActivityResultCallback<ActivityResult> {
        @Override
        public void onActivityResult(ActivityResult result) {
            // The success dialog appears once the chooser returns, whether or not the user
            // actually shared the file.
            if (null != handler) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        SimpleDialogFragment dialog = new SimpleDialogFragment();
                        Bundle arguments = new Bundle();
                        arguments.putString("message", MyApplication.getResourceString(R.string.memopad_backup_success));
                        dialog.setArguments(arguments);
                        DialogUtil.showDialogFragment((jp.teldera.app_barcodereader.activity.FragmentActivity) getActivity(), dialog);
                    }
                });
            }
        }
    }

    //---------------------------------------------------------------------------------------------
    public void doRestore() {
        // Same confirmation pattern as doBackup, using the restore warning text.
        ConfirmationDialogFragment dialog = new ConfirmationDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString("title", MyApplication.getResourceString(R.string.confirm));
        arguments.putString("message", MyApplication.getResourceString(R.string.memopad_restore_confirm));
        arguments.putBoolean("notes", false);
        dialog.setArguments(arguments);
        dialog.setListener((dialog1, which) -> {
            // OKボタンで実行
            if (which == R.string.ok) {
                try {
                    // Asks for any openable content of type application/json; CATEGORY_OPENABLE
                    // limits the picker to items that can be streamed.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("application/json");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    mRestoreSelectLauncher.launch(intent);
                } catch (ActivityNotFoundException e) {
                    // Shown when no app on the device can handle ACTION_GET_CONTENT.
                    Toast.makeText(getActivity(), R.string.activity_not_found_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show(getParentFragmentManager(), null);
    }

    //---------------------------------------------------------------------------------------------
    private class RestoreSelectCallback implements ActivityResultCallback<ActivityResult> {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (null != result) {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent result_data = result.getData();
                    if (null != result_data) {
                        Uri input_file = result_data.getData();
                        if (null != input_file) {
                            // Like backup, a cancelled or empty result, or a null handler, ends
                            // the restore with no message.
                            if (null != handler) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Activity activity = getActivity();
                                        if (null == activity) {
                                            return;
                                        }
                                        // The file's text is read through the content resolver and
                                        // parsed into memos; the parsed list decides which message
                                        // is shown.
                                        String json = ExportUtil.executeInputText(activity.getContentResolver(), input_file);
                                        List<Memopad> memopads = MemopadBackupManager.fromJsonString(json);
                                        // Every branch below sets this to a real message ID, so
                                        // the starting 0 is never shown.
                                        int message_id = 0;
                                        // A null or empty parse result counts as an error and
                                        // leaves the stored memos untouched; an empty backup
                                        // therefore cannot clear the list.
                                        if (null != memopads && !memopads.isEmpty()) {
                                            try {
                                                // 登録済みのデータを削除する。
                                                MemopadManager.getInstance().deleteAll();
                                                // Memos are added one at a time in file order after
                                                // the full delete; an exception in the delete, an
                                                // add or the save switches the message to the
                                                // restore error.
                                                for (Memopad memopad : memopads) {
                                                    MemopadManager.getInstance().add(memopad);
                                                }
                                                // Persists the replaced list; without this call the
                                                // restored memos would exist only in memory.
                                                MemopadManager.getInstance().save();
                                                message_id = R.string.memopad_restore_success;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                message_id = R.string.memopad_restore_error;
                                            }
                                        } else {
                                            message_id = R.string.memopad_restore_error;
                                        }
                                        SimpleDialogFragment dialog = new SimpleDialogFragment();
                                        Bundle arguments = new Bundle();
                                        arguments.putString("message", MyApplication.getResourceString(message_id));
                                        dialog.setArguments(arguments);
                                        // The result dialog is shown in both the success and the
                                        // error cases.
                                        DialogUtil.showDialogFragment((jp.teldera.app_barcodereader.activity.FragmentActivity) getActivity(), dialog);
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
    }

    //---------------------------------------------------------------------------------------------
    private void loadAdDelay() {
        try {
            // Any exception during create, placement or start is logged and swallowed, so a failed
            // ad never breaks the settings screen.
            ad_product = AdProxy.adCreator_memopad().create(getActivity());
            ad_product.intoView(baseLayout.findViewById(R.id.ad_area));
            ad_product.start();
        } catch (Exception e) {
            LogUtil.e("loadAdDelay", e.toString());
        }
    }

    //---------------------------------------------------------------------------------------------
    private int getTextSizeTextId(int text_size) {
        // Falls back to the middle label for any size other than 12 or 18. For example, 14 shows
        // as middle and 12 shows as small.
        int text_id = R.string.memopad_text_size_middle;
        switch (text_size) {
            case 12:
                text_id = R.string.memopad_text_size_small;
                break;
            case 18:
                text_id = R.string.memopad_text_size_large;
                break;
        }
        return text_id;
    }
}
