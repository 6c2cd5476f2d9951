package com.quadarix.core;

import androidx.annotation.Nullable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks one after another, in the order given, on its own background thread.
 */
class TaskQueue {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    void execute(Runnable task) {
        executor.execute(task);
    }

    /**
     * Queues both tasks, in this order; a null one is skipped.
     */
    void run(@Nullable Runnable first, @Nullable Runnable then) {
        if (first != null) {
            executor.execute(first);
        }
        if (then != null) {
            executor.execute(then);
        }
    }
}
