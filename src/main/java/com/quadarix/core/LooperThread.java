/*
 * Wraps a Looper with a Handler so that work can be posted to its thread. One constructor starts
 * and owns a new HandlerThread, and the other wraps an existing looper that it does not own. post
 * runs the task at once when already on that looper's thread and queues it otherwise.
 */
package com.quadarix.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

class LooperThread {

    private HandlerThread thread;
    private Looper looper;
    private Handler handler;
    /**
     * Stays 0 for the constructor that wraps an existing looper, since only the HandlerThread
     * constructor sets it.
     */
    private long threadId;

    LooperThread(Looper looper) {
        this.handler = new Handler(looper);
        this.looper = looper;
    }

    long getThreadId() {
        return this.threadId;
    }

    LooperThread(String name) {
        this.thread = new HandlerThread(name);
        this.thread.start();
        // getLooper blocks until the thread just started has prepared its looper, which is why
        // start comes first.
        this.looper = thread.getLooper();
        this.handler = new Handler(looper);
        this.threadId = this.thread.getId();
    }

    void post(Runnable runnable) {
        if (!isCurrentThread()) {
            if (handler != null) {
                handler.post(runnable);
            } else {
                MPDebugLog.LogE(LooperThread.class.getSimpleName(), "Thread handler is null!");
            }
        } else {
            runnable.run();
        }
    }

    boolean isCurrentThread() {
        return Looper.myLooper() == looper;
    }

    /**
     * Quits only an owned HandlerThread and leaves a wrapped looper running; after this call, a
     * post from another thread logs an error and does nothing else, because the handler is null.
     */
    void quit() {
        if (thread != null) {
            thread.quit();
        }
        this.looper = null;
        this.handler = null;
        this.thread = null;
    }
}
