/*
 * Shows the QR card menu: a one-column list with two link rows, create and history, plus an ad
 * placed in the layout's ad area. Tapping a row replaces this fragment with the input screen or
 * the history screen. onCreateView builds the list and posts loadAdDelay, which creates the ad and
 * stores it in ad_product. onResume, onPause and onDestroyView then resume, pause and destroy that
 * same object whenever it is non-null. Every ad call is wrapped in a catch, so a failing ad leaves
 * the menu usable.
 */
package jp.teldera.app_barcodereader.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdProxy;
import jp.teldera.app_barcodereader.model.settings.SettingsItem;
import jp.teldera.app_barcodereader.ui.adapter.SettingsAdapter;
import jp.teldera.app_barcodereader.util.LogUtil;

public class QRCardFragment extends BaseFragment {
    private AdProduct ad_product;
    private ViewGroup baseLayout;

    /**
     * Row ids: each is passed as the first SettingsItem argument and matched again as the section
     * value in the click listener, so a new row needs a new constant handled in both places.
     */
    public static final int ITEM_CREATE = 1;
    public static final int ITEM_HISTORY = 2;

    private final SettingsAdapter.SettingsEventListener itemListener = new SettingsAdapter.SettingsEventListener() {
        @Override
        public void onItemClick(int section, boolean right_item) {
            // Returns early when canClick rejects the tap, leaving clickedDelay untouched.
            if(!canClick()) return;
            try {
                switch(section) {
                    case ITEM_CREATE:
                        // The back-stack flag is true so back returns to this menu; both branches
                        // use the same tag and pass no arguments, so the input screen opens empty
                        // in create mode.
                        replaceFragment(new QRCardInputFragment(), "test", true, null);
                        break;
                    case ITEM_HISTORY:
                       replaceFragment(new QRCardHistoryFragment(), "test", true, null);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs after either branch, after a caught exception, and for a section matching
            // neither constant, placing clickedDelay 300 ms ahead of the current time.
            clickedDelay = System.currentTimeMillis() + 300;
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        // The action bar is configured only when the host is a BaseFragmentActivity; this menu
        // keeps both the function button and the menu hidden.
        if (activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) activity).setActionBarIconClickable(true);
            ((BaseFragmentActivity) activity).setActionBarMenuVisible(View.GONE);
            ((BaseFragmentActivity) activity).setActionBarFunctionButtonVisible(View.GONE);
        }

        baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_qrcard, container, false);

        RecyclerView menu_list = baseLayout.findViewById(R.id.menu_list);

        menu_list.setLayoutManager(new LinearLayoutManager(getActivity()));

        List<SettingsItem> items = new ArrayList<>();
        items.add(new SettingsItem(ITEM_CREATE, SettingsItem.LAYOUT_TYPE_LINK, R.mipmap.qrcard_create, R.string.qrcard_create));
        items.add(new SettingsItem(ITEM_HISTORY, SettingsItem.LAYOUT_TYPE_LINK, R.mipmap.qrcard_history, R.string.qrcard_history));
        menu_list.setAdapter(new SettingsAdapter(items, itemListener));

        // load the ad after the view has been set up
        handler = new Handler();
        // new Handler() uses the calling thread's looper, so loadAdDelay runs from a later message
        // after this method has returned baseLayout.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadAdDelay();
            }
        });

        return baseLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        FragmentActivity activity = getActivity();
        if (activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) activity).setTitleBarVisible(View.VISIBLE);
            ((BaseFragmentActivity) activity).setActionBarCaption(MyApplication.getResourceString(R.string.qrcard_title));
        }

        // ad_product is null until loadAdDelay has created it, and again after onDestroyView
        // destroys it, so this guard skips resume in both cases.
        if (ad_product != null) {
            try {
                ad_product.resume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (ad_product != null) {
            try {
                ad_product.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (ad_product != null) {
            try {
                ad_product.destroy();
                // Cleared only when destroy returns normally; if destroy throws, the field keeps
                // the old object.
                ad_product = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        MyApplication.cleanupView(baseLayout);
    }

    /**
     * Creates the ad through the QR card creator, attaches it to the ad_area view and starts it,
     * in that order. A failure at any step is only logged. If create succeeded before intoView or
     * start threw, ad_product stays set and later lifecycle callbacks still act on it.
     */
    private void loadAdDelay() {
        try {
            ad_product = AdProxy.adCreator_qrcard().create(getActivity());
            ad_product.intoView(baseLayout.findViewById(R.id.ad_area));
            ad_product.start();
        } catch(Exception e) {
            LogUtil.e("QRCardFragment.loadAdDelay", e.toString());
        }
    }
}
