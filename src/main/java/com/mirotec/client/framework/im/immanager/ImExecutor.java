/*
 * Supplies a thread pool over one static, bounded task queue.
 */
package com.mirotec.client.framework.im.immanager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 此线程池包括：核心线程 5，最大线程 128，空闲存活 1 秒，队列容量 100
 * 
 */
public class ImExecutor extends ThreadPoolExecutor {
	private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(
			100);

	public ImExecutor() {
		// Threads beyond the five core ones start only when the queue is full; with 128 running
		// and 100 queued, new tasks are rejected.
		super(5, 128, 1, TimeUnit.SECONDS, workQueue);
	}
}
