package com.quadarix.core;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A background task that reports its state to status listeners as it runs.
 */
abstract class TaskChain {

    interface OnStartListener {
        void onStart();
    }

    interface OnCompleteListener {
        void onComplete();
    }

    interface StatusListener {
        void onStatusChanged(TaskState state);
    }

    private final List<StatusListener> statusListeners = new CopyOnWriteArrayList<>();

    void addStatusListener(StatusListener listener) {
        statusListeners.add(listener);
    }

    /**
     * The listeners are told when the task ends (FINISHED or FAILED), on the task's thread, before
     * the task goes on.
     */
    protected void setState(TaskState state) {
        if (state == TaskState.EXECUTING) {
            return;
        }
        for (StatusListener listener : statusListeners) {
            listener.onStatusChanged(state);
        }
    }

    abstract void execute(@Nullable OnStartListener onStartListener, @Nullable OnCompleteListener onCompleteListener);
}
