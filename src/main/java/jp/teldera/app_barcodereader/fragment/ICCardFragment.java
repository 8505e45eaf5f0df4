/*
 * Shows the history of an IC card passed in as the parcelable list "list". The entries are sorted
 * newest first, and the balance of the newest entry is shown above the list. With no entries, a
 * no-data text is shown instead. After the view is created, an ad is built through a posted
 * Runnable; onResume, onPause and onDestroy then forward to it. Each time the view is created, a
 * view count is logged.
 */
package jp.teldera.app_barcodereader.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdProxy;
import jp.teldera.app_barcodereader.model.iccard.ICCardNfcF;
import jp.teldera.app_barcodereader.model.log.LogManager;
import jp.teldera.app_barcodereader.ui.adapter.ICCardHistoryAdapter;

public class ICCardFragment extends BaseFragment {
	protected TextView nodataText;
	protected TextView remainText;
	protected ViewGroup remainArea;
	protected RecyclerView listView;
	protected ViewGroup baseLayout;
	private ICCardHistoryAdapter adapter;
	/**
	 * Taken as is from the "list" argument, so it is null without arguments, and sorting reorders
	 * the caller's list in place.
	 */
	private ArrayList<ICCardNfcF> historyDataList;
	private AdProduct ad_product;
	private Handler handler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle b = getArguments();
		if(b != null) {
			historyDataList = b.getParcelableArrayList("list");
		}
        baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_iccard, container, false);
        listView = (RecyclerView) baseLayout.findViewById(R.id.listView);
        remainArea = (ViewGroup) baseLayout.findViewById(R.id.remain_area);
        remainText = (TextView) baseLayout.findViewById(R.id.remain_val);
        nodataText = (TextView) baseLayout.findViewById(R.id.nodata);
        if(historyDataList != null && historyDataList.size() > 0){
        	Collections.sort(historyDataList, new Comparator<ICCardNfcF>() {
				@Override
				public int compare(ICCardNfcF data1,ICCardNfcF data2) {
					// Sorts by seqNo descending: for seqNo 5 and 3 this returns 3 - 5 = -2, so 5
					// comes first and index 0 holds the latest record.
					return data2.seqNo - data1.seqNo;
				}
        	});
        	//ここでアダプタセット
        	adapter = new ICCardHistoryAdapter(historyDataList);
        	listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        	listView.setAdapter(adapter);
        	nodataText.setVisibility(View.GONE);
        	remainArea.setVisibility(View.VISIBLE);
			// The balance comes from the latest record and is formatted with grouping, for example
			// 12345 becomes "12,345" in an English locale.
			remainText.setText(String.format(Locale.getDefault(), "%,d", historyDataList.get(0).remain));
        }else{
        	listView.setVisibility(View.GONE);
        	nodataText.setVisibility(View.VISIBLE);
        	remainArea.setVisibility(View.GONE);
        }

		// The Handler uses the creating thread's Looper, so the ad is built on a later loop pass,
		// after onCreateView has returned the layout that holds ad_area.
		handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				loadAdDelay();
			}
		});

		LogManager.getInstance().addLogByViewCounts("Show_IC_Result","",true);
		return baseLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (ad_product != null) {
			try {
				ad_product.resume();
			} catch(Exception e) {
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
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// View cleanup is done here in onDestroy rather than in onDestroyView.
		MyApplication.cleanupView(baseLayout);

		if (ad_product != null) {
			try {
				ad_product.destroy();
				ad_product = null;
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Destroys any earlier ad first so only one is held. If create throws, ad_product stays null
	 * and the lifecycle methods skip it. If intoView or start throws, the created ad is still kept
	 * and is destroyed later.
	 */
	private void loadAdDelay() {
		if (ad_product != null) {
			try {
				ad_product.destroy();
			} catch(Exception e) {
				e.printStackTrace();
			}
			ad_product = null;
		}
		try {
			ad_product = AdProxy.adCreator_iccardResult().create(getActivity());
			ad_product.intoView(baseLayout.findViewById(R.id.ad_area));
			ad_product.start();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
