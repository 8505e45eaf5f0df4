/*
 * Hosts a stack of WebViewUI pages inside one fragment, where the last page added is the front
 * page that gets menu actions, back navigation and results from other activities. onCreateView
 * reads the arguments to decide whether the title bar and popup menu are shown, builds the first
 * page and registers it with the inner WebViewManager. That manager's list is the state every
 * other method reads. Lifecycle callbacks pass resume, pause and destroy on to the manager, and
 * onDestroyView also runs a one-shot callback. Activity results are routed by request code to
 * script injection, file upload or the front page's camera/gallery handler.
 */
package jp.teldera.app_barcodereader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.Toast;

import java.util.ArrayList;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.activity.FragmentActivity;
import jp.teldera.app_barcodereader.connect.ConnectCameraGallery;
import jp.teldera.app_barcodereader.connect.ConnectClient;
import jp.teldera.app_barcodereader.model.basic.CommonType;
import jp.teldera.app_barcodereader.model.basic.CrashExceptionHandler;
import jp.teldera.app_barcodereader.model.json.response.BaseResponse;
import jp.teldera.app_barcodereader.model.user.User;
import jp.teldera.app_barcodereader.ui.UIViewGenerator;
import jp.teldera.app_barcodereader.util.LogUtil;
import jp.teldera.app_barcodereader.web.WebCommand;
import jp.teldera.app_barcodereader.web.WebViewUI;

public class WebViewFragment extends ConnectFragmentV4 implements View.OnClickListener {

	/**
	 * Runs at most once, from onDestroyView, and is cleared afterwards; any exception it throws is
	 * swallowed there.
	 */
	private Runnable destroyRun;
	public void setDestroyRunnable(Runnable run){destroyRun = run;}

	protected PopupWindow menuPopupWindow;

	/**
	 * Created in onCreateView; most methods call manager.getFrontView() directly, so they expect
	 * the view to have been created first.
	 */
	private WebViewManager manager;

	/**
	 * False from onCreateView until onDestroyView sets it; read through isDestroy().
	 */
	private boolean isDestroy;

	public WebViewManager getManager(){return manager;}

	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {

		LogUtil.s("WebView::onCreateView");

		isDestroy = false;

		// ActionBar関連の取得
		Bundle bundle = getArguments();
		// Defaults used when there are no arguments: title bar hidden, popup menu allowed, empty
		// web type.
		boolean titleBarVisible = false;
		boolean isPopupMenu = true;
		String webType = "";
		if (bundle != null){
			// 初期状態の設定

			titleBarVisible = bundle.getBoolean("titleBar", false);

			isPopupMenu = bundle.getBoolean("popupmenu", true);

			webType = bundle.getString("webtype");

			if (titleBarVisible){
				((BaseFragmentActivity)getActivity()).setTitleBarVisible(View.VISIBLE);

				// The menu is built only when the title bar is shown, "popupmenu" is not false and
				// "webtype" is exactly "webview"; otherwise menuPopupWindow stays null and the
				// menu click does nothing.
				if (isPopupMenu && "webview".equals(webType)){
					menuPopupWindow = UIViewGenerator.createWebViewMenu(this);

					// オプションメニューの表示
					((BaseFragmentActivity)getActivity()).getActionBarMenu().setVisibility(View.VISIBLE);
					((BaseFragmentActivity)getActivity()).getActionBarMenu().setOnClickListener(this);
				}

			} else {
				((BaseFragmentActivity)getActivity()).setTitleBarVisible(View.GONE);
			}
		} else {
			((BaseFragmentActivity)getActivity()).setTitleBarVisible(View.GONE);
		}

		// A fresh manager is made each time the view is created; the previous one was emptied by
		// onDestroyView.
		manager = new WebViewManager();

		WebViewUI webViewUi;
		webViewUi = new WebViewUI();

		// savedInstanceState is passed on and may hold the "ccc", "lastUrl" and "lastPost" entries
		// written by onSaveInstanceState.
		webViewUi.setup((FragmentActivity)getActivity(), this, savedInstanceState, getArguments(), container);

		manager.add(webViewUi);

		// server layer
		getConnectController().setObserver(this);

		// The first page's base layout is the fragment root; removeFrontView detaches later pages
		// from the page beneath them.
		return webViewUi.getBaseLayout();
	}

	@Override
	public void onResume() {
		super.onResume();

		// 内部の更新
		manager.onResume();

		// Paired with disableObserver in onPause, so the observer is enabled only between resume
		// and pause.
		getConnectController().enableObserver();

		LogUtil.s("WebView::onResume");
		LogUtil.out("WebView::onResume " + manager.getList().size());

	}

	@Override
	public void onPause() {
		super.onPause();

		manager.onPause();

		// server layer
		getConnectController().disableObserver();

		LogUtil.out("WebView::onPause " + manager.getList().size());

	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Set before the manager teardown so isDestroy() already reports true while pages are
		// destroyed.
		isDestroy = true;

		LogUtil.s("WebView::onDestroyView");

		// 内部の破棄
		manager.onDestroy();

		LogUtil.out("WebView::onDestroy " + manager.getList().size());

		// コールバック
		if (destroyRun != null){
			try{
				destroyRun.run();
			}catch(Exception e){}
			destroyRun = null;
		}

	}

	public WebView getWebView(){

		// Null when the list is empty, for example after onDestroyView has cleared it.
		if (manager.getFrontView() != null){
			return manager.getFrontView().getWebView();
		}

		return null;
	}

	/**
	 * 最前面のWebViewのクリック無効化を設定する
	 * @param flag
	 */
	public void setDisableClick(boolean flag){
		if (manager.getFrontView() != null){
			manager.getFrontView().setDisableClick(flag);
		}
	}

	public boolean isFront(){
		if (manager.getFrontView() != null){
			return manager.getFrontView().isFront();
		} else {
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.actionbar_menu:
			// ポップアップメニューの表示
			if (menuPopupWindow != null){
				try {
					// Anchors the dropdown to the activity view that has the clicked id.
					menuPopupWindow.showAsDropDown(getActivity().findViewById(v.getId())); // バーを除いた位置
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		case R.id.web_view_browser: // 外部ブラウザ起動

			try{
				// A missing front page or a failed launch ends in the catch, which shows the
				// failed_share toast instead.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(manager.getFrontView().getWebView().getUrl())));
			}catch(Exception e){
				Toast.makeText(getActivity(), R.string.failed_share, Toast.LENGTH_SHORT).show();
			}

			if (menuPopupWindow != null){
				try {
					menuPopupWindow.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		// web_view_redo steps back in history, as its label says.
		case R.id.web_view_redo: // 履歴を戻る
			if (manager.getFrontView() != null){
				manager.getFrontView().getWebView().goBack();
			}

			break;

		case R.id.web_view_reload: // 読み直し
			if (manager.getFrontView() != null){

				// One button toggles: it stops a page that is loading and reloads one that is not.
				boolean isLoading = manager.getFrontView().isLoading();
				if (isLoading){
					manager.getFrontView().getWebView().stopLoading();
				} else {
					manager.getFrontView().getWebView().reload();
				}

			}
			break;

		case R.id.web_view_share: // 共有
			try{
				// Sends the front page's URL as plain text through a chooser with no title.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, manager.getFrontView().getWebView().getUrl());
				startActivity(Intent.createChooser(intent, null));
			}catch(Exception e){
				Toast.makeText(getActivity(), R.string.failed_share, Toast.LENGTH_SHORT).show();
			}

			if (menuPopupWindow != null){
				try {
					menuPopupWindow.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		case R.id.web_view_undo: // 履歴を進む
			if (manager.getFrontView() != null){
				manager.getFrontView().getWebView().goForward();
			}
			break;
		}
	}

	/**
	 * アクティビティからの結果通知
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		LogUtil.s("WebVuewFragment::onActivityResult");

		// ブラウザ入力部分の連続入力
		if (requestCode == CommonType.REQUEST_DATA_WEB_INPUT){
			if (resultCode == Activity.RESULT_OK){
				try{

					// If data is null this throws, and the catch below reports it as "data is
					// null".
					final String[] array = data.getStringArrayExtra("array");
					final String callback = data.getStringExtra("callback");
					if (array != null){

						// The injection is handed to setOnceRunnable instead of running here.
						setOnceRunnable(new Runnable(){
							@Override
							public void run() {

								// エスケープ処理
								for(int i = 0; i < array.length; i++){
									String line = array[i];
									// Carriage returns are dropped, so a CRLF pair becomes one
									// escaped \n.
									line = line.replace("\r", "");

					                StringBuffer sb = new StringBuffer();
					                // j advances inside the next-character expression, not in the
					                // loop header. Example: it's\a followed by a newline becomes
					                // it\'s\\a\n, with the newline written as the two characters
					                // backslash and n.
					                for(int j = 0, len = line.length(); j < len; )
					                {
					                        char current = line.charAt(j);
					                        char next = ++j < len ? line.charAt(j) : 0x00;
					                        if(current == '\n'){
					                                sb.append("\\n"); // 改行の解除
					                        } else {
					                        	if (current == '\\'){
					                        		sb.append("\\");
					                        		sb.append(current);
					                        	} else if (current == '\''){
					                        		sb.append("\\");
					                        		sb.append(current);
					                        	} else {
					                        		sb.append(current);
					                        	}
					                        }
					                }

					                array[i] = sb.toString();
								}

				            	String script = null;
								try {
									// The built script is loaded into the front page; if building
									// or loading fails, the call is logged and abandoned.
									script = WebCommand.createJavascriptArgs(callback, array);
									LogUtil.s("call: " + script);
					            	manager.getFrontView().loadUrl(script);
								} catch (Exception e1) {
									e1.printStackTrace();
									return;
								}

							}
						});

					}

				}catch(Exception e){

					if (data == null)
						CrashExceptionHandler.manualException("WebView::REQUEST_DATA_WEB_INPUT data is null." + e.toString());
					else
						CrashExceptionHandler.manualException("WebView::REQUEST_DATA_WEB_INPUT is failed." + e.toString());
				}
			}

		} else if (requestCode == CommonType.REQUEST_FILEUPLOAD){ // ファイル選択の結果

			// Only RESULT_OK reaches onFileUploaded; a cancelled pick is not forwarded.
			if (resultCode == Activity.RESULT_OK){

				try {
					manager.getFrontView().onFileUploaded(resultCode, data);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

	    } else {

			// Any other request code goes to the front page's ConnectCameraGallery whatever the
			// resultCode, but only while a front page exists.
			if (manager != null && manager.getFrontView() != null){

				// 最前面のカメラ・ギャラリー処理へ結果を渡す
				try {
					manager.getFrontView().getConnectCameraGallery().onActivityResult(requestCode, resultCode, data);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}

	}

	@Override
	public void onActivityResultImpl(final int requestCode, final int resultCode, final Intent data){

		LogUtil.s("WebVuewFragment::onActivityResultImpl");

		// Delegates so that both entry points share the same routing.
		onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		LogUtil.s("WebView::onSaveInstanceState");

		// Saves only the front page's state; with an empty manager the exception is swallowed and
		// nothing is saved.
		try {
			outState.putSerializable("ccc", manager.getFrontView().getConnectCameraGallery());
			outState.putString("lastUrl", manager.getFrontView().getLastUrl());
			outState.putByteArray("lastPost", manager.getFrontView().getLastPost());
		} catch (Exception e) {
		}

	}

	/**
	 * 戻る操作の処理
	 * @return 戻る操作を処理した場合はtrue
	 */
	public boolean goBack(){
		// False tells the caller the back press was not handled here.
		boolean result = false;
		if (manager != null && (manager.getList().size() != 0)){

			WebViewUI webView = manager.getFrontView();

			try {
				// Order matters: history back first, then pop a page if more than one exists. Two
				// pages with no history removes the front one and returns true; one page with no
				// history returns false.
				if (webView != null && webView.getWebView().canGoBack()){
					// The retry button is hidden before navigating back.
					if (webView.isRetryButtonVisible()){
						webView.retryButtonForceGone();
					}
					webView.getWebView().goBack();
					return true;

				} else if (manager.getList().size() > 1){ // 前がwebviewの場合解除する
					manager.removeFrontView();
					return true;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return result;
	}

	/**
	 * カメラ・ギャラリー処理のイベントリスナ
	 */
	public ConnectCameraGallery.EventListener listener;
	public void attachCCCListener(ConnectCameraGallery.EventListener listener){
		this.listener = listener;
	}

	public String getOriginalUrl(String url){
		// Strips the fragment part, so a/b#c gives a/b and a URL without # is returned unchanged.
		int pos = url.indexOf("#");

		if (pos == -1){
			return url;
		} else {
			return url.substring(0, pos);
		}
	}

	public boolean isDestroy(){
		return isDestroy;
	}

	@Override
	public void responseIconitIdImple(ConnectClient client) {

		BaseResponse data = client.getResponseWithJsonic(BaseResponse.class);

		// Only a non-empty iconitId is stored; a failure to save it is ignored.
		if (data != null && data.client != null && data.client.iconitId != null && data.client.iconitId.length() > 0){
			User.getInstance().setIconitId(data.client.iconitId);

			try {
				User.getInstance().saveIconitId();
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Keeps pages in the order they were added; the last element is the front page.
	 */
	public class WebViewManager
	{
		private ArrayList<WebViewUI> webviewList;

		public WebViewManager(){
			this.webviewList = new ArrayList<WebViewUI>();
		}

		public void add(WebViewUI ui){
			this.webviewList.add(ui);
		}

		public ArrayList<WebViewUI> getList(){return webviewList;}

		/**
		 * 最前面のviewを取得する
		 * @return 最前面のview、無い場合はnull
		 */
		public WebViewUI getFrontView(){
			if (webviewList.size() > 0){
				return webviewList.get(webviewList.size() - 1);
			} else {
				return null;
			}
		}

		/**
		 * Resets the page's camera/gallery handler and command, then tears down its WebView either
		 * now (isStatic) or on a later handler pass. The base layout is cleaned up in both cases.
		 */
		public void _destroy_view(final WebViewUI ui, boolean isStatic){

			ui.getConnectCameraGallery().reset();

			ui.getCommand().iconit_destroy();


			try {
				final WebView webView = ui.getWebView();

				webView.getSettings().setBuiltInZoomControls(true);

				Runnable run = new Runnable(){

						@Override
						public void run() {

							try {
								// The WebView is stopped, has its clients detached, is removed
								// from its parent and stripped of its children, and destroy comes
								// last.
								webView.stopLoading();
								webView.setWebChromeClient(null);
								webView.setWebViewClient(null);

								// 親view
								if (webView.getParent() != null){
									try {
										((ViewGroup)webView.getParent()).removeView(webView);
									} catch (Exception e) {
									}
								}

								webView.removeAllViews();

								webView.destroy();
							} catch (Exception e) {
							}

						}

				};

				if (isStatic){
					run.run();
				} else {
					// With a 0 delay the teardown still runs only after the current call stack
					// returns, not inline.
					handler.postDelayed(run, 0);
				}

			} catch (Throwable e) {
				e.printStackTrace();
			}

			MyApplication.cleanupView(ui.getBaseLayout());

		}

		/**
		 * ブラウザの取り除き
		 */
		public void removeFrontView(){

			LogUtil.out("removeFrontView: " + webviewList.size());

			// The last remaining page is never removed here; it is left for onDestroy or
			// manualDestroy.
			if (webviewList.size() > 1){
				WebViewUI ui = getFrontView();

				// 広告の破棄
				ui.destroyAdAll();

				_destroy_view(ui, false);

				// 親の取り除き
				((ViewGroup)webviewList.get(webviewList.size() - 2).getBaseLayout().findViewById(R.id.webview_root)).removeView(ui.getBaseLayout());

				// 最前面をリストから外す
				webviewList.remove(webviewList.size() - 1);
			}
		}

		public void clearView(){
			// Calls removeFrontView once per page, but that stops at one page. With three pages,
			// two are removed and the third call does nothing.
			for(int i = webviewList.size(); i > 0; i--){
				removeFrontView();
			}
		}

		public void onResume()
		{

			WebCommand.reset_runtime();

			// 最前面のアクティブ状態
			if (getFrontView() != null){
				getFrontView().resumeAdCurrent();

				// Restarts the front page's WebView timers along with its current ad.
				getFrontView().getWebView().resumeTimers();

				getFrontView().setFront(true);
			}
		}

		public void onPause()
		{
			// 最前面のアクティブ状態
			if (getFrontView() != null){
				getFrontView().setFront(false);
			}

			// すべての広告のポーズ
			for(WebViewUI ui : getList()){
				ui.pauseAdAll();
			}

		}

		public void onDestroy()
		{
			// Unlike manualDestroy, this also destroys each page's ads and defers each WebView
			// teardown.
			for(WebViewUI ui : webviewList){

				// 広告の破棄
				ui.destroyAdAll();

				ui.cancelTimeout();

				_destroy_view(ui, false);
			}

			// Clearing the list makes getFrontView return null from here on.
			webviewList.clear();
		}

		public void manualDestroy()
		{
			for(WebViewUI ui : webviewList){
				ui.cancelTimeout();
				_destroy_view(ui, true);
			}

			webviewList.clear();
		}

	}

}
