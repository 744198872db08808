/*
 * Wraps a ThreadPoolExecutor that DNS tasks are submitted to, with 5 core threads and up to 140 in
 * total. Because of the SynchronousQueue, each task is handed straight to an idle thread or starts
 * a new one. Once 140 threads are busy, execute throws RejectedExecutionException, which the
 * callers catch. Core threads start eagerly, and threads above the core count exit after 60 idle
 * seconds.
 */
package com.bradaza;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DnsThreadPool {
	private ExecutorService executor;
	
	DnsThreadPool(){
		executor = new ThreadPoolExecutor(5, 140, 60L, TimeUnit.SECONDS,
				new SynchronousQueue<Runnable>(),
				new DnsThreadFactory());
		((ThreadPoolExecutor)executor).prestartAllCoreThreads();
	}
	
	public int getPoolSize() {
		return ((ThreadPoolExecutor)executor).getPoolSize();
	}
	
	public int getActiveCount() {
		return ((ThreadPoolExecutor)executor).getActiveCount();
	}
	
	public int submit(Runnable r) {
		Log.i(DnsHttpClient.TAG, "add task, thread size: " + ((ThreadPoolExecutor)executor).getPoolSize()+" active size:"+((ThreadPoolExecutor)executor).getActiveCount());
		executor.execute(r);
		// Always returns 0; a rejection shows up as the exception from execute, not through this
		// value.
		return 0;
	}
	
    static class DnsThreadFactory implements ThreadFactory {
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final ThreadGroup group = Thread.currentThread().getThreadGroup();
        private final String namePrefix;

        DnsThreadFactory() {
            namePrefix = "dnspool-" + "thread-";

        }

        /**
         * Names threads dnspool-thread-1, -2 and so on in creation order, and forces each to
         * non-daemon and normal priority whatever the creating thread's settings.
         */
        public Thread newThread(Runnable r) {
            Thread t = new Thread(group, r,
                                  namePrefix + threadNumber.getAndIncrement(),
                                  0);
            if (t.isDaemon())
                t.setDaemon(false);
            if (t.getPriority() != Thread.NORM_PRIORITY)
                t.setPriority(Thread.NORM_PRIORITY);
            return t;
        }
    }
}
