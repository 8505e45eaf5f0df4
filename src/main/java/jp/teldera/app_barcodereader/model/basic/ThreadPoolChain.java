/*
 * Provides a single pooled worker with fixed id 999 that queues Runnables and, on each wake, runs
 * them in insertion order until the queue is empty.
 */
package jp.teldera.app_barcodereader.model.basic;

import java.util.ArrayList;

import jp.teldera.app_barcodereader.util.LogUtil;

public class ThreadPoolChain extends ThreadPool {
	private ArrayList<Runnable> target;

	public ThreadPoolChain() {
		super(999);
		target = new ArrayList<Runnable>();
	}

	@Override
	public void setRunnable(Runnable runnable) {
		// Null is ignored, so allocateChain(null) adds nothing.
		if (runnable == null) {
			return;
		}
		synchronized (target) {
			target.add(runnable);
		}
	}

	@Override
	protected void exec() {
		while (true) {
			int size = 0;
			synchronized (target) {
				size = target.size();
			}
			if (size == 0) {
				break;
			} else {
				try {
					Runnable r = null;
					synchronized (target) {
						r = target.remove(0);
					}
					// Runs outside the lock so setRunnable can queue more while a job runs;
					// exceptions are logged and the loop continues.
					r.run();
				} catch (Exception e) {
					LogUtil.out("[dead] " + e);
				}
			}
		}
	}

	public int count() {
		synchronized (target) {
			return target.size();
		}
	}

	public void cancel() {
		synchronized (target) {
			target.clear();
		}
	}
}
