package com.mileren.admin.ui;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shared pool for the console's background work: remote calls and refreshes that must not run on
 * the event thread. Threads are created on demand, are daemons and die after a minute idle.
 */
public abstract class AdminUIThreadPool {
	/**
	 * Daemon threads keep the pool from holding the JVM open at exit. Every pool thread carries
	 * the same name.
	 */
	private final static ExecutorService _threadPool = Executors.newCachedThreadPool(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "GS-admin-ui-pool");
			thread.setDaemon(true);
			return thread;
		}
	});

	private AdminUIThreadPool() {
	}

	public static ExecutorService getThreadPool() {
		return _threadPool;
	}
}
