package com.quadarix.core;

import androidx.annotation.Nullable;

/**
 * A task on a data set cache, started on a background thread.
 */
abstract class DataSetTask extends TaskChain {

    @Override
    void execute(@Nullable OnStartListener onStartListener, @Nullable OnCompleteListener onCompleteListener) {
        start(onStartListener, onCompleteListener);
    }

    abstract void start(@Nullable OnStartListener onStartListener, @Nullable OnCompleteListener onCompleteListener);
}
