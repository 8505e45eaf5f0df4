/*
 * Shows the stored memos in a RecyclerView backed by the MemopadManager singleton's list, and lets
 * the user open, add, delete, reorder and swipe them. onCreateView builds the list and the action
 * bar state, then posts ad loading. The lifecycle methods save changes on pause and pause, resume
 * or destroy the ad. The action bar's function button toggles the adapter's edit mode; while it is
 * on, the touch callback allows no gestures and the Settings button is hidden. Edits happen in
 * MemopadActivity, whose result comes back through onActivityResultImpl to delete a memo by index
 * and refresh the list.
 */
package jp.teldera.app_barcodereader.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.activity.MemopadActivity;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdProxy;
import jp.teldera.app_barcodereader.dialogfragment.ConfirmationDialogFragment;
import jp.teldera.app_barcodereader.dialogfragment.ProgressDialogFragment;
import jp.teldera.app_barcodereader.dialogfragment.SimpleDialogFragment;
import jp.teldera.app_barcodereader.model.basic.ActivityInformation;
import jp.teldera.app_barcodereader.model.basic.CommonType;
import jp.teldera.app_barcodereader.model.basic.IconitStackIntent;
import jp.teldera.app_barcodereader.model.log.LogManager;
import jp.teldera.app_barcodereader.model.memopad.Memopad;
import jp.teldera.app_barcodereader.model.memopad.MemopadManager;
import jp.teldera.app_barcodereader.ui.adapter.MemopadListAdapter;
import jp.teldera.app_barcodereader.util.LocalStorageV4;
import jp.teldera.app_barcodereader.util.LogUtil;

public class MemopadListFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Root of the inflated layout; loadAdDelay looks up the ad area in it, and onDestroyView hands
	 * it to MyApplication.cleanupView.
	 */
	private ViewGroup baseLayout;
    private MemopadListAdapter adapter;
    private RecyclerView listView;
    private TextView nodataText;
    private ImageButton addBtn;
    /**
     * True for 2 seconds after a delete toast is shown, so a run of quick deletes produces only
     * one toast.
     */
    private boolean isToastShow;
    /**
     * Null until loadAdDelay creates it and again after onDestroyView, so every lifecycle method
     * checks for null before using it.
     */
    private AdProduct ad_product;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_memopad_list, container, false);
        listView = (RecyclerView) baseLayout.findViewById(R.id.data_list);
        nodataText = (TextView) baseLayout.findViewById(R.id.nodata);
        addBtn = (ImageButton) baseLayout.findViewById(R.id.add_btn);

        List<Memopad> list = MemopadManager.getInstance().getList();
        // A null or empty list shows the no-data text instead of the list; the adapter is still
        // built with that list.
        if (list != null && list.size() > 0) {
            nodataText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            nodataText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
		// Reordering and swiping go through MemopadListTouchCallback, which reads the adapter's
		// edit mode to decide which gestures are allowed.
		ItemTouchHelper helper = new ItemTouchHelper(new MemopadListTouchCallback());
		helper.attachToRecyclerView(listView);
        listView.addItemDecoration(helper);
        adapter = new MemopadListAdapter(list, new MemopadListAdapterEventListener());
        listView.setAdapter(adapter);

        addBtn.setOnClickListener(this);

		((BaseFragmentActivity)getActivity()).setActionBarMenuVisible(View.GONE);
		((BaseFragmentActivity)getActivity()).setActionBarIconClickable(true);

        // Called after the adapter exists, so the Edit button's enabled state can be set from its
        // item count.
        setActionbarButton(false);

        // Posting runs ad loading on a later pass of the main thread's message loop, after
        // onCreateView has returned the layout.
        handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                loadAdDelay();
            }
        });

		return baseLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
		((BaseFragmentActivity)getActivity()).setTitleBarVisible(View.VISIBLE);
		((BaseFragmentActivity)getActivity()).setActionBarCaption(MyApplication.getResourceString(R.string.home_memopad));

        // Ad errors are only printed, so they never stop the screen from resuming.
        if (ad_product != null) {
            try {
                ad_product.resume();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
	}

	@Override
	public void onPause() {
		super.onPause();
        try {
            // Memo changes made on this screen are persisted here, between startWriteMode and
            // endWriteMode; an exception is printed and pausing carries on to the ad.
            LocalStorageV4.startWriteMode();
            MemopadManager.getInstance().saveIfNecessary();
            LocalStorageV4.endWriteMode();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        if (ad_product != null) {
            try {
                ad_product.pause();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((BaseFragmentActivity)getActivity()).setActionBarRemoveAllTrashButtonVisible(View.GONE);
		((BaseFragmentActivity)getActivity()).setActionBarFunctionButtonVisible(View.GONE);

        if (ad_product != null) {
            try {
                ad_product.destroy();
                ad_product = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        MyApplication.cleanupView(baseLayout);
	}

	@Override
	public void onActivityResultImpl(int requestCode, int resultCode, Intent intent) {
		try {
			if(requestCode == CommonType.REQUEST_MEMOPAD && resultCode == Activity.RESULT_OK) {
				if(adapter != null && intent != null) {
                    // A missing position extra defaults to 0, so a delete result without a
                    // position removes the first memo; the same position picks the row to scroll
                    // to.
                    boolean isDelete = intent.getBooleanExtra("delete", false);
                    int position = intent.getIntExtra("position", 0);
                    if (isDelete && position >= 0) {
                        // delete(position) returns the removed memo; a null result shows no toast.
                        Memopad delMemo = MemopadManager.getInstance().delete(position);
                        if (delMemo != null) {
                            Toast.makeText(getActivity().getApplicationContext(), R.string.memopad_delete_success, Toast.LENGTH_SHORT).show();
                        }
                    }

                    List<Memopad> list = MemopadManager.getInstance().getList();
                    if (list != null && list.size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        nodataText.setVisibility(View.GONE);
                        // After every editor result, deleted or not, the adapter is given the
                        // manager's current list.
                        adapter.setList(list);

                        if (position >= 0) {
                            listView.scrollToPosition(position);
                        }
                    }
                    else {
                        listView.setVisibility(View.GONE);
                        nodataText.setVisibility(View.VISIBLE);
                    }

                    // Re-evaluates the Edit button, for example greying it out after the last memo
                    // was deleted.
                    setActionbarButton(false);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {

	    // canClick comes from the base class; a false result ignores the click entirely.
	    if(canClick() == false) {
	        return;
        }

        switch (v.getId()) {
			case R.id.actionbar_function_button:
			    // Flips edit mode: while on, the add button and Settings are hidden, the function
			    // button reads Done, and the touch callback blocks drag and swipe.
			    boolean editMode = false;
			    if (adapter != null) {
			        editMode = adapter.getEditMode();
			        editMode = !editMode;
                    setActionbarButton(editMode);
                    addBtn.setVisibility(editMode ? View.GONE : View.VISIBLE);
                    adapter.setEditMode(editMode);
                }
			    break;
            // setActionbarButton(false) relabels this button Settings; clicks on it are ignored
            // while edit mode is on.
            case R.id.actionbar_remove_all_trash_button:
                if (adapter != null && !adapter.getEditMode()) {
                    replaceFragment(new MemopadSettingsFragment(), "test", true, null);
                }
                break;
            case R.id.add_btn:
                if (adapter != null) {
                    // The check counts rows already shown: with 100 memos the editor still opens,
                    // with 101 the full message appears instead.
                    if (adapter.getItemCount() > 100) {
                        SimpleDialogFragment f = new SimpleDialogFragment();
                        Bundle b = new Bundle();
                        b.putString("message", MyApplication.getResourceString(R.string.memopad_full));
                        f.setArguments(b);
                        f.show(getParentFragmentManager(), null);
                    }
                    else {
                        LogManager.getInstance().addLogByViewCounts("Added_Memo", "", true);
                        // Position 0 with null data opens the editor for a new memo.
                        openEditor(0, null);
                    }
                }
        }
	}

	/**
	 * Starts MemopadActivity under REQUEST_MEMOPAD with the row position and memo; its result
	 * returns through onActivityResultImpl.
	 */
	public void openEditor(int position, Memopad data) {
        IconitStackIntent intent = IconitStackIntent.createIntent(getActivity());
        intent.setCallActivity(new ActivityInformation(MemopadActivity.class));
        intent.putExtra("position", position);
        intent.putExtra("data", data);

        intent.startActivityForResult(CommonType.REQUEST_MEMOPAD);
    }

    /**
     * isDone true is the edit-mode layout, showing only the Done button; false restores Settings
     * and Edit.
     */
    private void setActionbarButton(boolean isDone) {
        if (isDone) {
            ((BaseFragmentActivity)getActivity()).setActionBarRemoveAllTrashButtonVisible(View.GONE);
            ((BaseFragmentActivity)getActivity()).setActionBarFunctionButtonVisible(View.VISIBLE);
            ((BaseFragmentActivity)getActivity()).getActionBarFunctionButton().setText(R.string.done);
            ((BaseFragmentActivity)getActivity()).getActionBarFunctionButton().setTextColor(Color.BLACK);
        }
        else {
            ((BaseFragmentActivity)getActivity()).setActionBarRemoveAllTrashButtonVisible(View.VISIBLE);
            ((BaseFragmentActivity)getActivity()).getActionBarRemoveAllTrashButton().setOnClickListener(this);
            ((BaseFragmentActivity)getActivity()).getActionBarRemoveAllTrashButton().setBackgroundResource(R.color.colorPrimary);
            ((BaseFragmentActivity)getActivity()).getActionBarRemoveAllTrashButton().setText(R.string.settings);
            ((BaseFragmentActivity)getActivity()).getActionBarRemoveAllTrashButton().setTextColor(Color.BLACK);

            ((BaseFragmentActivity)getActivity()).setActionBarFunctionButtonVisible(View.VISIBLE);
            ((BaseFragmentActivity)getActivity()).getActionBarFunctionButton().setText(R.string.edit);
            if (adapter != null) {
                // With no memos, the Edit button is greyed and loses its click listener, so edit
                // mode cannot be entered on an empty list.
                if (adapter.getItemCount() > 0) {
                    ((BaseFragmentActivity) getActivity()).getActionBarFunctionButton().setOnClickListener(this);
                    ((BaseFragmentActivity) getActivity()).getActionBarFunctionButton().setTextColor(Color.BLACK);
                } else {
                    ((BaseFragmentActivity) getActivity()).getActionBarFunctionButton().setOnClickListener(null);
                    ((BaseFragmentActivity) getActivity()).getActionBarFunctionButton().setTextColor(Color.GRAY);
                }
            }
        }
    }

    private class MemopadListAdapterEventListener implements MemopadListAdapter.MemopadEventListener {
        @Override
        public  void onItemClick(int position) {
            // Guards against a tap arriving before the adapter is assigned.
            if (adapter == null) {
                return;
            }
            // The position passed here comes back in the editor result, where it picks the memo to
            // delete or the row to scroll to.
            openEditor(position, adapter.getItem(position));
        }

        @Override
        public void onDeleteBtnClick(int position) {
            // Deletion only runs after the user confirms in this dialog.
            ConfirmationDialogFragment f = new ConfirmationDialogFragment();
            Bundle b = new Bundle();
            b.putString("message", MyApplication.getResourceString(R.string.confirm_delete));
            f.setArguments(b);
            f.setListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    switch (i) {
                        // The confirmation dialog reports the OK button by the R.string.ok id; any
                        // other value does nothing.
                        case R.string.ok :
                            try {
                                // A non-cancellable progress dialog is shown first, and the delete
                                // runs 200 ms later on the handler, so the dialog is on screen
                                // before the work starts.
                                final ProgressDialogFragment pg = new ProgressDialogFragment();
                                Bundle b = new Bundle();
                                b.putInt("messageId", R.string.confirm_delete);
                                b.putBoolean("cancel", false);
                                pg.setArguments(b);
                                pg.show(getParentFragmentManager(), null);
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (adapter != null) {
                                            // The memo is looked up again when the runnable runs,
                                            // using the position captured at tap time, and is then
                                            // deleted by object rather than by index.
                                            Memopad memo = adapter.getItem(position);
                                            if (memo != null) {
                                                boolean ret = MemopadManager.getInstance().delete(memo);
                                                if (ret) {
                                                    adapter.notifyItemRemoved(position);
                                                    // Deletes within 2000 ms of a shown toast add no new
                                                    // toast: deleting at 0 s and 1.5 s shows one toast,
                                                    // and a third delete at 2.5 s shows another.
                                                    if (!isToastShow) {
                                                        isToastShow = true;
                                                        Toast.makeText(getActivity().getApplicationContext(), R.string.memopad_delete_success, Toast.LENGTH_SHORT).show();
                                                        handler.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                isToastShow = false;
                                                            }
                                                        }, 2000L);
                                                    }
                                                }

                                                // Deleting the last memo turns off edit mode and
                                                // switches back to the no-data view and the normal
                                                // action bar.
                                                if (adapter.getItemCount() <= 0) {
                                                    adapter.setEditMode(false);
                                                    addBtn.setVisibility(View.VISIBLE);
                                                    setActionbarButton(false);
                                                    listView.setVisibility(View.GONE);
                                                    nodataText.setVisibility(View.VISIBLE);
                                                }

                                                try {
                                                    pg.dismiss();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                }, 200L);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                    }
                }
            });
            f.show(getParentFragmentManager(), null);
        }
    }

    private class MemopadListTouchCallback extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int idleFlags = 0;
            int dragFlags = 0;
            int swipeFlags = 0;
            // In edit mode every flag stays 0, so rows can be neither dragged nor swiped.
            if (adapter != null && !adapter.getEditMode()) {
                idleFlags = ItemTouchHelper.RIGHT;
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            }
            // Packs the idle, swipe and drag direction sets into the single int that
            // ItemTouchHelper expects.
            return makeFlag(ItemTouchHelper.ACTION_STATE_IDLE, idleFlags) | makeFlag(ItemTouchHelper.ACTION_STATE_SWIPE, swipeFlags) | makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, dragFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            int sourcePos = source.getAdapterPosition();
            int targetPos = target.getAdapterPosition();
            // The manager's list is reordered before the adapter is notified, so the list and the
            // rows keep the same order.
            MemopadManager.getInstance().move(sourcePos, targetPos);
            adapter.notifyItemMoved(sourcePos, targetPos);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            try {
                int pos = viewHolder.getAdapterPosition();
                // A swipe in either direction keeps the row: changeTag updates the memo at that
                // position, and the returned memo replaces the row's data; a null result leaves
                // the row unchanged.
                Memopad memo = MemopadManager.getInstance().changeTag(pos);
                if (memo != null) {
                    adapter.setData(pos, memo);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void loadAdDelay(){
        try {
            // A failure while creating, placing or starting the ad is only logged; if creation
            // itself fails, ad_product stays null.
            ad_product = AdProxy.adCreator_memopad().create(getActivity());
            ad_product.intoView(baseLayout.findViewById(R.id.ad_area));
            ad_product.start();
        } catch (Exception ex) {
            LogUtil.e("loadAdDelay", ex.toString());
        }
    }
}
