/*
 * Sets up a ThreadPoolExecutor over its own LinkedBlockingQueue, with one core thread, up to fifty
 * threads, and a 180-second idle limit for extra threads, alongside a raw HashMap. The constructor
 * creates all three.
 */
package com.ralvaro.taxi.utils;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskPool {
	private HashMap cache;
	private BlockingQueue<Runnable> taskQueue;
	private ThreadPoolExecutor executor;
	
	public TaskPool(){
		this.cache = new HashMap();
		this.taskQueue = new LinkedBlockingQueue<Runnable>();
		this.executor = new ThreadPoolExecutor(
				1, //corePoolSize  线程池中的线程数量如果没有达到corePoolSize时，将会创建新的线程来执行新的任务，
				50, //maximumPoolSize 最大线程数 线程池中的线程数量达到corePoolSize后，如果还有任务到来就会将任务放在workQueue中
				180, //keepAliveTime 线程空闲时间，表示线程没有任务执行时最多保持多久时间会终止
				TimeUnit.SECONDS, //单位
				this.taskQueue);  // 任务队列
	}
	
}
