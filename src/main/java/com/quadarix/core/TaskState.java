package com.quadarix.core;

/**
 * Where a data-set task is: running, done, or stopped by an error.
 */
enum TaskState {
    EXECUTING,
    FINISHED,
    FAILED
}
