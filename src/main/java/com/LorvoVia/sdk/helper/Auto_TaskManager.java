package com.LorvoVia.sdk.helper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池：一个按顺序执行的单线程池和一个工作线程池
 */
public class Auto_TaskManager {

	private static Auto_TaskManager instance;
	private final ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();
	private final ExecutorService workThreadPool = Executors.newFixedThreadPool(3);

	public static synchronized Auto_TaskManager getInstance() {
		if (instance == null) {
			instance = new Auto_TaskManager();
		}
		return instance;
	}

	public ExecutorService getSingleThreadPool() {
		return singleThreadPool;
	}

	public ExecutorService getworkThreadPool() {
		return workThreadPool;
	}
}
