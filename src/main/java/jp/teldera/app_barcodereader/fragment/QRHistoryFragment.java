/*
 * Lists the saved QR history entries from the QRHistoryManager singleton and lets the user open,
 * lock or delete them. onCreateView reads the list and hands it to a QRHistoryDataAdapter together
 * with an inner event listener. It then shows either the list or a no-data text, and the
 * activity's action bar function button becomes an edit/done toggle that is enabled, in black,
 * only when entries exist. The listener's lock and delete callbacks save the manager at once, and
 * onPause saves again, with any save failure only printed. After a deletion that leaves the
 * adapter empty, the screen falls back to the no-data state.
 */
package jp.teldera.app_barcodereader.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.model.qr.QRHistoryData;
import jp.teldera.app_barcodereader.model.qr.QRHistoryManager;
import jp.teldera.app_barcodereader.ui.adapter.QRHistoryDataAdapter;

public class QRHistoryFragment extends BaseFragment implements View.OnClickListener {

    /**
     * True while a delete toast is showing; a delayed runnable clears it 2000 ms later, so a burst
     * of deletions produces one toast.
     */
    private boolean isToastShow;

    private RecyclerView listView;
    private TextView nodataText;

    private ViewGroup baseLayout;

    private QRHistoryDataAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        FragmentActivity activity = getActivity();
        // Every action bar change is guarded by this type check, so hosting in any other activity
        // only skips the bar setup.
        if (activity instanceof BaseFragmentActivity){
            ((BaseFragmentActivity)activity).setActionBarIconClickable(true);
            ((BaseFragmentActivity)activity).setActionBarMenuVisible(View.GONE);
            ((BaseFragmentActivity)activity).setActionBarFunctionButtonVisible(View.VISIBLE);
            ((BaseFragmentActivity)activity).getActionBarFunctionButton().setText(R.string.edit);
        }

        baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_qr_history, container, false);
        listView = baseLayout.findViewById(R.id.listView);

        // 履歴がない場合のテキスト表示
        nodataText = baseLayout.findViewById(R.id.nodata);
        List<QRHistoryData> historyDatas = QRHistoryManager.getInstance().getHitoryDatas();
        // This same list object is passed to the adapter below, so the visibility choice and the
        // adapter start from the same entries.
        if (historyDatas.size() > 0){
            nodataText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            if (activity instanceof BaseFragmentActivity){
                ((BaseFragmentActivity)activity).getActionBarFunctionButton().setOnClickListener(this);
                ((BaseFragmentActivity)activity).getActionBarFunctionButton().setTextColor(Color.BLACK);
            }
        }
        else{
            nodataText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            // Removing the listener and greying the text disables the edit toggle while there is
            // nothing to edit.
            if (activity instanceof BaseFragmentActivity){
                ((BaseFragmentActivity)activity).getActionBarFunctionButton().setOnClickListener(null);
                ((BaseFragmentActivity)activity).getActionBarFunctionButton().setTextColor(Color.GRAY);
            }
        }

        // The listener is an inner class so its callbacks can reach this fragment's adapter, views
        // and toast flag.
        adapter = new QRHistoryDataAdapter(historyDatas, new QRHistoryListAdapterEventListener());
        listView.setLayoutManager(new LinearLayoutManager(activity));
        listView.setAdapter(adapter);

        return baseLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseFragmentActivity){
            ((BaseFragmentActivity)activity).setTitleBarVisible(View.VISIBLE);
            ((BaseFragmentActivity)activity).setActionBarCaption(MyApplication.getResourceString(R.string.qrcard_history));
        }
    }

    @Override
    public void onPause(){
        super.onPause();

        try
        {
            // Persists whatever the lock and delete actions changed; an exception is printed and
            // swallowed so pausing still completes.
            QRHistoryManager.getInstance().save();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Teardown releases the adapter and list references; the RecyclerView's adapter is
        // detached before listView is nulled, because that call needs the reference.
        adapter = null;
        listView.setAdapter(null);
        listView = null;
        MyApplication.cleanupView(baseLayout);
    }

    @Override
    public void onClick(View view) {
        if (!canClick()){
            return;
        }

        int id = view.getId();
        // Only the action bar function button is handled here; any other view id does nothing.
        if (id == R.id.actionbar_function_button){
            if (adapter == null){
                return;
            }

            // With no items the toggle always ends in non-edit mode, e.g. a count of 0 gives
            // isEdit false whatever the current mode; otherwise the current mode is flipped.
            boolean isEdit = false;
            if (adapter.getItemCount() > 0){
                isEdit = !adapter.getEditMode();
            }
            adapter.setEditMode(isEdit);
            FragmentActivity activity = getActivity();
            if (activity instanceof BaseFragmentActivity){
                // The button label follows the new mode: done while editing, edit otherwise.
                if (isEdit){
                    ((BaseFragmentActivity)activity).getActionBarFunctionButton().setText(R.string.done);
                }
                else{
                    ((BaseFragmentActivity)activity).getActionBarFunctionButton().setText(R.string.edit);
                }
            }
        }
    }

    private class QRHistoryListAdapterEventListener implements QRHistoryDataAdapter.QRHistoryEventListener {

        @Override
        public void onItemClick(QRHistoryData data) {
            QRDisplayFragment fragment = new QRDisplayFragment();

            Bundle bundle = new Bundle();
            int type = data.getType();
            // The entry type picks the argument keys for QRDisplayFragment: types 0, 2 and 3 pass
            // the raw data as "freetext", 1 passes the vCard data as a Serializable, 4 passes the
            // raw data under "locoboIconitId", and each of these also passes the caption; any
            // other type leaves the bundle empty.
            switch (type){
                case 4:
                    bundle.putString("caption", data.getCaption());
                    bundle.putString("locoboIconitId", data.getRawData());
                    break;
                case 2:
                case 3:
                    bundle.putString("caption", data.getCaption());
                    bundle.putString("freetext", data.getRawData());
                    break;
                case 1:
                    bundle.putString("caption", data.getCaption());
                    bundle.putSerializable("vCardData", data.getVCardData());
                    break;
                case 0:
                    bundle.putString("caption", data.getCaption());
                    bundle.putString("freetext", data.getRawData());
                    break;
                default:
                    break;
            }
            // The same bundle is set as the fragment's arguments and also handed to
            // replaceFragment.
            fragment.setArguments(bundle);
            replaceFragment(fragment, "test", true, bundle);
        }

        @Override
        public void onLockBtnClick(int index) {
            // A lock change is saved right away instead of waiting for onPause.
            try
            {
                QRHistoryManager.getInstance().save();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void onDeleteBtnClick(int index) {
            try
            {
                QRHistoryManager.getInstance().save();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Only the first deletion in a 2000 ms window shows a toast, e.g. deletions at 0 ms
            // and 1500 ms give one toast, while a third at 2100 ms gives another.
            if (!isToastShow)
            {
                isToastShow = true;
                Toast.makeText(getActivity(), R.string.qrcard_delete_success, Toast.LENGTH_SHORT).show();
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        isToastShow = false;
                    }
                }, 2000);
            }

            // Once the adapter count reaches zero, edit mode ends and the screen switches to the
            // no-data view with the button reset to edit, detached and greyed, matching the empty
            // branch of onCreateView.
            if (adapter.getItemCount() <= 0){
                adapter.setEditMode(false);
                listView.setVisibility(View.GONE);
                nodataText.setVisibility(View.VISIBLE);

                FragmentActivity activity = getActivity();
                if (activity instanceof BaseFragmentActivity){
                    ((BaseFragmentActivity)activity).getActionBarFunctionButton().setText(R.string.edit);
                    ((BaseFragmentActivity)activity).getActionBarFunctionButton().setOnClickListener(null);
                    ((BaseFragmentActivity)activity).getActionBarFunctionButton().setTextColor(Color.GRAY);
                }
            }
        }
    }
}
