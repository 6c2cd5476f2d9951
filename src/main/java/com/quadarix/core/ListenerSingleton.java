package com.quadarix.core;

/**
 * Holds at most one listener; the subclasses decide how it is invoked.
 */
public abstract class ListenerSingleton<T, Y> implements ListenerInvoker<T, Y>
{
    private T listener;

    public final synchronized T getListener()
    {
        return listener;
    }

    public final synchronized void setListener(T listener)
    {
        this.listener = listener;
    }
}
