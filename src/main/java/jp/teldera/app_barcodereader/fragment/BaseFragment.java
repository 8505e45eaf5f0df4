/*
 * Supplies the shared base for screens hosted in a BaseFragmentActivity. It tracks click and abort
 * state across the lifecycle, posts screen replacements through a Handler created in onAttach, and
 * manages the connection progress dialog and the server message dialog on the UI thread. onResume
 * registers the fragment as current with the activity, then posts a queued one-shot task and any
 * pending fragment chain step. onPause marks the fragment aborted, and onDestroyView records it in
 * the static transition history that every instance shares. The connection callbacks are mostly
 * empty defaults for subclasses to override.
 */
package jp.teldera.app_barcodereader.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.connect.ConnectClient;
import jp.teldera.app_barcodereader.connect.ConnectClientController;
import jp.teldera.app_barcodereader.connect.IConnectResponse;
import jp.teldera.app_barcodereader.connect.IConnectServerMessageResponse;
import jp.teldera.app_barcodereader.dialogfragment.ProgressDialogFragment;
import jp.teldera.app_barcodereader.dialogfragment.SimpleDialogFragment;
import jp.teldera.app_barcodereader.model.basic.CrashExceptionHandler;
import jp.teldera.app_barcodereader.model.basic.IconitStackFragment;
import jp.teldera.app_barcodereader.model.server.ServerInfo;
import jp.teldera.app_barcodereader.model.user.User;
import jp.teldera.app_barcodereader.util.DebugUtil;
import jp.teldera.app_barcodereader.util.DialogUtil;
import jp.teldera.app_barcodereader.util.LogUtil;
import jp.teldera.app_barcodereader.util.SHA1Util;

/**
 * Fragmentを生成するためのベースフラグメント
 */
public class BaseFragment extends Fragment implements IConnectResponse, IConnectServerMessageResponse {
	/** 連打防止のインターバル時間 */
    protected static final int CLICK_WAIT_TIME = 300;    /* click wait time. [msec] */
	/** 前回のFragmentクラス名 */
	protected static Class<?> lastFragment;
	/** 前々回のFragmentクラス名 */
	protected static Class<?> lastPrevFragment;
	/** 初期起動Fragmentかどうかの判定フラグです */
	protected static boolean firstBoot = true;
	/** 画面遷移後などの追加処理を行う起動ハンドラです */
	protected Handler handler;
	/** 画面遷移後などの追加処理 */
	protected Runnable onceRunnable;
    /** 処理の中断フラグ */
    protected boolean isAbort;

    /** ProgressDialogインスタンスを提供します */
    protected ProgressDialogFragment progressDialog;
    /** サーバーメッセージダイアログを提供します */
    protected SimpleDialogFragment serverDialog;
    // 通信中のキャンセル
    private DialogInterface.OnCancelListener progressCancelListener = new DialogInterface.OnCancelListener() {
        // Runs when the user cancels the progress dialog built by showProgressDialog, which is the
        // only place this listener is passed.
        @Override
        public void onCancel(DialogInterface d) {
            final FragmentActivity frg = getActivity();
            // getActivity() is null once the fragment is detached, and in that case the cancel is
            // dropped.
            if( frg != null ) {
                // The cast and the lookup are wrapped, so a host of another type, or any failure
                // while cancelling, is ignored rather than thrown from the dialog callback.
                try {
                    // The cancel is only sent when the activity gives back a controller; a null
                    // result means nothing is cancelled.
                    final ConnectClientController _cm = ((BaseFragmentActivity)frg).hasConnectController();
                    if( _cm != null )
                        _cm.connectCancelAsync(true);
                }catch(Exception e) {}
            }
        }
    };

    // 時間経過による通信中非表示
    protected Runnable closeDialog = new Runnable() {
        // Dismisses the progress dialog when this task is posted. Unlike closeProgressDialog it
        // leaves progressDialog set, so showProgressDialog keeps seeing a dialog until
        // closeProgressDialog runs.
        @Override
        public void run() {
            if( progressDialog != null ) {
                // The dismissal is switched to the activity's UI thread whichever thread runs this
                // task, and a failing dismiss is only printed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progressDialog.dismiss();   
                        }catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    };

    /** クリックイベントを受け付ける時刻 */
    protected long clickedDelay;

    /**
     * Constructor
     */
	public BaseFragment() {
        // Zero means clicks are never held back; see isEnableClickEvent.
        clickedDelay = 0;
	}
	/**
	 * 現在クリックイベントを受け取れる状態であるかを判定します<br>
     * remark: ステート的にフラグ切替<br>
	 * @return クリックイベントを受け取れる場合に【true】
	 */
	public boolean isEnableClickEvent() {
	    // Clicks pass when clickedDelay is 0 or the current time has reached it. For example, with
	    // clickedDelay at 1000 ms a click at time 999 is refused and a click at 1000 is accepted.
	    return clickedDelay==0||(clickedDelay<=System.currentTimeMillis());
	}

	/**
	 * 現在使用可能にUI状態であるかを判定します
	 * @return 使用可能な場合に【true】
	 */
	public boolean canClick() {
	    // All three must hold: the time gate is open, the fragment still has an activity, and it
	    // is not between onPause and the next onResume.
	    return isEnableClickEvent() && getActivity()!=null && !isAbort();
	}
	
	//--------------------------------------------------------------------------------
	// Fragment lifecycle event
	//--------------------------------------------------------------------------------
	
	/**
	 * onCreateのオーバーライドメソッド
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Debug用のスタックリスナークラスの登録
        try{
            // Both registration steps are wrapped, so a failure, including a missing activity or a
            // host of another type, never stops creation.
            DebugUtil.debug_add(getClass().getName(), getActivity().getSupportFragmentManager());
        }catch(Throwable th){}
        try {
            ((BaseFragmentActivity)getActivity()).check_internal_fragment_restore(this);
        }catch(Exception e){}
        // Reset here and again in onResume, so a fragment whose view was destroyed and is then
        // reused reports a live view again.
        isDestroyView = false;
	}
	
	/**
	 * onActivityCreatedのオーバーライドメソッド
	 */
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

    /**
     * onAttach のオーバーライドメソッド
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The Handler binds to the Looper of the thread calling onAttach, so every task later
        // posted through it runs on that thread. replaceFragment and onResume need this to have
        // run first.
        handler = new Handler();
    }

	/**
	 * 画面遷移後などの追加処理を設定します<br>
	 * remark: onResume内にてHandler経由で一度だけ実行されます<br>
	 * 
	 * @param runnable 追加処理
	 */
	public void setOnceRunnable(final Runnable runnable) { this.onceRunnable = runnable; }
	
	/**
	 * onResumeメソッドのオーバーライド
	 */
	@Override
	public void onResume() {
		super.onResume();
		// This flag is static, so after the first resume of any fragment every instance sees
		// false.
		firstBoot = false;
		// Cleared so that canClick accepts input again after a pause.
		isAbort = false;

		// The host must be a BaseFragmentActivity; it is told that this fragment is now current
		// before any posted work runs.
		final FragmentActivity fragmentActivity = (BaseFragmentActivity)getActivity(); 
        ((BaseFragmentActivity)fragmentActivity).setInternalCurrentFragment(this);

        // The one-shot task is posted rather than run directly, so it executes after onResume
        // returns. It is cleared so that a later resume does not repeat it.
        if( onceRunnable != null ) {
        	handler.post(onceRunnable);
        	onceRunnable = null;
        }
        // fragmentチェーン処理
        if( IconitStackFragment.hasNext() ) {
            // The chain step needs the app's own FragmentActivity subclass, captured now so that
            // the posted task uses this host.
            final jp.teldera.app_barcodereader.activity.FragmentActivity activity = 
                    (jp.teldera.app_barcodereader.activity.FragmentActivity)getActivity();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A failing chain step is printed and reported to the crash handler instead of
                    // being thrown out of the Handler.
                    try{
                        IconitStackFragment.post(activity);
                    }catch(Exception e) {
                        e.printStackTrace();
                        CrashExceptionHandler.manualException("fragment chain error."+e.toString());
                    }
                }
            });
        }
        LogUtil.s("current="+getClass().getSimpleName());
        isDestroyView = false;
	}

    /**
     * onPauseのオーバーライドメソッド
     */
    @Override
    public void onPause() {
        super.onPause();
        // Set so that canClick refuses input and isAbort reports this screen as no longer in use.
        isAbort = true;
    }

    /**
     * onStopメソッドのオーバーライド
     */
    @Override
    public void onStop() {
        super.onStop();

        // 自動キャンセルの権限があれば自動要求終了させる
        ((BaseFragmentActivity)getActivity()).execAutoCancelNecessary();
    }

    /**
     * onDestroyViewのオーバーライドメソッド
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Marks the view as gone, then shifts the static history by one. If A's view is destroyed
        // and then B's, lastFragment ends as B and lastPrevFragment as A.
        isDestroyView =true;
        
        // 遷移履歴を保存
        lastPrevFragment = lastFragment;
        lastFragment = getClass();
        // Clearing the time gate lets a re-created view accept its first click.
        clickedDelay = 0;
    }

    //---------------------------------------------------------------------------------------
    // Fragment transition
    //---------------------------------------------------------------------------------------
    /**
     * 次画面のフラグメントに移動します
     * @param step 次画面のフラグメント
     * @param tags タグ
     */
    public void replaceFragment(final BaseFragment step, final String tags) {
        // Short form with no back stack entry and no Bundle.
        replaceFragment(step, tags, false, null);
    }
    /**
     * 次画面のフラグメントに移動します
     * @param step 次画面のフラグメント
     * @param tags タグ
     * @param addBackStack バックスタック追加の有無
     * @param bundle        次画面に渡すBundle
     */
    public void replaceFragment(final Fragment step, final String tags, final boolean addBackStack, final Bundle bundle) {
        // Posted through the Handler so that the transaction runs after the current callback
        // returns. It relies on onAttach having created the Handler.
        handler.post(new Runnable() {
            public void run() 
            {
                final Activity activity = getActivity();
                // By the time the task runs, the fragment may be detached or the activity closing;
                // in that case the replacement is skipped.
                if( activity == null || activity.isFinishing() )
                    return;
                
                // Any throwable from the transaction, including one from a host of another type,
                // is printed and swallowed.
                try {
                    ((BaseFragmentActivity)getActivity()).replaceFragment(step, tags, addBackStack, bundle);
                }catch(Throwable th) {
                    th.printStackTrace();
                }
            }
        });
    }
    /**
     * 次画面のフラグメントに移動します<br>
     * remark: popBackStackによる影響を受けないフラグメントを表示<br>
     * @param step 次画面のフラグメント
     * @param bundle        次画面に渡すBundle
     */
    public void replaceFragmentNotPopback(final Fragment step, final Bundle bundle) {
        handler.post(new Runnable() {
            public void run() {
                // Tagged "test", the same tag hasFragment looks for, with an extra "not_popback"
                // marker passed to the host.
                if( getActivity() != null ) {
                    ((BaseFragmentActivity)getActivity()).replaceFragment(step, "test", true, bundle, "not_popback");
                }
            }
        });
    }
    /**
     * 次画面のフラグメントに移動します<br>
     * remark: popBackStackによる影響を受けないフラグメントを表示<br>
     * @param step 次画面のフラグメント
     * @param bundle        次画面に渡すBundle
     */
    public void replaceFragmentNotPopbackReally(final Fragment step, final Bundle bundle) {
        handler.post(new Runnable() {
            public void run() {
                // Uses "not_popback_ex" as both tag and marker, so hasFragment does not detect a
                // fragment shown this way.
                if( getActivity() != null ) {
                    ((BaseFragmentActivity)getActivity()).replaceFragment(step, "not_popback_ex", true, bundle, "not_popback_ex");
                }
            }
        });
    }
    /**
     * 通信時プログレスダイアログを表示します
     */
    public void showProgressDialog(final Activity activity, final int resId, final boolean cancelEnable) {
        // Synchronized so that two threads calling at once cannot both see null and each create a
        // dialog.
        synchronized(this) {
            // There is at most one dialog per fragment: a call while one is held does nothing,
            // even with a different resId.
            if( progressDialog == null ) {
                // For any other activity type no dialog is created, and the field stays null.
                if( activity instanceof jp.teldera.app_barcodereader.activity.FragmentActivity ) {
                    progressDialog = DialogUtil.showConnectProgressDialog(
                            (jp.teldera.app_barcodereader.activity.FragmentActivity)activity, 
                            resId, cancelEnable, progressCancelListener);
                }
            }
        }
    }
    /**
     * プログレスダイアログを閉じます
     */
    public void closeProgressDialog() {
        // Dismissal failures are only printed. The field is cleared below in every case, so the
        // next showProgressDialog creates a new dialog.
        try {
            if (progressDialog != null) { 
                progressDialog.dismiss();   
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog = null;
    }
    
    /**
     * UIスレッド内での動作であることを保証します。
     * @param run 
     */
    public void runOnUiThread(Runnable run) {
        // The fragment must be attached, because the activity's UI thread is reached through
        // getActivity().
        getActivity().runOnUiThread(run);
    }
    
    /**
     * このフラグメント上にオーバーレイ上の別のフラグメントが存在するかを判定します
     * @return 別フラグメント存在時に【true】
     */
    public boolean hasFragment() {
        // Only detects fragments added under the tag "test", which are those shown by
        // replaceFragmentNotPopback.
        return getActivity().getSupportFragmentManager().findFragmentByTag("test")!=null;
    }
    
	/**
	 * Fragment遷移履歴を返します<br>
	 * remark: 遷移回数は一回のみ
	 * 
	 * @return Fragmentクラス名
	 */
	public Class<?> getLastFragmentClass() {
		// Gives one step of history, set in onDestroyView; it is null until some fragment's view
		// has been destroyed.
		return lastFragment;
	}
	
	/**
	 * 遷移元クラスの名称を返します
	 */
	public String getFromClassName() {
	    // Returns an empty string while no history exists yet.
	    return lastFragment != null ? lastFragment.getSimpleName() : "";
	}
	
   /**
     * Handlerを返します。
     * @return 
     */
    public Handler getHandler() { return handler; }
    
    
    //------------------------------------------------------------------------------
    //                          Inherit Implement
    //------------------------------------------------------------------------------
    
    protected boolean isDestroyView;
    
    /**
     * Internal FragmentがonDestroyViewされたかを判定します
     * @return onDestroyView済みの場合に【true】
     */
    public boolean isDestroyView() { return isDestroyView; }
    /**
     * 現在のフラグメントが使用中かどうかを判定します
     * @return 非使用中の場合に【true】
     */
    @Override
    public boolean isAbort() { return isAbort; }
    
    
	//------------------------------------------------------------------------------
	// For override implement of subclass
	//------------------------------------------------------------------------------

	/**
	 * onActivityResultのオーバーライドメソッド<br>
	 * remark: 終了時に結果を取得したい場合に利用<br>
     * @param requestCode  何回目の要求か
     * @param resultCode  実行結果が成功、または失敗(RESULT_OK、 RESULT_CANCELED)
     * @param data  他のアプリへ要求した結果が格納
	 */
	public void onActivityResultImpl(final int requestCode, final int resultCode, final Intent data) {}

	/* onConnectNotSuccess */
    @Override
    public final void onConnectNotSuccess(ConnectClient client) throws Exception {
    }
    @Override
    public void onConnectDropped(ConnectClient _client) {
        LogUtil.s("BaseFragment::onConnectDropped");
    }
	@Override
    public void onServerMessage(final ServerInfo serverInfo) {
        // Switched to the UI thread before touching the activity. The dialog is kept in
        // serverDialog so closeServerMessage can dismiss it, and for other host types nothing is
        // shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final FragmentActivity ac = getActivity();
                if (ac instanceof jp.teldera.app_barcodereader.activity.FragmentActivity) {
                    serverDialog = DialogUtil.showServerMessageDialog(
                            (jp.teldera.app_barcodereader.activity.FragmentActivity) ac,
                            serverInfo, null);
                }
            }
        });
    }
    @Override
    public void closeServerMessage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Cleared after dismissal, so a repeated call does nothing; the field is read
                    // and written here on the same UI thread where onServerMessage sets it.
                    if( serverDialog != null ) {
                        serverDialog.dismiss();
                        serverDialog = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    public void onServerMessageFinished() {
        // Clears the shared ServerInfo instance once the message has been handled.
        ServerInfo.getInstanceNoWait().clear(); // no more need
    }
    @Override
    public void onPreServerMessage() {
        // nothing transaction
    }
    /* onConnect */
    @Override
    public void onConnect(ConnectClient client) throws Exception {
    }
    @Override
    public void onPostExecuteImpl(ConnectClient client, Throwable ex) throws Exception {
        // nothing transaction
    }
    /** ConnectClientControllerインスタンスを渡します */
    public ConnectClientController getConnectController() {
        return ((BaseFragmentActivity)getActivity()).getConnectController();
    }
    /** デバッグ用のハンドラ登録 */
    @Override
    public void onPostExecuteImpl_debug(final ConnectClient client, final Throwable ex) throws Exception {
        // Only logs when the request ended with an exception; a null ex writes nothing.
        if( ex != null ) {
            LogUtil.s("[debug cacth] <connectException>: "+ex);            
        }
    }
    /** デバッグ用のスイッチ */
    public boolean debug2() { return false; }
    /** iconiT code追加用のURL生成メソッド */
    public String addZigenchatParam(final String url) {
        // Returns url unchanged when the user has no id. When an id exists, it returns url plus
        // "?i=" and the SHA1Util.SHA1 value, then "&c=" and the SHA1Util.encrypt value. The url
        // must not already carry a query, because "?" is appended as is.
        try {
            final String icon = User.getInstance().getIconitId();
            if( icon != null ) {
                final String c = SHA1Util.SHA1(icon);
                final String r = SHA1Util.encrypt(icon);
                return url + "?i=" + c + "&c=" + r;
            }
            return url;
        }catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        }catch(NoSuchAlgorithmException e) {
            e.printStackTrace();
        }catch(NoSuchPaddingException e) {
            e.printStackTrace();
        }catch(InvalidKeyException e) {
            e.printStackTrace();
        }catch(IllegalBlockSizeException e) {
            e.printStackTrace();
        }catch(BadPaddingException e) {
            e.printStackTrace();
        }catch(InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }catch(Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, so callers must handle null.
        return null;
    }
    /** inquiry機能を使用する場合に【true】 */
    public boolean useInquiryRequest() { return false; }
}
