/*
 * Lazily creates one manager that hands out up to three pooled ThreadPool workers and one shared
 * ThreadPoolChain.
 */
package jp.teldera.app_barcodereader.model.basic;

public class ThreadPoolManager {
	private static ThreadPoolManager instance;
	private ThreadPool[] pool = new ThreadPool[3];
	private ThreadPoolChain poolChain;

	public static synchronized ThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new ThreadPoolManager();
		}
		return instance;
	}

	public ThreadPool allocate() {
		return allocate(null);
	}

	/**
	 * Fills empty slots with ids 1 to 3 or reuses a free worker; with all three busy it yields and
	 * retries, blocking until one frees.
	 */
	public ThreadPool allocate(Runnable target) {
		while (true) {
			synchronized (pool) {
				for (int i = 0; i < pool.length; i++) {
					if (pool[i] == null) {
						pool[i] = new ThreadPool((i + 1));
						pool[i].use();
						pool[i].setRunnable(target);
						return pool[i];
					} else if (pool[i].isPooling()) {
						pool[i].use();
						pool[i].setRunnable(target);
						return pool[i];
					}
				}
			}
			try {
				Thread.yield();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * True if any slot is empty or free.
	 */
	public boolean hasPoolingSpace() {
		synchronized (pool) {
			for (int i = 0; i < pool.length; i++) {
				if (pool[i] == null) {
					return true;
				} else if (pool[i].isPooling()) {
					return true;
				}
			}
		}

		return false;
	}

	public ThreadPoolChain allocateChain() {
		return allocateChain(null);
	}

	public ThreadPoolChain allocateChain(Runnable target) {
		// Double-checked creation; the chain worker is rebuilt only when its thread has died.
		if (poolChain == null || !poolChain.isAliveThread()) {
			synchronized (this) {
				if (poolChain == null) {
					poolChain = new ThreadPoolChain();
					poolChain.use();
				} else if (!poolChain.isAliveThread()) {
					poolChain = new ThreadPoolChain();
					poolChain.use();
				}
			}
		}
		// Queues the target on the chain; the caller still has to call start to run it.
		poolChain.setRunnable(target);
		return poolChain;
	}
}
