/*
 * Runs one Runnable each time a reusable worker thread is woken from a wait on its own Thread
 * object. use starts the thread on first call and spins until it waits, setRunnable sets the job,
 * and start wakes it. After exec, pool marks the worker free through isPooling, which join and the
 * manager poll.
 */
package jp.teldera.app_barcodereader.model.basic;

import jp.teldera.app_barcodereader.util.LogUtil;

public class ThreadPool implements Runnable {
	private int id;
	private Thread thread;
	private Runnable target;
	boolean isPooling;
	boolean isExit;
	boolean isStartup;
	boolean callStart;

	public ThreadPool(int id) {
		this.id = id;
		isPooling = true;
		isExit = false;
	}

	public void use() {
		isPooling = false;
		if (this.thread == null) {
			this.isStartup = false;
			this.thread = new Thread(this, "PoolThread" + id);
			thread.start();
			// Spins until run has set isStartup inside the monitor, so the worker is about to
			// wait.
			while (isStartup == false) {
				try {
					Thread.yield();
				} catch (Exception e) {
				}
			}
		}
		this.callStart = false;
	}

	public void setName(String s) {
		this.thread.setName(s);
	}

	public void setRunnable(Runnable runnable) {
		this.target = runnable;
	}

	public void start() {
		synchronized (thread) {
			if (this.callStart == true) {
				return;
			}
		}
		while (this.isStartup == false) {
			try {
				Thread.yield();
			} catch (Exception e) {
			}
		}
		// The monitor is free only once the worker is inside wait, so this notifyAll is not lost.
		synchronized (thread) {
			thread.notifyAll();
			callStart = true;
		}
	}

	public void join() {
		join(0);
	}

	public void join(long timeout) {
		// If start was never called, the worker is returned to the pool directly. A timeout of 0
		// waits without limit.
		if (callStart) {
			long start = System.currentTimeMillis();
			// timeout が 0 の場合はプールに戻るまで待ち続ける
			while (timeout == 0 || System.currentTimeMillis() < start + timeout) {
				if (this.isPooling) {
					break;
				}
				try {
					Thread.yield();
				} catch (Exception e) {
				}
			}
		} else {
			pool();
		}
	}

	private void pool() {
		synchronized (this) {
			this.isPooling = true;
			this.callStart = false;
			this.setName("PoolThread" + id);
		}
	}

	public boolean isPooling() {
		return this.isPooling;
	}

	public boolean isAlive() {
		return this.isPooling;
	}

	public boolean isAliveThread() {
		return thread.isAlive();
	}

	public int getId() {
		return id;
	}

	@Override
	public void run() {
		while (isExit == false) {
			synchronized (thread) {
				isStartup = true;
				try {
					thread.wait();
				} catch (InterruptedException e) {
					LogUtil.out(e);
				}
			}
			// isStartup is cleared after the job, so a later start spins until the worker waits
			// again.
			exec();
			this.isStartup = false;
			pool();
		}
	}

	protected void exec() {
		Runnable target = this.target;
		if (target != null) {
			try {
				target.run();
			} catch (Throwable e) {
			}
			// Clearing the target means a wake without a new setRunnable runs nothing; throwables
			// from the job are swallowed.
			this.target = null;
		}
	}
}
