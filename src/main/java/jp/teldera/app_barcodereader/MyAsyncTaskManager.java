/*
 * Keeps two static pools of MyAsyncTaskImpl, three foreground and four background, filled lazily
 * and handed out when a slot is not executing. Each pool is guarded by locking its own array. Only
 * the foreground pool can be waited on, counted or checked for activity.
 */
package jp.teldera.app_barcodereader;

import jp.teldera.app_barcodereader.connect.IConnectResponse;
import jp.teldera.app_barcodereader.model.exception.TaskAbortException;
import jp.teldera.app_barcodereader.util.LogUtil;

public class MyAsyncTaskManager {

	private static MyAsyncTaskImpl[] mat = new MyAsyncTaskImpl[3];
	private static MyAsyncTaskImpl[] matBackground = new MyAsyncTaskImpl[4];
	
	private MyAsyncTaskManager() {
		
	}
	
	private static MyAsyncTaskManager instance;
	public static synchronized MyAsyncTaskManager getInstance() {
		if (instance == null) {
			instance = new MyAsyncTaskManager();
		}
		return instance;
	}
	
	/**
	 * Creates a task outside both pools, which the join and count methods never see.
	 */
	public static MyAsyncTaskImpl alloc() {
		return new MyAsyncTaskImpl();
	}
	
	
	/**
	 * Always returns slot 0, even while it is executing.
	 */
	@Deprecated
	public MyAsyncTaskImpl getAsyncTask() {
		synchronized (mat) {
			if (mat[0] == null) {
				mat[0] = new MyAsyncTaskImpl();
			}
			return mat[0];
		}
	}
	
	/**
	 * Spins with Thread.yield until a slot is idle, or throws once the target aborts. The returned
	 * task is not marked busy, so another caller can receive it until execute or execute_reserve
	 * runs.
	 */
	public MyAsyncTaskImpl getUsableAsyncTask(IConnectResponse target) throws TaskAbortException {
		while(!target.isAbort()) {
			synchronized (mat) {
				for(int i = 0; i < mat.length; i++) {
					if (mat[i] == null) {
						mat[i] = new MyAsyncTaskImpl();
					}
					if (!mat[i].isExecuting()) {
						return mat[i];
					}
				}
			}
			try {
				Thread.yield();
			} catch(Exception e){}
		}
		throw new TaskAbortException("asyncTask aborted.");
	}
	
	/**
	 * Does not wait: returns null when all four background tasks are busy.
	 */
	public MyAsyncTaskImpl getUsableBackgroundAsyncTask() {
		synchronized (matBackground) {
			for(int i = 0; i < matBackground.length; i++) {
				if (matBackground[i] == null) {
					matBackground[i] = new MyAsyncTaskImpl();
				}
				if (!matBackground[i].isExecuting()) {
					return matBackground[i];
				}
			}
		}
		return null;
	}
	
	public boolean joinAsyncTask() {
		return joinAsyncTask(-1);
	}
	/**
	 * -1 waits without limit. Each idle task is joined to reap its finished thread, and the loop
	 * repeats until none is busy. With 500 it gives up once more than 500 ms have passed and
	 * returns false.
	 */
	public boolean joinAsyncTask(long timeoutByMillis) {
		boolean result = false;
		int executing = 0;
		long startTime = System.currentTimeMillis();
		do{
			executing = 0;
			synchronized(mat) {
				for(int i = 0; i < mat.length; i++) {
					if (mat[i] != null){
						if (!mat[i].isExecuting()) {
							mat[i].join();
						} else {
							executing++;
						}
					}
				}
			}
			if (executing == 0) {
				result = true;
				break;
			}
			try {
				Thread.yield();
			} catch(Exception e){}
			if (timeoutByMillis != -1 &&
					(startTime + timeoutByMillis < System.currentTimeMillis())) {
				LogUtil.out("------------------------------------------");
				LogUtil.out("joinAsyncTask Timeout Error. executing: " + executing);
				LogUtil.out("------------------------------------------");
				break;
			}
		} while(true);	
		return result;
	}
	
	public int getExecutingCount() {
		int executing = 0;
		synchronized(mat) {
			for(int i = 0; i < mat.length; i++) {
				if (mat[i] != null){
					if (mat[i].isExecuting()) {
						executing++;
					}
				}
			}
		}
		return executing;
	}
	
	public boolean isExecuting() {
		synchronized(mat) {
			for(int i = 0; i < mat.length; i++) {
				if (mat[i] != null){
					if (mat[i].isExecuting()) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
}
