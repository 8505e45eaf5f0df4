/*
 * Shows the scan history as a filterable list where the user can open entries, delete one or all,
 * and export the displayed entries to a CSV file that is then offered for sharing. historyList
 * holds the full history read from HistoryManager. getDisplayList narrows it by the saved category
 * ids in selectedCategoryId, and refreshDisplaylist puts that narrowed list into the adapter and
 * switches between the list and the empty-state text. Entries whose raw data starts with "http"
 * and still need a title go out in a URL info request limited to one per minute, and the response
 * writes titles and icon URLs back into those icons before saving. Upgrade responses from the
 * server rebuild historyList, and the ad callbacks decide when the content becomes visible.
 */
package jp.teldera.app_barcodereader.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ShareCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.ad.AdEventListener;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdProxy;
import jp.teldera.app_barcodereader.ad.VideoAdEventListener;
import jp.teldera.app_barcodereader.ad.VideoAdProduct;
import jp.teldera.app_barcodereader.ad.VideoAdProxy;
import jp.teldera.app_barcodereader.connect.ConnectClient;
import jp.teldera.app_barcodereader.connect.ConnectRetry;
import jp.teldera.app_barcodereader.connect.IConnectImageResponseV4;
import jp.teldera.app_barcodereader.connect.ImageConnect;
import jp.teldera.app_barcodereader.connect.ImageConnectCacheManagerV4;
import jp.teldera.app_barcodereader.connect.WebUIConnector;
import jp.teldera.app_barcodereader.dialogfragment.ConfirmationDialogFragment;
import jp.teldera.app_barcodereader.dialogfragment.HistoryFilteringCategoryDialogFragment;
import jp.teldera.app_barcodereader.dialogfragment.ProgressDialogFragment;
import jp.teldera.app_barcodereader.dialogfragment.SimpleDialogFragment;
import jp.teldera.app_barcodereader.model.history.HistoryManager;
import jp.teldera.app_barcodereader.model.icon.BaseIconV4;
import jp.teldera.app_barcodereader.model.icon.Source;
import jp.teldera.app_barcodereader.model.json.History;
import jp.teldera.app_barcodereader.model.json.URLInfo;
import jp.teldera.app_barcodereader.model.json.response.CommonResponse;
import jp.teldera.app_barcodereader.model.json.response.URLInfoResponse;
import jp.teldera.app_barcodereader.model.json.response.UpgradeResponse;
import jp.teldera.app_barcodereader.model.log.LogManager;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.model.user.User;
import jp.teldera.app_barcodereader.parser.IconitParser;
import jp.teldera.app_barcodereader.parser.ParseResult;
import jp.teldera.app_barcodereader.ui.UIViewGenerator;
import jp.teldera.app_barcodereader.ui.adapter.HistoryAdapter;
import jp.teldera.app_barcodereader.util.ExportUtil;
import jp.teldera.app_barcodereader.util.FirebaseUtil;
import jp.teldera.app_barcodereader.util.IconUtil;
import jp.teldera.app_barcodereader.util.LogUtil;
import jp.teldera.app_barcodereader.util.LogicUtil;
import jp.teldera.app_barcodereader.util.TimeUtil;

/**
 * Also listens for clicks on the action bar buttons and the popup menu items, and onClick
 * dispatches on the view id. handler, isDestroyView and the connect controller used throughout are
 * not declared here, so they come from ConnectFragmentV4.
 */
public class HistoryFragment extends ConnectFragmentV4 implements View.OnClickListener
{
    /**
     * Minimum gap between URL info requests, in milliseconds: 60 * 1000 = 60000, one minute.
     * postURLInfoRequest adds it to the update time stored in User.
     */
    public static final int URL_NEXT_REQUEST_TIME = 60 * 1000;

    /**
     * The %s receives the current time formatted as yyyyMMddHHmmss, a 14-digit stamp, when the
     * save menu item is clicked.
     */
    public static final String EXPORT_FILENAME_FORMAT = "iconit_history_%s.csv";

    /**
     * Both launchers are registered in field initializers, so they exist before the fragment
     * starts, as the Activity Result API requires. The select launcher returns the document Uri to
     * write to, and the share launcher returns from the share chooser.
     */
    private final ActivityResultLauncher<Intent> mExportSelectLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(), new ExportSelectCallback());
    private final ActivityResultLauncher<Intent> mExportShareLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(), new ExportShareCallback());

    private HistoryAdapter adapter;
    /**
     * The full, unfiltered history. The adapter only receives new lists built from it by
     * getDisplayList.
     */
    private List<BaseIconV4> historyList;
    protected RecyclerView listView;
    protected ViewGroup baseLayout;
    protected PopupWindow menuPopupWindow;
    private TextView nodataText;
    private ProgressBar progressBar;
    /**
     * Set while a delete toast is showing and cleared 2000 ms later. Single and delete-all share
     * it, so repeated deletions inside that window show one toast.
     */
    private boolean isToastShow = false;
    private ViewGroup rootArea;
    private ViewGroup adArea;

    /**
     * Category ids from 0 to 12 that the list is filtered by, loaded from and saved to SettingsV4.
     * A null or empty list means no filter.
     */
    private List<Integer> selectedCategoryId;
    private ViewGroup selectedCategoryArea;
    /**
     * Pixel size of the history_category_button_padding dimension, used as the unit for the
     * category buttons' padding and margins.
     */
    private int categoryBtnPadding;

    /**
     * The banner and the interstitial are both created in loadAdDelay and destroyed in
     * onDestroyView. The interstitial is shown after a share returns.
     */
    private AdProduct ad_product;
    private VideoAdProduct ad_product_interstitial;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState)
    {
        LogUtil.s("HistoryFragment::onCreateView()");
        boolean is_homemenu = false;
        boolean topAreaGone = false;
        // The "topAreaGone" argument hides the top area both in the host activity and in this
        // layout. "back" decides whether the action bar icon is clickable.
        Bundle bundle = getArguments();
        if (bundle != null) {
            topAreaGone = bundle.getBoolean("topAreaGone");
            is_homemenu = bundle.getBoolean("back");
        }
        final FragmentActivity act = getActivity();
        if (act instanceof BaseFragmentActivity) {
            BaseFragmentActivity parent = (BaseFragmentActivity)act;
            parent.setActionBarIconClickable(is_homemenu);//返却ボタンを表示
            parent.setActionBarFunctionButtonVisible(View.VISIBLE);
            parent.setActionbarHelpButtonVisible(View.GONE);
            parent.setTopAreaGone(topAreaGone);
        }
        // History remote config is fetched only when no value is stored yet.
        String remote_config = SettingsV4.getInstance().getConfig_history();
        if (remote_config == null || remote_config.isEmpty()) {
            FirebaseUtil.getRemoteConfig(act);
        }

        baseLayout = (ViewGroup)inflater.inflate(R.layout.fragment_icon_history, container, false);
        if (topAreaGone) {
            baseLayout.findViewById(R.id.top_area).setVisibility(View.GONE);
        }
        rootArea = baseLayout.findViewById(R.id.root);
        selectedCategoryArea = baseLayout.findViewById(R.id.category);
        listView = baseLayout.findViewById(R.id.data_list);
        nodataText = baseLayout.findViewById(R.id.nodata);
        progressBar = baseLayout.findViewById(R.id.progressBar);
        adArea = baseLayout.findViewById(R.id.ad_area);
        menuPopupWindow = UIViewGenerator.createHistoryMenu(this);

        categoryBtnPadding = getResources().getDimensionPixelSize(
            R.dimen.history_category_button_padding);
        // One removable button is added for each saved category id, so the filter bar matches the
        // filter getDisplayList applies below.
        selectedCategoryId = SettingsV4.getInstance().getHistory_filtering_categories();
        if (selectedCategoryId != null) {
            for (Integer i : selectedCategoryId) {
                addSelectedCategoryButton(i);
            }
        }

        listView.setLayoutManager(new LinearLayoutManager(act));
        // historyList must be set before getDisplayList, which returns an empty list while
        // historyList is null.
        historyList = HistoryManager.getInstance().getHistory();
        List<BaseIconV4> displayList = getDisplayList();
        if (displayList == null || displayList.isEmpty()) {
            nodataText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        else {
            nodataText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        adapter = new HistoryAdapter(displayList, new ConnectImageResponse(),
            new HistoryAdapterEventListener());

        listView.setAdapter(adapter);
        // Starts in normal mode with the filter button and the menu. Both are greyed out and
        // unclickable when there is no history.
        setActionbarButton(false);

        // Created on the thread running onCreateView, which is the main thread, so every Runnable
        // posted to it runs on the UI thread. This includes the Runnables posted from connection
        // callbacks.
        handler = new Handler();

        // With ads removed, the content shows at once. Otherwise the root area stays INVISIBLE
        // behind the spinner until the banner listener reports success or failure. loadAdDelay is
        // posted rather than called, so it runs after onCreateView has returned.
        boolean delete_ad = SettingsV4.getInstance().getDeleteAdFlag();
        if (delete_ad) {
            rootArea.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            adArea.setVisibility(View.GONE);
        }
        else {
            rootArea.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);

            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    loadAdDelay();
                }
            });
        }

        // Makes this fragment the observer of the connect controller. onResume enables it and
        // onPause disables it.
        getConnectController().setObserver(this);
        return baseLayout;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        getConnectController().enableObserver();

        final Activity act = getActivity();
        if (act instanceof BaseFragmentActivity) {
            BaseFragmentActivity parent = (BaseFragmentActivity)act;
            parent.setTitleBarVisible(View.VISIBLE);
            parent.setActionBarCaption(
                    MyApplication.getResourceString(R.string.history));
        }

        // A URL title lookup is scheduled 2 seconds after each resume, but only when there is
        // history. postURLInfoRequest still limits it to one request per minute.
        if (historyList != null && !historyList.isEmpty()) {
            handler.postDelayed(delay_postURLInfoRequest, 2 * 1000);
        }

        if (ad_product != null) {
            try {
                ad_product.resume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        getConnectController().disableObserverWait();

        if (ad_product != null) {
            try {
                ad_product.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Uses the same lock as responseURLInfoImpl, so the pending request is not removed while a
        // response is being applied.
        synchronized (this) {
            handler.removeCallbacks(delay_postURLInfoRequest);
        }

        // Each ad is destroyed in its own try, so an exception from the banner does not skip the
        // interstitial. A field is nulled only after its destroy call returns.
        if (ad_product != null) {
            try {
                ad_product.destroy();
                ad_product = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (ad_product_interstitial != null) {
            try {
                ad_product_interstitial.destroy();
                ad_product_interstitial = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        MyApplication.cleanupView(baseLayout);
    }

    @Override
    public void responseUpgradeImpl(final ConnectClient client) throws Exception
    {
        super.responseUpgradeImpl(client);
        // The JSON is read in the calling method. historyList and the adapter are changed only
        // inside the posted Runnable, on the handler's thread.
        final UpgradeResponse response = client.getResponseWithJsonic(UpgradeResponse.class);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                UpgradeResponse upg = response;
                History[] history = upg.getHistory();
                // A null history array leaves historyList as it is and schedules no lookup. The
                // list is still reloaded from HistoryManager at the end.
                if (history != null) {
                    historyList.clear();
                    boolean first = true;
                    for (History hist : history) {
                        Source src = hist.source;
                        try {
                            // Each entry's raw data is parsed again, and its source type string
                            // selects the numeric symbol type set on the result. Any type not
                            // listed falls back to 1. A null type or raw data throws inside the
                            // try, so that entry is skipped like any other failing one.
                            ParseResult rs = IconitParser.parse(src.getRawData().getBytes());
                            {
                                String type = src.getType();
                                if (type.equals("JAN")) {
                                    rs.setSymbolType(4);
                                }
                                else if (type.equals("NW7")) {
                                    rs.setSymbolType(16);
                                }
                                else if (type.equals("CODE39")) {
                                    rs.setSymbolType(32);
                                }
                                else if (type.equals("GS1")) {
                                    rs.setSymbolType(64);
                                }
                                else if (type.equals("GS1Omni")) {
                                    rs.setSymbolType(65);
                                }
                                else if (type.equals("GS1Stacked")) {
                                    rs.setSymbolType(66);
                                }
                                else if (type.equals("GS1Composite")) {
                                    rs.setSymbolType(67);
                                }
                                else if (type.equals("ITF")) {
                                    rs.setSymbolType(128);
                                }
                                else if (type.equals("EAN")) {
                                    rs.setSymbolType(8);
                                }
                                else if (type.equals("DATAMATRIX")) {
                                    rs.setSymbolType(256);
                                }
                                else {
                                    rs.setSymbolType(1);
                                }
                            }

                            // Only results with at least one item become icons. Each icon takes
                            // the server's operation time and title and the source's raw data.
                            if (rs.getItems().length != 0) {
                                BaseIconV4 icon = IconUtil.createPlainIconFromBarcode(rs);
                                icon.setOpTime(hist.opTime);
                                icon.setTitle(hist.title);
                                icon.getSource().rawData = src.rawData;
                                if (first) {
                                    first = false;
                                }
                                historyList.add(icon);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The URL title lookup runs 2 seconds after the rebuild.
                    handler.postDelayed(delay_postURLInfoRequest, 2 * 1000);
                }

                // historyList is reassigned from HistoryManager before refreshing, so the display
                // list is built from the manager's current history.
                historyList = HistoryManager.getInstance().getHistory();
                refreshDisplaylist();
            }
        });
    }

    @Override
    public void responseURLInfoImpl(final ConnectClient cl) throws Exception
    {
        final URLInfoResponse response = cl.getResponseWithJsonic(URLInfoResponse.class);
        // Shares the lock with onDestroyView. If the view is already gone, the stored update time
        // is reset to 0. The one-minute check in postURLInfoRequest then passes on the next
        // attempt, because 0 + 60000 is far below the current time.
        synchronized (this) {
            if (isDestroyView) {
                try {
                    User.getInstance().setUpdateTime(0);
                    User.getInstance().saveUpdateTime();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                try {
                    // param_work_obj holds the URLInfo list that postURLInfoRequest sent. Each
                    // response entry is matched back to it by reqId, and the matched icon gets the
                    // returned title, the icon URL and a new random UUID. Response entries with no
                    // match are ignored.
                    ArrayList<URLInfo> urllist = (ArrayList<URLInfo>)cl.getRequestParam().param_work_obj;
                    LogUtil.s(cl.getResponse());
                    for (CommonResponse url : response.urls) {
                        URLInfo ui = LogicUtil.findURLInfoByRequestId(urllist, url.reqId);
                        if (ui != null) {
                            ui.parent.setTitle(url.title);
                            ui.parent.setUUID(UUID.randomUUID().toString());
                            ui.parent.setIconURL(url.iconURL);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Saved even when applying the response failed partway, so titles already set
                    // are kept.
                    HistoryManager.getInstance().save();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // リフレッシュ
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The list is read again and the adapter refreshed on the handler's
                        // thread.
                        historyList = HistoryManager.getInstance().getHistory();
                        refreshDisplaylist();
                    }
                });
            }
        }
    }

    /**
     * Sends nothing unless more than URL_NEXT_REQUEST_TIME has passed since the stored update
     * time. For example, with a stored time of 1,000,000 ms and a current time of 1,050,000 ms,
     * 1,060,000 is not below the current time, so no request is made. Only non-null icons that
     * need a title and whose raw data starts with "http" are collected.
     */
    public void postURLInfoRequest()
    {
        if (historyList != null) {
            long newtime = User.getInstance().getUpdateTime() + URL_NEXT_REQUEST_TIME;
            long nowtime = System.currentTimeMillis();
            if (newtime < nowtime) {
                ArrayList<URLInfo> urls = new ArrayList<URLInfo>();
                for (BaseIconV4 icon : historyList) {
                    if (icon != null && icon.needTitleRequest()) {
                        if (icon.getSource().rawData.startsWith("http")) {
                            URLInfo ui = new URLInfo(icon, icon.getSource().rawData);
                            urls.add(ui);
                        }
                    }
                }

                // The time is stored before sending, so calls in the next minute are skipped even
                // while this request is pending. When nothing was collected, the time stays
                // unchanged and no request goes out.
                if (!urls.isEmpty()) {
                    try {
                        User.getInstance().setUpdateTime(System.currentTimeMillis());
                        User.getInstance().saveUpdateTime();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    requestURLInfo(urls);
                }
            }
        }
    }

    /**
     * Receives row clicks and delete-button clicks from HistoryAdapter.
     */
    private class HistoryAdapterEventListener implements HistoryAdapter.HistoryEventListener
    {
        /**
         * 履歴データををクリックした時の処理
         */
        @Override
        public void onItemClick(BaseIconV4 icon)
        {
            if (icon == null) {
                return;
            }

            // Icons with an iconit id open in a WebViewFragment, using the URL and POST body that
            // WebUIConnector builds. Other icons open IconDetailNewDecodeResultFragment with the
            // serialized icon. Both are marked as coming from History, and in both cases the
            // bundle is passed to replaceFragment.
            Fragment fragment;
            Bundle bundle;
            if (icon.hasIconitId()) {
                fragment = new WebViewFragment();
                WebUIConnector.WebUIRequest request =
                    WebUIConnector.createIconDetailRequestWithFrom(icon.getIconitId(), "History", null);
                bundle = new Bundle();
                bundle.putString("url", request.url);
                bundle.putBoolean("nav", false);
                bundle.putBoolean("fromTab", true);
                bundle.putString("post", request.post);
            }
            else {
                fragment = new IconDetailNewDecodeResultFragment();
                bundle = new Bundle();
                bundle.putSerializable("icon", icon);
                bundle.putString("prev", "History");
                bundle.putString("from", "History");
                fragment.setArguments(bundle);
            }
            replaceFragment(fragment, "test", true, bundle);
        }

        /**
         * 削除ボタンをクリックした時の処理
         */
        @Override
        public void onDeleteBtnClick(final int position)
        {
            // Nothing is deleted until the confirmation dialog reports R.string.ok as which.
            ConfirmationDialogFragment dlg = new ConfirmationDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("message",
                MyApplication.getResourceString(R.string.confirm_delete));
            dlg.setArguments(bundle);

            dlg.setListener(new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(final DialogInterface dialog, final int which)
                {
                    if (which == R.string.ok) {
                        try {
                            final ProgressDialogFragment pdf = new ProgressDialogFragment();
                            Bundle bundle = new Bundle();
                            bundle.putInt("messageId", R.string.processing);
                            bundle.putBoolean("cancel", false);
                            pdf.setArguments(bundle);
                            pdf.show(getParentFragmentManager(), null);

                            // The work runs 200 ms after the progress dialog, which cannot be
                            // cancelled, is shown. The item is read from the adapter at the
                            // position captured at click time and its cached image is deleted by
                            // uuid. The row is removed only if HistoryManager reports that the
                            // deletion succeeded.
                            handler.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (adapter != null) {
                                        BaseIconV4 icon = adapter.getItem(position);
                                        if (icon != null) {
                                            ImageConnectCacheManagerV4.getInstance().delete(
                                                icon.uuid, true);
                                            if (HistoryManager.getInstance().delete(icon)) {
                                                adapter.deleteData(position);
                                                if (isToastShow == false) {
                                                    isToastShow = true;
                                                    Toast.makeText(getActivity(),
                                                        R.string.memopad_delete_success,
                                                        Toast.LENGTH_SHORT).show();
                                                    handler.postDelayed(new Runnable()
                                                    {
                                                        @Override
                                                        public void run()
                                                        {
                                                            isToastShow = false;
                                                        }
                                                    }, 2000);
                                                }
                                            }
                                            try {
                                                // saveIfNecessary runs whether or not the deletion
                                                // succeeded. Once the adapter is empty, edit mode
                                                // ends and the empty-state text replaces the list.
                                                HistoryManager.getInstance().saveIfNecessary();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            if (adapter.getItemCount() <= 0) {
                                                adapter.setEditMode(false);
                                                setActionbarButton(false);

                                                listView.setVisibility(View.GONE);
                                                nodataText.setVisibility(View.VISIBLE);
                                            }

                                            try {
                                                pdf.dismiss();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }, 200);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            dlg.show(getParentFragmentManager(), null);
        }
    }

    /**
     * アイコン画像取得時の処理
     */
    private class ConnectImageResponse implements IConnectImageResponseV4
    {
        @Override
        public ConnectRetry onConnect(final ImageConnect result, final int pos,
                                      final Object tag, ConnectRetry retry)
        {
            LogUtil.s("onConnect: " + pos + "  updateImage: " + result.isUpdated + "  code: " +
                result.responseCode);
            try {
                if (result.responseCode == 404 && tag != null && tag instanceof BaseIconV4) {
                    BaseIconV4 plain = (BaseIconV4)tag;
                    plain.setIconURL(null);
                }

                if (result.isTextContentType() && tag instanceof BaseIconV4) {
                    BaseIconV4 plain = (BaseIconV4)tag;
                    plain.setIconURL(null);
                }

                if (!result.isUpdated) {
                    return null;
                }

                // findViewHolderForAdapterPosition returns null for a row that is not currently
                // laid out, and then no bitmap is set here.
                final RecyclerView.ViewHolder holder = listView.findViewHolderForAdapterPosition(
                    pos);
                if (holder instanceof HistoryAdapter.ViewHolder) {
                    final HistoryAdapter.ViewHolder historyHolder = (HistoryAdapter.ViewHolder)holder;
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            historyHolder.setIconImageBitmap(result.img);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return retry;
        }
    }

    @Override
    public void onClick(View v)
    {
        // Every click is ignored while canClick() returns false.
        if (canClick()) {
            switch (v.getId()) {
                // Delete all: after confirmation and a 200 ms delay, each item the adapter holds
                // is removed from the image cache and from HistoryManager. The adapter is then
                // emptied and the empty state shown. The loop only visits adapter items, so with a
                // category filter active, entries outside the filter are not passed to delete.
                case R.id.actionbar_remove_all_trash_button:
                    ConfirmationDialogFragment dlg = new ConfirmationDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("message",
                        MyApplication.getResourceString(R.string.confirm_delete));
                    dlg.setArguments(bundle);
                    dlg.setListener(new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which)
                        {
                            if (which == R.string.ok) {
                                final ProgressDialogFragment pdf = new ProgressDialogFragment();
                                Bundle bundle = new Bundle();
                                bundle.putInt("messageId", R.string.processing);
                                bundle.putBoolean("cancel", false);
                                pdf.setArguments(bundle);
                                pdf.show(getParentFragmentManager(), null);
                                handler.postDelayed(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        try {
                                            if (adapter != null) {
                                                int size = adapter.getItemCount();
                                                for (int i = 0; i < size; i++) {
                                                    BaseIconV4 icon = adapter.getItem(i);
                                                    if (icon != null) {
                                                        ImageConnectCacheManagerV4.getInstance().
                                                            delete(icon.uuid, true);
                                                        HistoryManager.getInstance().delete(icon);
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            HistoryManager.getInstance().saveIfNecessary();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // deleteDataAll and the UI reset run even if the loop
                                        // threw.
                                        adapter.deleteDataAll();

                                        setActionbarButton(false);

                                        listView.setVisibility(View.GONE);
                                        nodataText.setVisibility(View.VISIBLE);

                                        try {
                                            pdf.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (isToastShow == false) {
                                            isToastShow = true;
                                            Toast.makeText(getActivity(),
                                                    R.string.delete_trash_icon,
                                                    Toast.LENGTH_SHORT).show();
                                            handler.postDelayed(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    isToastShow = false;
                                                }
                                            }, 2000);
                                        }
                                    }
                                }, 200);
                            }
                        }
                    });
                    dlg.show(getParentFragmentManager(), null);
                    break;

                // In edit mode this button reads Done and leaves edit mode. Otherwise it opens the
                // category filter dialog with the current ids preselected.
                case R.id.actionbar_function_button:
                    if (adapter != null) {
                        if (adapter.getEditMode()) {
                            setActionbarButton(false);
                            adapter.setEditMode(false);
                        }
                        else {
                            HistoryFilteringCategoryDialogFragment filterDlg =
                                new HistoryFilteringCategoryDialogFragment();
                            filterDlg.setSelected(selectedCategoryId);
                            filterDlg.setListener(
                                new HistoryFilteringCategoryDialogFragment.OnClickListener()
                            {
                                @Override
                                public void onOkClick(final ArrayList<Integer> list)
                                {

                                    // A null list from the dialog changes nothing. Otherwise the
                                    // buttons are rebuilt, and each id that was not in the
                                    // previous selection is logged once. For example, going from
                                    // [1] to [1, 3] logs only "mail" for 3. Ids outside 0 to 12
                                    // get no button and no log.
                                    if (list != null) {
                                        // 選択カテゴリボタンの再作成
                                        if (selectedCategoryArea != null) {
                                            selectedCategoryArea.removeAllViews();
                                            for (Integer i : list) {
                                                addSelectedCategoryButton(i);

                                                // フィルタリング追加イベント送出
                                                if (selectedCategoryId == null ||
                                                    !selectedCategoryId.contains(i))
                                                {
                                                    String categorystr = null;
                                                    switch (i) {
                                                        case 0:
                                                            categorystr = "other";
                                                            break;
                                                        case 1:
                                                            categorystr = "url";
                                                            break;
                                                        case 2:
                                                            categorystr = "text";
                                                            break;
                                                        case 3:
                                                            categorystr = "mail";
                                                            break;
                                                        case 4:
                                                            categorystr = "address";
                                                            break;
                                                        case 5:
                                                            categorystr = "jan";
                                                            break;
                                                        case 6:
                                                            categorystr = "nw7";
                                                            break;
                                                        case 7:
                                                            categorystr = "code39";
                                                            break;
                                                        case 8:
                                                            categorystr = "code128";
                                                            break;
                                                        case 9:
                                                            categorystr = "icon";
                                                            break;
                                                        case 10:
                                                            categorystr = "gs1databar-limited";
                                                            break;
                                                        case 11:
                                                            categorystr = "itf";
                                                            break;
                                                        case 12:
                                                            categorystr = "datamatrix";
                                                            break;
                                                    }

                                                    if (categorystr != null) {
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("category", categorystr);
                                                        LogManager.getInstance().
                                                            addLogByViewCounts("History_Filtering",
                                                                "", true, bundle);
                                                    }
                                                }
                                            }
                                        }

                                        // The new list replaces the selection, is saved to
                                        // settings, and the display list is rebuilt from it.
                                        selectedCategoryId = list;
                                        try {
                                            SettingsV4.getInstance().
                                                setHistory_filtering_categories(selectedCategoryId);
                                            SettingsV4.getInstance().save();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        refreshDisplaylist();
                                    }
                                }
                            });
                            filterDlg.show(getParentFragmentManager(), null);
                        }
                    }
                    break;

                case R.id.actionbar_menu:
                    if (menuPopupWindow != null) {
                        Activity act = getActivity();
                        if (act != null) {
                            // The popup is anchored to the view that the activity finds under the
                            // clicked id.
                            menuPopupWindow.showAsDropDown(act.findViewById(v.getId()));
                        }
                    }
                    break;

                // Switches edit mode in the adapter and in the action bar together, then closes
                // the popup menu.
                case R.id.edit:
                    if (adapter != null) {
                        boolean on = !adapter.getEditMode();
                        setActionbarButton(on);
                        adapter.setEditMode(on);
                    }
                    try {
                        menuPopupWindow.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.save:
                    SimpleDateFormat sdf =
                        new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                    Date date = new Date();
                    // Asks for a destination through mExportSelectLauncher, suggesting
                    // iconit_history_ plus the 14-digit stamp plus .csv. The file is written in
                    // ExportSelectCallback.
                    ExportUtil.requestOutputTextCsv(
                        String.format(EXPORT_FILENAME_FORMAT, sdf.format(date)),
                        mExportSelectLauncher);

                    try {
                        menuPopupWindow.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * URL情報リクエストの遅延実行
     */
    private Runnable delay_postURLInfoRequest = new Runnable()
    {
        @Override
        public void run()
        {
            // The same Runnable instance is posted from onResume and after an upgrade, and removed
            // in onDestroyView. removeCallbacks matches by instance, which is why it is kept in a
            // field.
            postURLInfoRequest();
        }
    };

    /**
     * CSVファイルの保存完了メッセージダイアログ表示
     */
    private void showExportDoneMsg()
    {
        // Shown after the share screen returns when no interstitial is loaded, and after the
        // interstitial ends or fails to show.
        final SimpleDialogFragment dlg = new SimpleDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("message",
            MyApplication.getResourceString(R.string.history_export_done_msg));
        dlg.setArguments(bundle);
        dlg.show(getParentFragmentManager(), null);
    }

    /**
     * true switches the action bar to edit mode: the menu is hidden, the function button shows
     * Done, the delete-all button appears, and the category bar is hidden. false restores the
     * filter button and the menu. When historyList, the full history, is null or empty, both are
     * greyed and have no click listener, and the category bar stays hidden.
     */
    private void setActionbarButton(boolean isEnabled)
    {
        Activity act = getActivity();
        if (act instanceof BaseFragmentActivity) {
            if (isEnabled) {
                BaseFragmentActivity parent = (BaseFragmentActivity)act;
                parent.setActionBarMenuVisible(View.GONE);
                parent.setActionBarFunctionButtonVisible(View.VISIBLE);
                parent.getActionBarFunctionButton().setOnClickListener(this);
                parent.getActionBarFunctionButton().setText(R.string.done);
                parent.getActionBarFunctionButton().setTextColor(Color.BLACK);
                parent.setActionBarRemoveAllTrashButtonVisible(View.VISIBLE);
                parent.getActionBarRemoveAllTrashButton().setOnClickListener(this);
                parent.getActionBarRemoveAllTrashButton().setBackgroundResource(
                    R.drawable.btn_delete);
                parent.getActionBarRemoveAllTrashButton().setText(R.string.edit_delete_all);
                parent.getActionBarRemoveAllTrashButton().setTextColor(Color.WHITE);
                if (selectedCategoryArea != null) {
                    selectedCategoryArea.setVisibility(View.GONE);
                }
            }
            else {
                BaseFragmentActivity parent = (BaseFragmentActivity)act;
                parent.setActionBarMenuVisible(View.VISIBLE);
                parent.setActionBarFunctionButtonVisible(View.VISIBLE);
                parent.getActionBarFunctionButton().setText(R.string.history_filtering);
                parent.setActionBarRemoveAllTrashButtonVisible(View.GONE);
                if (historyList == null || historyList.isEmpty()) {
                    parent.getActionBarMenu().setOnClickListener(null);
                    parent.getActionBarMenu().setColorFilter(Color.GRAY);

                    parent.getActionBarFunctionButton().setOnClickListener(null);
                    parent.getActionBarFunctionButton().setTextColor(Color.GRAY);

                    if (selectedCategoryArea != null) {
                        selectedCategoryArea.setVisibility(View.GONE);
                    }
                }
                else {
                    parent.getActionBarMenu().setOnClickListener(this);
                    parent.getActionBarMenu().setColorFilter(null);

                    parent.getActionBarFunctionButton().setOnClickListener(this);
                    parent.getActionBarFunctionButton().setTextColor(Color.BLACK);

                    if (selectedCategoryArea != null) {
                        selectedCategoryArea.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    private void addSelectedCategoryButton(final int id)
    {
        // Maps an id from 0 to 12 to its label. Any other id returns without adding a button, and
        // nothing happens when the category area is missing.
        if (selectedCategoryArea != null) {
            int category;
            switch (id) {
                case 0:
                    category = R.string.history_category_other;
                    break;
                case 1:
                    category = R.string.history_category_url;
                    break;
                case 2:
                    category = R.string.history_category_text;
                    break;
                case 3:
                    category = R.string.history_category_email;
                    break;
                case 4:
                    category = R.string.history_category_address;
                    break;
                case 5:
                    category = R.string.history_category_jan;
                    break;
                case 6:
                    category = R.string.history_category_nw7;
                    break;
                case 7:
                    category = R.string.history_category_code39;
                    break;
                case 8:
                    category = R.string.history_category_ean128;
                    break;
                case 9:
                    category = R.string.history_category_icon;
                    break;
                case 10:
                    category = R.string.history_category_gs1;
                    break;
                case 11:
                    category = R.string.history_category_itf;
                    break;
                case 12:
                    category = R.string.history_category_datamatrix;
                    break;
                default:
                    return;
            }

            Button btn = new Button(getActivity());
            btn.setAllCaps(false);
            btn.setBackgroundResource(R.drawable.btn_round_frame_bluewhite);
            btn.setCompoundDrawablePadding(categoryBtnPadding);
            btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.close_black, 0);
            btn.setMinHeight(0);
            btn.setMinimumHeight(0);
            // With categoryBtnPadding as the unit, padding is 3 units on the left, 1 on the top
            // and bottom, and 2 on the right, where the close icon sits.
            btn.setPadding(categoryBtnPadding * 3, categoryBtnPadding, categoryBtnPadding * 2,
                categoryBtnPadding);
            btn.setText(category);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            btn.setTextColor(Color.BLACK);

            // イベントリスナーを登録
            btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        try {
                            // A click removes the button and its id from the selection.
                            // Integer.valueOf makes List.remove match by value, because
                            // remove(int) would treat id as an index. The selection is then saved
                            // and the list refreshed.
                            selectedCategoryArea.removeView(view);
                            if (selectedCategoryId != null) {
                                selectedCategoryId.remove(Integer.valueOf(id));
                                try {
                                    SettingsV4.getInstance().
                                        setHistory_filtering_categories(selectedCategoryId);
                                    SettingsV4.getInstance().save();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            refreshDisplaylist();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(categoryBtnPadding, categoryBtnPadding, categoryBtnPadding,
                categoryBtnPadding);
            btn.setLayoutParams(params);
            selectedCategoryArea.addView(btn);
        }
    }

    /**
     * カテゴリ選択に応じたデータリストの取得
     */
    public List<BaseIconV4> getDisplayList()
    {
        // Always returns a new list, which is empty when historyList is null. With no filter it
        // holds all history. Otherwise each icon type maps to a category id, types not listed map
        // to 0 (other), and icons with a null type are dropped. For example, a "PlainTel" icon
        // maps to 4 and shows when 4 (address) is selected.
        List<BaseIconV4> result = new ArrayList<BaseIconV4>();
        if (historyList != null) {
            if (selectedCategoryId == null || selectedCategoryId.isEmpty()) {
                result.addAll(historyList);
            }
            else {
                for (BaseIconV4 icon : historyList) {
                    String type = icon.getType();
                    if (type != null) {
                        int categoryId = 0;
                        switch (type) {
                        case "PlainUrl":
                            categoryId = 1;
                            break;
                        case "PlainText":
                            categoryId = 2;
                            break;
                        case "PlainMail":
                            categoryId = 3;
                            break;
                        case "PlainAddress":
                        case "PlainTel":
                            categoryId = 4;
                            break;
                        case "PlainProducts":
                            categoryId = 5;
                            break;
                        case "PlainNw7":
                            categoryId = 6;
                            break;
                        case "PlainCode39":
                            categoryId = 7;
                            break;
                        case "PlainEan":
                            categoryId = 8;
                            break;
                        case "Plain":
                        case "Profile":
                        case "Entity":
                            categoryId = 9;
                            break;
                        case "PlainGs1":
                        case "PlainGs1Omni":
                        case "PlainGs1Stacked":
                        case "PlainGs1Composite":
                            categoryId = 10;
                            break;
                        case "PlainITF":
                            categoryId = 11;
                            break;
                        case "PlainDataMatrix":
                            categoryId = 12;
                            break;
                        }

                        if (selectedCategoryId.contains(categoryId)) {
                            result.add(icon);
                        }
                    }
                }
            }
        }

        return result;
    }

    public void refreshDisplaylist()
    {
        // Does nothing before the adapter exists. Otherwise it gives the adapter the filtered list
        // and shows the empty text when there are no items.
        List<BaseIconV4> li = getDisplayList();
        if (adapter != null) {
            adapter.setList(li);

            int size = adapter.getItemCount();
            if (size <= 0) {
                nodataText.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
            else {
                nodataText.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    private class ExportSelectCallback implements ActivityResultCallback<ActivityResult>
    {
        @Override
        public void onActivityResult(ActivityResult result)
        {
            // Acts only on RESULT_OK with a non-null Uri. It builds the CSV from the adapter's
            // items, writes it through the ContentResolver, and, if the write succeeds, opens a
            // share chooser for that Uri with read permission granted. If the share cannot be
            // launched, a toast is shown.
            if (result != null && result.getResultCode() == Activity.RESULT_OK) {
                Intent intent = result.getData();
                if (intent != null) {
                    final Uri uri = intent.getData();
                    if (uri != null && handler != null) {
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Activity act = getActivity();
                                if (act != null) {
                                    ContentResolver resolver = act.getContentResolver();
                                    String data = createExportData();

                                    boolean ret = ExportUtil.executeOutputText(resolver, uri, data);
                                    if (ret) {
                                        try {
                                            ShareCompat.IntentBuilder builder =
                                                new ShareCompat.IntentBuilder(act);
                                            builder.setChooserTitle(R.string.history_export);
                                            builder.setType("text/csv");
                                            builder.setStream(uri);
                                            Intent intent = builder.createChooserIntent();
                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            mExportShareLauncher.launch(intent);
                                        } catch (Exception e) {
                                            Toast.makeText(getActivity().getApplicationContext(),
                                                R.string.failed_share, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    private class ExportShareCallback implements ActivityResultCallback<ActivityResult>
    {
        @Override
        public void onActivityResult(ActivityResult result)
        {
            // 共有画面から戻ってきた時の処理
            LogManager.getInstance().addLogByViewCounts("History_Export", "", true);

            if (ad_product_interstitial != null && ad_product_interstitial.isLoaded()) {
                ad_product_interstitial.show(handler, getActivity());
            }
            else {
                showExportDoneMsg();
            }
        }
    }

    // CSVの項目内のダブルクォートをエスケープ
    private static String escapeCsv(String value)
    {
        // Doubles each quote, so He said "hi" becomes He said ""hi"". String.valueOf turns a null
        // value into the text "null".
        return String.valueOf(value).replace("\"", "\"\"");
    }

    /**
     * CSV出力用データの作成
     */
    private String createExportData()
    {
        // Writes a header of four quoted, localized column names, then one row per adapter item,
        // so the export follows the current category filter. Each row ends with \n.
        StringBuilder sb = new StringBuilder();

        sb.append("\"");
        sb.append(MyApplication.getResourceString(R.string.history_item_date));
        sb.append("\",\"");
        sb.append(MyApplication.getResourceString(R.string.history_item_category));
        sb.append("\",\"");
        sb.append(MyApplication.getResourceString(R.string.history_item_data));
        sb.append("\",\"");
        sb.append(MyApplication.getResourceString(R.string.history_item_title));
        sb.append("\"\n");

        if (adapter != null) {
            int size = adapter.getItemCount();
            for (int i = 0; i < size; i++) {
                BaseIconV4 icon = adapter.getItem(i);
                if (icon != null) {
                    // The type picks both the category label and the title getter. The labels use
                    // the same grouping as getDisplayList, and null or unlisted types are labelled
                    // other.
                    String category = icon.getType();

                    // 日時
                    sb.append("\"");
                    sb.append(TimeUtil.getDateFromGMT(icon.opTime));
                    sb.append("\",");

                    // カテゴリ
                    String nameCategory =
                        MyApplication.getResourceString(R.string.history_category_other);
                    if (category != null) {
                        switch (category) {
                        case "PlainUrl":
                            nameCategory =
                                MyApplication.getResourceString(R.string.history_category_url);
                            break;
                        case "PlainText":
                            nameCategory =
                                MyApplication.getResourceString(R.string.history_category_text);
                            break;
                        case "PlainMail":
                            nameCategory =
                                MyApplication.getResourceString(R.string.history_category_email);
                            break;
                        case "PlainAddress":
                        case "PlainTel":
                            nameCategory =
                                MyApplication.getResourceString(R.string.history_category_address);
                            break;
                        case "PlainProducts":
                            nameCategory =
                                MyApplication.getResourceString(R.string.history_category_jan);
                            break;
                        case "PlainNw7":
                            nameCategory =
                                MyApplication.getResourceString(R.string.history_category_nw7);
                            break;
                        case "PlainCode39":
                            nameCategory =
                                MyApplication.getResourceString(R.string.history_category_code39);
                            break;
                        case "PlainEan":
                            nameCategory =
                                MyApplication.getResourceString(R.string.history_category_ean128);
                            break;
                        case "Plain":
                        case "Profile":
                        case "Entity":
                            nameCategory =
                                MyApplication.getResourceString(R.string.history_category_icon);
                            break;
                        case "PlainGs1":
                        case "PlainGs1Omni":
                        case "PlainGs1Stacked":
                        case "PlainGs1Composite":
                            nameCategory =
                                MyApplication.getResourceString(R.string.history_category_gs1);
                            break;
                        case "PlainITF":
                            nameCategory =
                                MyApplication.getResourceString(R.string.history_category_itf);
                            break;
                        case "PlainDataMatrix":
                            nameCategory =
                                MyApplication.getResourceString(R.string.history_category_datamatrix);
                            break;
                        }
                    }

                    sb.append("\"");
                    sb.append(nameCategory);
                    sb.append("\",\"");

                    // コンテンツ
                    sb.append(escapeCsv(icon.getSource().rawData));
                    sb.append("\",");

                    // タイトル
                    String title;
                    // URL and address entries use the detail-result title. Every other type,
                    // PlainTel included, uses getIconTitle. A null title becomes an empty field.
                    if ("PlainUrl".equals(category)) {
                        title = icon.getIconTitleForIconDetailDecodeResult();
                    }
                    else if ("PlainAddress".equals(category)) {
                        title = icon.getIconTitleForIconDetailDecodeResult();
                    }
                    else {
                        title = icon.getIconTitle();
                    }

                    if (title == null) {
                        title = "";
                    }

                    sb.append("\"");
                    sb.append(escapeCsv(title));
                    sb.append("\"\n");
                }
            }
        }

        return sb.toString();
    }

    private void loadAdDelay()
    {
        try {
            // The banner listener makes the root area visible and hides the spinner on either
            // outcome, showing adArea only when an ad arrived.
            AdEventListener adEventListener = new AdEventListener() {
                @Override
                public void onReceiveAd()
                {
                    try {
                        rootArea.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        adArea.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailedToReceiveAd()
                {
                    try {
                        rootArea.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        adArea.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            ad_product = AdProxy.adCreator_history_anchored().create(getActivity(),
                adEventListener);
            ad_product.intoView(adArea);
            ad_product.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Created in its own try, so a failure while creating the banner does not prevent the
        // interstitial. Its end and show-failure callbacks both show the export done message.
        try {
            ad_product_interstitial = VideoAdProxy.adCreator_history().create(getActivity(),
                new VideoAdEventListener() {
                    @Override
                    public void onFailedToReceiveAd()
                    {

                    }

                    @Override
                    public void onReceiveAd()
                    {

                    }

                    @Override
                    public void onVideoEnd()
                    {
                        showExportDoneMsg();
                    }

                    @Override
                    public void onFailedToShowAd()
                    {
                        showExportDoneMsg();
                    }
                });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
