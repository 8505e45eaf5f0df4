/*
 * Lists saved QR cards from QRCardHistoryManager and lets the user open one for editing or delete
 * entries in an edit mode. onCreateView reads the history once and shows either the list or a
 * no-data label. With history, the action bar function button is black and uses this fragment as
 * its listener; with none, it is grey and has no listener. onClick toggles the adapter's edit mode
 * and the button caption. The inner listener handles row taps and delete taps, and after a delete
 * that empties the list it restores the same empty state onCreateView sets up.
 */
package jp.teldera.app_barcodereader.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.model.qrcard.QRCard;
import jp.teldera.app_barcodereader.model.qrcard.QRCardHistoryManager;
import jp.teldera.app_barcodereader.ui.adapter.QRCardHIstoryAdapter;

public class QRCardHistoryFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView listView;
    private TextView nodataText;
    private ViewGroup baseLayout;
    private QRCardHIstoryAdapter adapter;
    /**
     * True for 2000 ms after a delete toast is shown, so rapid deletes produce one toast instead
     * of a queue of them.
     */
    private boolean isToastShow;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) activity).setActionBarIconClickable(true);
            ((BaseFragmentActivity) activity).setActionBarMenuVisible(View.GONE);
            ((BaseFragmentActivity) activity).setActionBarFunctionButtonVisible(View.VISIBLE);
            ((BaseFragmentActivity) activity).getActionBarFunctionButton().setText(R.string.edit);
        }

        baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_qrcard_history, container, false);
        listView = baseLayout.findViewById(R.id.listView);
        nodataText = baseLayout.findViewById(R.id.nodata);


        // The raw List goes straight to the adapter; null and size zero both lead to the empty
        // layout.
        List history = QRCardHistoryManager.getInstance().getHistory();
        if(history == null || history.size() <= 0) {
            nodataText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            if (activity instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity) activity).getActionBarFunctionButton().setOnClickListener(null);
                ((BaseFragmentActivity) activity).getActionBarFunctionButton().setTextColor(Color.GRAY);
            }
        }else {
            nodataText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            if (activity instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity) activity).getActionBarFunctionButton().setOnClickListener(this);
                ((BaseFragmentActivity) activity).getActionBarFunctionButton().setTextColor(Color.BLACK);
            }
        }

        // Created even when the history is null or empty, so onClick and the delete listener find
        // an adapter until onDestroyView clears it.
        adapter = new QRCardHIstoryAdapter(history, new QRCardListAdapterEventListener());
        listView.setLayoutManager(new LinearLayoutManager(activity));
        listView.setAdapter(adapter);

        return baseLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        FragmentActivity activity = getActivity();
        if (activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) activity).setTitleBarVisible(View.VISIBLE);
            ((BaseFragmentActivity) activity).setActionBarCaption(MyApplication.getResourceString(R.string.qrcard_history));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // adapter is nulled first, so a later onClick or row tap hits its null check and does
        // nothing; setAdapter(null) detaches the adapter before the RecyclerView reference is
        // dropped.
        adapter = null;
        listView.setAdapter(null);
        listView = null;
        MyApplication.cleanupView(baseLayout);
    }


    @Override
    public void onClick(View v) {
        if(!canClick()) return;

        int id = v.getId();
        // Only the action bar function button is handled; in this class it is the one view given
        // this listener.
        if(id == R.id.actionbar_function_button && adapter != null) {
            boolean b = false;
            // With items, edit mode flips; with none, b stays false, so the tap only switches edit
            // mode off and resets the caption to edit.
            if (adapter.getItemCount() > 0) {
                b = !adapter.getEditMode();
            }

            adapter.setEditMode(b);

            FragmentActivity activity = getActivity();
            if (activity instanceof BaseFragmentActivity) {
                if(b) {
                    ((BaseFragmentActivity) activity).getActionBarFunctionButton().setText(R.string.done);
                }else {
                    ((BaseFragmentActivity) activity).getActionBarFunctionButton().setText(R.string.edit);
                }
            }
        }
    }

    private class QRCardListAdapterEventListener implements QRCardHIstoryAdapter.QRCardEventListener {

        @Override
        public void onItemClick(int position) {
            // Skips taps that arrive after onDestroyView has nulled adapter.
            if (adapter != null) {
                // data is QRCard format
                QRCardInputFragment fragment = new QRCardInputFragment();
                Bundle bundle = new Bundle();
                // The same bundle is set as the fragment's arguments and passed to
                // replaceFragment. QRCardInputFragment reads position and data from getArguments,
                // and the non-null data makes it overwrite this entry with set instead of adding a
                // new one.
                bundle.putInt("position", position);
                bundle.putSerializable("data", adapter.getItem(position));
                fragment.setArguments(bundle);
                replaceFragment(fragment, "test", true, bundle);
            }
        }

        @Override
        public void onDeleteBtnClick(QRCard data) {
            if(data != null) {
                // Saving and the toast happen only when the manager reports that the delete
                // succeeded; a save failure is printed and not shown to the user.
                if(QRCardHistoryManager.getInstance().delete(data)) {
                    try {
                        QRCardHistoryManager.getInstance().save();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if(!isToastShow) {
                        isToastShow = true;
                        Toast.makeText(getActivity(), R.string.qrcard_delete_success, Toast.LENGTH_SHORT).show();
                        // Uses the inherited handler; the delayed reset reopens the toast gate
                        // after 2000 ms.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isToastShow = false;
                            }
                        }, 2000);
                    }
                }

                // Checked whether or not the delete succeeded. Once the adapter reports no items,
                // edit mode ends and the screen returns to the empty state: no-data label shown,
                // caption reset to edit, listener removed and text grey.
                if(adapter.getItemCount() <= 0) {
                    adapter.setEditMode(false);
                    listView.setVisibility(View.GONE);
                    nodataText.setVisibility(View.VISIBLE);
                    FragmentActivity activity = getActivity();
                    if (activity instanceof BaseFragmentActivity) {
                        ((BaseFragmentActivity) activity).getActionBarFunctionButton().setText(R.string.edit);
                        ((BaseFragmentActivity) activity).getActionBarFunctionButton().setOnClickListener(null);
                        ((BaseFragmentActivity) activity).getActionBarFunctionButton().setTextColor(Color.GRAY);
                    }
                }
            }
        }
    }
}
