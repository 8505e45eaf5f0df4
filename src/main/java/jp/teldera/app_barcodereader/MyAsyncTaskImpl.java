/*
 * Handles one connection result on its own worker thread. execute starts a thread running run(),
 * which reads the ConnectClient response and checks its server status block. It then sends the
 * success, failure, post-execute and server-message callbacks to the IConnectResponse target, or
 * to that target's current fragment. isExecuting is set before the thread starts and cleared by
 * finishTask when run ends; join() and the manager's pools poll it. A static enum table maps the
 * current fragment's class name to an ActivityClass, which decides where post-execute callbacks
 * go. The loop in run repeats the handling while the client's restart flag and retry counter allow
 * it.
 */
package jp.teldera.app_barcodereader;

import java.util.ArrayList;

import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.connect.ConnectClient;
import jp.teldera.app_barcodereader.connect.ConnectRetry;
import jp.teldera.app_barcodereader.connect.IConnectResponse;
import jp.teldera.app_barcodereader.fragment.BaseFragment;
import jp.teldera.app_barcodereader.fragment.ConnectFragmentV4;
import jp.teldera.app_barcodereader.model.exception.ServerForceMessageException;
import jp.teldera.app_barcodereader.model.exception.ThreadRunnableException;
import jp.teldera.app_barcodereader.model.exception.UserCancelException;
import jp.teldera.app_barcodereader.model.json.response.BaseResponse;
import jp.teldera.app_barcodereader.model.server.ServerInfo;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.util.LogUtil;

import net.arnx.jsonic.JSON;

public class MyAsyncTaskImpl implements Runnable{
	
	// ActivityClass の定数を初期化して ClassSets に登録させる
	static {
		// Referencing an enum constant forces the enum's class initialization, so every
		// constructor has registered itself before any lookup.
		dummyInit();
	}
	
	public static ActivityClass dummyInit() {
		return ActivityClass.ELSE;
	}
	
	/**
	 * Always true once the enum is loaded; calling it only guarantees the static block above has
	 * run.
	 */
	public static boolean dummyCheck() {
		return dummyInit() == ActivityClass.ELSE;
	}
	
	/**
	 * Lazily created list that each ActivityClass constant appends itself to from its constructor,
	 * in declaration order.
	 */
	private static class ClassSets {
		private ArrayList<ActivityClass> classNames = new ArrayList<ActivityClass>();

		ActivityClass identifyClass(String targetClass) {
			for (ActivityClass ac : classNames) {
				if (ac.match(targetClass)) {
					return ac;
				}
			}
			// Any fragment class not listed in the enum falls back to ELSE.
			return ActivityClass.ELSE;
		}

		public void push_back(ActivityClass ac) {
			classNames.add(ac);
		}

		private static ClassSets instance;

		/**
		 * Synchronized because the first call happens inside enum initialization and must create
		 * the list only once.
		 */
		public static synchronized ClassSets getInstance() {
			if (instance == null) {
				instance = new ClassSets();
			}
			return instance;
		}

	}

	private enum ActivityClass {
		CONNECT_FRAGMENT_V4(ConnectFragmentV4.class.getName()),
		ELSE("")
		;

		private String className;

		ActivityClass(String className) {
			this.className = className;
			ClassSets.getInstance().push_back(this);
		}

		/**
		 * Exact comparison against the fully qualified class name returned by getName.
		 */
		public boolean match(String targetClass) {
			if (className.equals(targetClass)) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Returns null when the target is not a BaseFragmentActivity or has no current fragment, and
	 * null sends post-execute callbacks to the target itself. A ConnectFragmentV4 gives
	 * CONNECT_FRAGMENT_V4, and any other fragment gives ELSE, which is non-null and so still
	 * routes to the fragment.
	 */
	public ActivityClass identifyClass(IConnectResponse activity) {
		if (!(activity instanceof BaseFragmentActivity)) {
			return null;
		}
		final BaseFragment currentFragment = ((BaseFragmentActivity) activity)
				.getInternalCurrentFragment();
		if (currentFragment == null) {
			return null;
		}
		final String className = currentFragment.getClass().getName();
		return ClassSets.getInstance().identifyClass(className);
	}
	
	private boolean isExecuting;

	public MyAsyncTaskImpl() {

	}

	public MyAsyncTaskImpl(BaseFragmentActivity activity, ConnectClient client) {
		this.activity = activity;
		this.client = client;
	}
	
	
	/**
	 * Stores the target and client used by the no-argument execute and execute_need2join.
	 */
	public void setup(IConnectResponse activity, ConnectClient client) {
		this.activity = activity;
		this.client = client;
	}
	
	/**
	 * Marks the task busy without starting a thread, so pool lookups skip it until execute runs.
	 */
	public void execute_reserve() {
		isExecuting = true;
	}

	public void execute_need2join() {
		execute_need2join(activity, client);
	}
	
	/**
	 * If a previous thread is still alive, waits for it through join and then tries once more; a
	 * second failure is only logged.
	 */
	public void execute_need2join(IConnectResponse activity, ConnectClient client) {
		try {
			this.execute(activity, client);
		} catch (ThreadRunnableException e) {
			try{
				synchronized (this) {
					join(); //強制!
					this.execute(activity, client);
				}
			} catch (Exception ex) {
				LogUtil.out("!!!!!!!!!!!!!!!!!!");
				LogUtil.out("=>failed ThreadRunnableException");
				LogUtil.out("!!!!!!!!!!!!!!!!!!");
			}
		}
	}
	
	public void execute() throws ThreadRunnableException {
		execute(activity, client);
	}

	/**
	 * A live thread makes this throw; a finished one is reaped first. isExecuting is set before
	 * start so pollers already see the task as busy, and it is reset if the thread cannot be
	 * started.
	 */
	public void execute(IConnectResponse activity, ConnectClient client)
			throws ThreadRunnableException {
		LogUtil.out("AsyncTask: execute");
		// existThread 破棄してエラーを飛ばす
		if (this.thread != null) {
			if (this.thread.isAlive()) {
				LogUtil.out("AsyncTask is running");
				throw new ThreadRunnableException("thread is running...");
			} else {
				try {
					this.thread.join(0);
				} catch (InterruptedException e) {
				}
				this.thread = null;
			}
		}
		this.activity = activity;
		this.client = client;
		isExecuting = true;
		try {
			this.thread = new Thread(this, "asyncTask");
			this.thread.start();
		} catch (Throwable t) {
			isExecuting = false;
		}

	}
	private Thread thread;
	/**
	 * Waits in WAITTIME steps while the task is busy and the target is not aborted, and forgets
	 * the thread only once it has ended. Exceptions, including a null target, are only logged.
	 */
	public void join() {
		try {
			if (thread != null) {
				IConnectResponse temp = activity; 
				while(isExecuting && !temp.isAbort()) {
					thread.join(WAITTIME);
				}
				
				if (!thread.isAlive()) {
					thread = null;
				}
			}
		} catch (Exception e) {
			LogUtil.out(e);
		}
	}

	/**
	 * Runs after the target's onConnect and also calls onConnect on the current fragment. Errors
	 * are only logged, so onPostExecute still receives a null throwable.
	 */
	protected void doInBackground(ActivityClass ac, ConnectClient client,
			IConnectResponse activity) throws Throwable {
		// バックグランドでやる! 重い処理はこちらで実装

		try {
			if (activity != null && activity instanceof BaseFragmentActivity
					&& ((BaseFragmentActivity) activity)
							.getInternalCurrentFragment() != null) {
				((BaseFragmentActivity) activity).getInternalCurrentFragment()
						.onConnect(client);
			}
		} catch (Throwable t) {
			LogUtil.out(t.toString());
		}

	}

	/**
	 * Clears auto-start as well, so a later run does not start the client again unless
	 * setAutoStart is called.
	 */
	protected void finishTask() {
		isAutoStart = false;
		isExecuting = false;
	}

	/**
	 * A null ac sends the callback to the target, otherwise to its current fragment. Callback
	 * errors are swallowed so the debug hook and finishTask still run.
	 */
	protected void onPostExecute(ActivityClass ac, ConnectClient client,
			IConnectResponse activity, Throwable t) {
		try {
			if (ac == null)
				activity.onPostExecuteImpl(client, t);
			else {
				((BaseFragmentActivity) activity).getInternalCurrentFragment()
						.onPostExecuteImpl(client, t);
			}
		} catch (Throwable t2) {
		}
		if (client.isEnableDebug2()) {
			try {
				
				if (ac == null) {
					activity.onPostExecuteImpl_debug(client, t);
				} else {
					((BaseFragmentActivity) activity)
							.getInternalCurrentFragment()
							.onPostExecuteImpl_debug(client, t);
				}
			} catch (Throwable t2) {
			}

		}
	}

	private IConnectResponse activity;

	private ConnectClient client;

	private boolean isAutoStart;

	public void setAutoStart(boolean isAutoStart) {
		this.isAutoStart = isAutoStart;
	}

	private static final long WAITTIME = 100;

	@Override
	public void run() {

		// Auto-start only starts a client that has not already been started.
		if (isAutoStart) {
			if (!client.isStartedConnect()) {
				client.start();
			}
		}

		for (;;) {
			// Recomputed on each pass because the current fragment can change between retries.
			final ActivityClass ac = identifyClass(activity);
			final ServerInfo serverInfo = ServerInfo.getInstance();
			final BaseFragmentActivity nullableActivity;
			final BaseFragment nullableFragment;
			if (activity instanceof BaseFragmentActivity) {
				nullableActivity = (BaseFragmentActivity) activity;
				nullableFragment = null;
			} else if (activity instanceof BaseFragment) {
				nullableFragment = (BaseFragment) activity;
				nullableActivity = null;
			} else {
				nullableFragment = null;
				nullableActivity = null;
			}
			boolean isServerMessage = false;
				// Locking the shared ServerInfo serializes this handling across tasks, so the
				// copied server message and the onServerMessage calls refer to the same data.
				synchronized (serverInfo) {
					// Only a 200 response on an activity or fragment target is parsed for a server
					// status.
					if ((nullableFragment != null || nullableActivity != null) && !client.hasError()
							&& client.getResponseCode() == 200) {
						try {
							final BaseResponse response = JSON.decode(
									client.getResponse(), BaseResponse.class);
							if (response.server != null) {
								LogUtil.out("server result="
										+ response.server.status);
								// A failed status is copied into ServerInfo and replaces the
								// client error, so the failure path below reports it as a
								// ServerForceMessageException.
								if (!response.server.isSuccess()) {
									serverInfo.copy(response.server);
									LogUtil.out("serverMessage: "
											+ response.server.getMessage());
									isServerMessage = true;
									client.setError(new ServerForceMessageException(
											response.server.getMessage()));
									if (nullableActivity != null) {
										nullableActivity.onPreServerMessage();
									}
									if (nullableFragment != null) {
										nullableFragment.onPreServerMessage();
									}
								}
							}
							//update revision
							SettingsV4.getInstance().setRevision(response.client);
						} catch (Exception e) { // 無視。なんかあっても処理続行する
							// Parse errors are printed and handling continues with the client's
							// existing state.
							e.printStackTrace();
						}
					}

					Throwable t = null;
					try {
						// On a user cancel the throwable is UserCancelException. Otherwise
						// onConnectNotSuccess is called when the response code is not -1, and the
						// throwable is the client error or a generic exception.
						if (client.hasError() || client.getResponseCode() != 200) {
							if (client.isUserCancel()) {
								t = new UserCancelException();
							} else {
								if (client.getResponseCode() != -1) {
									activity.onConnectNotSuccess(client);
								} else {
									LogUtil.out("AsyncTask: connect error"); // 接続不可
								}
								if (client.getError() != null) {
									t = client.getError();
								} else {
									t = new Exception(
											"response code invalid value.");
								}
							}
							// Thrown into the catch below, so the same onPostExecute call handles
							// both the success and failure paths.
							throw t;
						}
						activity.onConnect(client);
						doInBackground(ac, client, activity);

					} catch (Throwable t2) {
						t = t2;
					} finally {
						onPostExecute(ac, client, activity, t);
					}
					
					// The server message is shown after the post-execute callbacks; if that
					// throws, the Finished hooks run instead. A server message always ends the
					// loop without retrying.
					if (isServerMessage && (nullableActivity != null || nullableFragment != null)) {
						try {
							if (nullableActivity != null) {
								nullableActivity.onServerMessage(serverInfo);									
							}
							if (nullableFragment != null) {
								nullableFragment.onServerMessage(serverInfo);
							}
						} catch (Throwable t2) {
							if (nullableActivity != null) {
								nullableActivity.onServerMessageFinished();									
							}
							if (nullableFragment != null) {
								nullableFragment.onServerMessageFinished();
							}
						}
						break;
					}
				}
			// Each pass decrements alive; at zero or below, restarts are disabled and the thread
			// sleeps for delay, and a 404 stops at once. Example with alive 2: the first pass
			// leaves 1 and continues. The second leaves 0, disables restart, sleeps and continues.
			// The third sees restart disabled and breaks.
			if (client.isEnableRestart()) {
				// リトライする
				final ConnectRetry connectRetry = client.getRequestParam()
						.getInternalRetry();
				if (connectRetry != null) {
					if (--connectRetry.alive <= 0) {
						client.setEnableRestart(false);
						try {
							Thread.sleep(connectRetry.delay);
						} catch (Exception e) {
						}
					}
					if (client.getResponseCode() != 404) {
						LogUtil.out("==>リトライを行います = " + connectRetry.alive);
						continue;
					}
				}
			}
			break;
		} // for
		
		// Clearing isExecuting here releases the task back to the manager's pools.
		finishTask();
	}

	public boolean isExecuting() {
		return isExecuting;
	}

}
