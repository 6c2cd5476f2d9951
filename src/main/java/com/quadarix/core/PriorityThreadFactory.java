/*
 * Creates threads whose runnable first sets the current thread's Android priority to 0, swallowing
 * any Throwable from that call, and then runs the given task.
 */
package com.quadarix.core;

import java.util.concurrent.ThreadFactory;

class PriorityThreadFactory implements ThreadFactory {

    PriorityThreadFactory(int priority) {

    }

    @Override
    public Thread newThread(final Runnable r) {
        Runnable wrapper = new Runnable() {
            @Override
            public void run() {
                try {
                    android.os.Process.setThreadPriority(0);
                } catch (Throwable t) {
                    // ignored
                }
                r.run();
            }
        };
        return new Thread(wrapper);
    }
}
