/*
 * Lists browser bookmarks and opens a QR code for the one tapped. onCreateView starts setListView
 * on a ThreadPoolManager worker, which queries three bookmark providers in a fixed order and keeps
 * the first that yields rows. It then posts the adapter to the main thread through a Handler. A
 * tap records a history entry, saves the history and replaces this fragment with
 * QRDisplayFragment, which shows the URL as free text. onDestroyView recycles whatever bookmarks
 * were loaded.
 */
package jp.teldera.app_barcodereader.fragment;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.model.basic.ThreadPoolManager;
import jp.teldera.app_barcodereader.model.qr.BookMark;
import jp.teldera.app_barcodereader.model.qr.QRHistoryData;
import jp.teldera.app_barcodereader.model.qr.QRHistoryManager;
import jp.teldera.app_barcodereader.ui.adapter.BookMarkAdapter;
import jp.teldera.app_barcodereader.util.LogUtil;
import jp.teldera.app_barcodereader.util.TimeUtil;

public class QREditForBookMarkFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	protected ViewGroup baseLayout;
    protected ArrayList<BookMark> bookmarkList;
    protected ListView listView;
    protected BookMarkAdapter adapter;
    /**
     * The first of the three providers that setListView tries.
     */
    public final Uri BOOKMARKS_URI = Uri.parse("content://browser/bookmarks");
    private ProgressBar progBar;
    private Handler handler;
	/**
	 * Sets up the action bar and list, then starts loading in the background. The progress bar
	 * stays visible until setListView's posted update hides it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		((BaseFragmentActivity)getActivity()).setActionBarIconClickable(true);
		((BaseFragmentActivity)getActivity()).setActionBarMenuVisible(View.GONE);
		((BaseFragmentActivity)getActivity()).setActionBarFunctionButtonVisible(View.GONE);
		((BaseFragmentActivity)getActivity()).getActionBarFunctionButton().setOnClickListener(this);
		
		baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_qr_edit_for_bookmark, container, false);	
		listView = (ListView)baseLayout.findViewById(R.id.listView);	
		listView.setOnItemClickListener(this);
        progBar = baseLayout.findViewById(R.id.progBar);
        // Created here on the main thread, so the worker in setListView can post UI changes back
        // to it.
        handler = new Handler();
        ThreadPoolManager.getInstance().allocateChain(new Runnable() {
			@Override
			public void run() {
				LogUtil.out("@TEST bm0");
                setListView();
				LogUtil.out("@TEST bm11");
			}
		}).start();
		return baseLayout;
	}
	

	@Override
	public void onClick(View view) {
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		((BaseFragmentActivity)getActivity()).getActionBarFunctionButton().setOnClickListener(null);
		((BaseFragmentActivity)getActivity()).setActionBarFunctionButtonVisible(View.GONE);
		
		// bookmarkList is built on a worker thread and set only once loading ends. It may be null
		// if the view is destroyed before that.
		if(bookmarkList != null) {
			for(BookMark bm : bookmarkList){
				bm.recycle();
			}
		}
		
		MyApplication.cleanupView(baseLayout);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		((BaseFragmentActivity)getActivity()).setActionBarCaption(MyApplication.getResourceString(R.string.bookmark));
	}
	
	/**
	 * Runs on the worker thread. Rows where bookmark=1 become BookMark objects: a null or empty
	 * url skips the row, an empty title falls back to the url, and an empty favicon blob leaves
	 * the favicon unset. Example: provider 1 throws; provider 2 returns 3 rows, one without a url,
	 * giving bufSize 2; the loop stops and provider 3 is never queried. A provider with zero rows
	 * leaves bufSize at 0, so the next one is tried.
	 */
	private void setListView() {
        Uri[] uris = {BOOKMARKS_URI, Uri.parse("content://com.sec.android.app.sbrowser.browser/bookmarks"), Uri.parse("content://com.android.chrome.browser/bookmarks")};
        String[] columns = {"bookmark", "created", "date", "favicon", "title", "url", "visits"};
        int bufSize = 0;
        ArrayList<BookMark> list = new ArrayList<BookMark>();
        for (Uri uri : uris) {
            Cursor cursor = null;
            try {
                cursor = getActivity().getContentResolver().query(uri, columns, "bookmark=1", null, null);

                // A null cursor fails here and takes the catch path, like any other failed
                // provider.
                int urlColumn = cursor.getColumnIndex("url");
                int titleColumn = cursor.getColumnIndex("title");
                int faviconColumn = cursor.getColumnIndex("favicon");
                if (cursor.moveToFirst()) {
                    do {
                        BookMark bookmark = new BookMark();
                        String url = cursor.getString(urlColumn);
                        String title = cursor.getString(titleColumn);
                        byte[] faviconBytes = cursor.getBlob(faviconColumn);
                        if (url != null && url.length() > 0) {
                            bookmark.url = url;
                            if (title != null && title.length() > 0) {
                                bookmark.caption = title;
                            } else {
                                bookmark.caption = url;
                            }
                            if (faviconBytes != null && faviconBytes.length > 0) {
                                bookmark.favicon = faviconBytes;
                            }
                            list.add(bookmark);
                        }
                    } while (cursor.moveToNext());
                }
                // The list is shared across providers, but the loop stops once it is
                // non-empty. In effect it only holds rows from the one provider that succeeded.
                bufSize = list.size();
            } catch (Exception e) {
                // try the next provider
                continue;
            } finally {
                // Runs on both normal exit and the continue path, so each cursor is closed before
                // the next provider is queried.
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (bufSize > 0) {
                break;
            }
        }

        // Assigned even when empty, so after loading onDestroyView sees a non-null list.
        bookmarkList = list;
        // If the fragment was detached during loading, nothing is shown. Any
        // exception outside the per-provider try is not caught.
        Context context = getActivity();
        if (context == null) {
            return;
        }
        // The adapter is built on the worker thread; only setAdapter and the progress bar change
        // are posted to the main thread.
        adapter = new BookMarkAdapter(context.getApplicationContext(), 0, bookmarkList);
        handler.post(new Runnable() {
            @Override
            public void run() {
                progBar.setVisibility(View.GONE);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        });
	}
	
	/**
	 * Builds arguments with no iconitId or vCardData, so QRDisplayFragment takes its free-text
	 * branch and encodes the URL. A history save failure is swallowed, so navigation still
	 * happens.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		BookMark bookmark = adapter.getItem(position);
		QRDisplayFragment fragment = new QRDisplayFragment();
		Bundle bundle = new Bundle();
		bundle.putString("caption", bookmark.caption);
		bundle.putString("freetext", bookmark.url);
		QRHistoryManager.getInstance().addData(new QRHistoryData(2, TimeUtil.getGMT(), bookmark.caption, bookmark.url));

        try {
            QRHistoryManager.getInstance().save();
        } catch (Exception e) {
        }
		replaceFragment(fragment, "test", true, bundle);
	}
}
