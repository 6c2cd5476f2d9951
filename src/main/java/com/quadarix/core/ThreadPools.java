/*
 * Lazily creates one process-wide set of worker threads: five named LooperThreads backed by
 * HandlerThreads, a wrapper around the main looper, and a thread pool executor. Every static
 * helper that touches a LooperThread first calls getInstance while the initialized flag is clear,
 * so the first post or thread check builds everything. shutdown tears it all down and clears the
 * singleton, so the next call starts a fresh set.
 */
package com.quadarix.core;

import android.os.Looper;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class ThreadPools {

    public final static int defaultState = 0;
    private static ThreadPools instance;
    /**
     * Set by the constructor and cleared by shutdown; the static helpers read it to decide whether
     * they must build the instance first.
     */
    private static boolean initialized;

    private static LooperThread networkThread;
    private static LooperThread mainThread;
    private static LooperThread locationServiceThread;
    private static LooperThread ioThread;
    private static LooperThread renderThread;
    private static LooperThread mainLooperThread;

    private final static int corePoolSize;
    private final ThreadPoolExecutor executor;

    static {
        int cpuCount = Runtime.getRuntime().availableProcessors();
        // Half the processors on machines with more than 7, else 3; so 8 processors give 4, and 6
        // give 3.
        corePoolSize = cpuCount > 7 ? cpuCount / 2 : 3;
    }

    /**
     * Creation is synchronized on the class, so concurrent first calls build only one instance and
     * one set of threads.
     */
    static ThreadPools getInstance() {
        synchronized (ThreadPools.class) {
            if (instance == null) {
                instance = new ThreadPools();
            }
            return instance;
        }
    }

    static void postIO(Runnable runnable) {
        if (!initialized) {
            getInstance();
        }
        ioThread.post(runnable);
    }

    static void postRender(Runnable runnable) {
        if (!initialized) {
            getInstance();
        }
        renderThread.post(runnable);
    }

    static void postLocation(Runnable runnable) {
        if (!initialized) {
            getInstance();
        }
        locationServiceThread.post(runnable);
    }

    private static ThreadPoolExecutor createExecutor() {
        // A SynchronousQueue holds no tasks, so each task goes straight to an idle thread or to a
        // new one, up to Integer.MAX_VALUE threads; threads beyond the core count end after 20
        // seconds idle.
        return new ThreadPoolExecutor(corePoolSize, Integer.MAX_VALUE, 20L, TimeUnit.SECONDS,
                new SynchronousQueue<>(),
                new PriorityThreadFactory(0));
    }

    /**
     * Quits the five HandlerThreads; the main-looper wrapper only drops its references, since it
     * has no thread of its own. It then interrupts executor work through shutdownNow and clears
     * the singleton and flag so that the next static call rebuilds everything.
     */
    void shutdown() {
        networkThread.quit();
        locationServiceThread.quit();
        mainThread.quit();
        mainLooperThread.quit();
        ioThread.quit();
        renderThread.quit();
        executor.shutdownNow();
        instance = null;
        initialized = false;
    }

    /**
     * If the current instance's executor is already shut down, the task is skipped, and a
     * RejectedExecutionException is swallowed, so in both cases the runnable silently never runs.
     */
    static void execute(Runnable runnable) {
        ThreadPools instance = getInstance();
        if (!instance.executor.isShutdown()) {
            try {
                getInstance().executor.execute(runnable);
            } catch (RejectedExecutionException ignored) {
            }
        }
    }

    static boolean isLocationThread() {
        if (!initialized) {
            getInstance();
        }
        // Compares the calling thread's id with the id recorded when the location HandlerThread
        // started.
        return Thread.currentThread().getId() == locationServiceThread.getThreadId();
    }

    static boolean isMainThread() {
        if (!initialized) {
            getInstance();
        }
        // The main-looper wrapper records no thread id, so this check compares loopers rather than
        // ids.
        return mainLooperThread.isCurrentThread();
    }

    static boolean isRenderThread() {
        if (!initialized) {
            getInstance();
        }
        return Thread.currentThread().getId() == renderThread.getThreadId();
    }

    static void postMain(Runnable runnable) {
        if (!initialized) {
            getInstance();
        }
        mainThread.post(runnable);
    }

    static void postMainLooper(Runnable runnable) {
        if (!initialized) {
            getInstance();
        }
        mainLooperThread.post(runnable);
    }

    private ThreadPools() {
        networkThread = new LooperThread("MISDKNetworkThread");
        mainThread = new LooperThread("MISDKMainThread");
        locationServiceThread = new LooperThread("MISDKLocationServiceThread");
        ioThread = new LooperThread("MISDKInputOutputThread");
        renderThread = new LooperThread("MISDKRenderThread");
        // This wrapper reuses the app's main looper instead of starting a thread, so shutdown
        // cannot stop it.
        mainLooperThread = new LooperThread(Looper.getMainLooper());

        initialized = true;

        this.executor = createExecutor();
    }
}
