/*
 * Keeps one lazily created cached thread pool behind getInstance and forwards tasks to it.
 * Shutting it down affects every caller: getInstance keeps returning the same executor, and a
 * shut-down executor rejects new tasks.
 */
package com.telmelio.zanzuba.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 简单的线程池
 * 
 */
public class ThreadPoolUtil {

    private static ThreadPoolUtil threadPool;

    private ExecutorService cachedThreadPool;

    public static ThreadPoolUtil getInstance() {
        if (null == threadPool) {
            threadPool = new ThreadPoolUtil();
        }
        return threadPool;
    }


    public ThreadPoolUtil() {
        cachedThreadPool = Executors.newCachedThreadPool();
    }

    /**
     * 放入一个线程在线程池执行
     */
    public void pushThread(Thread thread) {
        // The Thread is run as a plain Runnable on a pool thread; it is never started itself.
        cachedThreadPool.execute(thread);
    }

    /**
     * 加入一个runnable在线程池执行
     */
    public void pushRunnable(Runnable runnable) {
        cachedThreadPool.execute(runnable);
    }
    
    /**
     * 关闭线程池
     */
    public void shutDown() {
    	cachedThreadPool.shutdown();
    }
    
    /**
     * 立即关闭线程池
     */
    public void shutDownNow() {
    	cachedThreadPool.shutdownNow();
    }
}
