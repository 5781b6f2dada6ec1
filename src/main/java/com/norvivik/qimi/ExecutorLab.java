/*
 * Lazily creates one shared instance that holds a cached thread pool; addTask hands each Runnable
 * to that pool, so it runs off the caller's thread.
 */
package com.norvivik.qimi;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorLab {
	private static ExecutorLab instance;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private ExecutorLab(){}

	public static synchronized ExecutorLab getInstance(){
		if (instance == null) {
			instance = new ExecutorLab();
		}
		return instance;
	}

	//在后台线程执行
	public void addTask(Runnable task){
		executor.execute(task);
	}
}
