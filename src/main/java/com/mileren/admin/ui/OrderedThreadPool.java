package com.mileren.admin.ui;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs tasks on a bounded pool so that tasks submitted under one key run one after another, in
 * submission order, while tasks of different keys run in parallel. Each key with pending work owns
 * one pool thread until its queue is drained.
 */
public class OrderedThreadPool<K> {

	private static final Logger LOGGER = LoggerFactory.getLogger("com.mileren.admin.ui");

	private final ThreadPoolExecutor _executor;
	/** Pending tasks per key; a key is present only while one of its tasks is running. */
	private final Map<K, Queue<Runnable>> _queues = new HashMap<K, Queue<Runnable>>();

	public OrderedThreadPool(int maxThreadPoolSize) {
		// Core size equals the maximum and the queue is unbounded, so at most maxThreadPoolSize
		// keys run at once and further keys wait. Idle threads end after 60 seconds because core
		// threads may time out.
		_executor = new ThreadPoolExecutor(maxThreadPoolSize, maxThreadPoolSize, 60, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
					public Thread newThread(Runnable r) {
						Thread thread = new Thread(r, "GS-ordered-pool");
						thread.setDaemon(true);
						return thread;
					}
				});
		_executor.allowCoreThreadTimeOut(true);
	}

	public void submit(final K key, final Runnable task) {
		synchronized (_queues) {
			Queue<Runnable> queue = _queues.get(key);
			// A task of this key is already running: it picks this one up when it finishes
			if (queue != null) {
				queue.add(task);
				return;
			}
			// The empty queue marks the key as running. It is put in place before the executor
			// gets the task, so any later submit for the key queues behind it.
			_queues.put(key, new LinkedList<Runnable>());
		}
		_executor.execute(new Runnable() {
			public void run() {
				runInOrder(key, task);
			}
		});
	}

	private void runInOrder(K key, Runnable task) {
		while (task != null) {
			try {
				task.run();
			} catch (Throwable t) {
				if (LOGGER.isErrorEnabled())
					LOGGER.error(t.toString(), t);
			}
			// Polling and removing the key under the same lock as submit means an added task is
			// either picked up here or starts a new runner, and is never left waiting.
			synchronized (_queues) {
				task = _queues.get(key).poll();
				if (task == null)
					_queues.remove(key);
			}
		}
	}
}
