/*
 * Collects a product review: a rating and a comment for the product named in the arguments.
 * Posting is enabled by a nonzero rating; the post sends the code, the score and the trimmed
 * comment through PostReviewsTask. Result "0", or result "1" with error "1002", opens
 * AfterCommentActivity and closes this screen. Other outcomes may show a toast. An ad is placed in
 * ad_area unless the delete-ad setting is on; it is loaded through a posted runnable and is paused
 * and resumed with the fragment.
 */
package jp.teldera.app_barcodereader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.AfterCommentActivity;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdmobPreloadManager;
import jp.teldera.app_barcodereader.connect.monotalk.PostReviewsTask;
import jp.teldera.app_barcodereader.model.basic.LocalEditText;
import jp.teldera.app_barcodereader.model.log.LogManager;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.util.LogUtil;

public class WriteCommentFragment extends ConnectFragmentV4 {

	protected ViewGroup baseLayout;
	private Button writeCommentBackBtn;
	private Button postCommentBtn;
	protected LinearLayout body;
	private TextView productName;
	private RatingBar ratingBar;
	private TextView getpointText;
	private LocalEditText editComment;
	/**
	 * False at creation and set true just before AfterCommentActivity starts, so that screen
	 * always receives true.
	 */
	private boolean rakutenPointFlag;
	private String rawJanCode;
	/**
	 * Stays 0 until a nonzero rating is chosen.
	 */
	private int score;
	private ViewGroup adArea;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_write_comment, container, false);

		// Read without a null check, so the arguments must be present.
		Bundle bundle = getArguments();

		//JANコード抽出
		rawJanCode = bundle.getString("rawJanCode");

		rakutenPointFlag = false;

		//各ボタン、テキストビューの取得
		writeCommentBackBtn = (Button) baseLayout.findViewById(R.id.writeCommentBackBtn);
		postCommentBtn = (Button) baseLayout.findViewById(R.id.postCommentBtn);
		writeCommentBackBtn.setOnClickListener(new WriteCommentBackBtnOnclickListener());
		postCommentBtn.setOnClickListener(new PostCommentBtnOnclickListener());
		productName = (TextView) baseLayout.findViewById(R.id.productName);
		productName.setText(bundle.getString("productName"));

		//レーティングバー関連
		ratingBar = (RatingBar) baseLayout.findViewById(R.id.writeRate);
		getpointText = (TextView) baseLayout.findViewById(R.id.getPointText);
		editComment = (LocalEditText) baseLayout.findViewById(R.id.editComment);
		//レーティングボタンのリスナ設置
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
				//数値0の場合の処理
				if (rating == 0){
					// A zero rating disables posting but leaves the previous score in place.
					postCommentBtn.setEnabled(false);
				} else {
					postCommentBtn.setEnabled(true);
					// The cast comes before the multiply, so 3.5 becomes 3 and then 60; whole
					// stars 1 to 5 give 20 to 100.
					score = (int)rating * 20;

				}
			}
		});
		editComment.setHint(R.string.post_review_hint);
		getpointText.setVisibility(View.GONE);

		handler = new Handler();

		// ADVIEW指定
		adArea = (ViewGroup) baseLayout.findViewById(R.id.ad_area);

		// Adの表示判定
		if (SettingsV4.getInstance().getDeleteAdFlag()) {
			adArea.setVisibility(View.GONE);
		} else {

			// Handlerを使って遅延処理する
			handler.post(new Runnable(){
				public void run() {
					loadAdDelay();
				}
			});
		}

		return baseLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// 広告の再開
		if (ad_product != null){
			try{
				ad_product.resume();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// 広告の停止
		if (ad_product != null){
			try{
				ad_product.pause();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		try{
			// Ad views are removed from the area when the view is destroyed.
			adArea.removeAllViews();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private AdProduct ad_product;
	private void loadAdDelay(){

		try{
			MyApplication ma = MyApplication.getMyApplication();
			AdmobPreloadManager ampm = ma.getAdmobPreloadManager();

			if (ampm != null){

				// A null result would throw on intoView; the catch logs it and the screen stays
				// without an ad.
				ad_product = ampm.get(AdmobPreloadManager.UNIT_TYPE.WRITE_COMMENT);
				ad_product.intoView(adArea);
				ad_product.resume();

				// レビュー後のものを事前にロードして置く
				ampm.get(AdmobPreloadManager.UNIT_TYPE.AFTER_COMMENT);

			}

		}catch(Exception e){
			LogUtil.e("WriteCommentFragment.loadAdDelay", e.toString());
		}

	}

	private class WriteCommentBackBtnOnclickListener implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			Activity a = getActivity();
			if (a != null){
				a.finish();
			}
		}
	}

	private class PostCommentBtnOnclickListener implements View.OnClickListener{
		@Override
		public void onClick(View view) {

			// ログの追加
			LogManager.getInstance().addLogByViewCounts("Post_Monotalk_Review", "", true);

			String reviewComments = "";
			try{
				reviewComments = editComment.getText().toString();
				reviewComments = reviewComments.replaceAll("　", " ");
				reviewComments = reviewComments.trim();
			}catch(Exception e){
				e.printStackTrace();
			}

			new PostReviewsTask(handler, new PostReviewsTask.Listener() {

				@Override
				public void onError() {
					Activity activity = getActivity();
					// The fragment may already be detached when the task reports back.
					if (activity == null){
						return;
					}
					Toast.makeText(activity, R.string.failed_connect, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onPostExecute(String resultCode, String errCode) {

					Activity activity = getActivity();
					if (activity == null){
						return;
					}

					// Accepted outcomes are result "0", or result "1" together with error "1002".
					if ("0".equals(resultCode) || ("1".equals(resultCode) && "1002".equals(errCode))) {
						rakutenPointFlag = true;
						Intent intent = new Intent();
						intent.setClass(activity, AfterCommentActivity.class);
						intent.putExtra("rawJanCode", rawJanCode);
						intent.putExtra("rakutenPointFlag", rakutenPointFlag);

						//エラーコードを渡す
						intent.putExtra("errCode", errCode);

						startActivity(intent);
						activity.finish();

					} else if (errCode == null || "".equals(errCode) || "1001".equals(errCode)) {
						// Shown only for an empty or null error code or "1001"; any other code
						// fails silently.
						Toast.makeText(activity, R.string.post_review_failed, Toast.LENGTH_LONG).show();
					}
				}

			}).execute(rawJanCode, score, reviewComments);

		}

	}

}
