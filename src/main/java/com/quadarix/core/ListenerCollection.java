package com.quadarix.core;

import java.util.HashSet;
import java.util.Set;

public abstract class ListenerCollection<T, Y> implements ListenerInvoker<T, Y>
{
    /**
     * Set semantics apply: adding a listener already present keeps one entry and add returns
     * false.
     */
    private final Set<T> listeners = new HashSet<>();

    public final boolean add(T listener)
    {
        synchronized(listeners)
        {
            return listeners.add(listener);
        }
    }

    public final void clear()
    {
        synchronized(listeners)
        {
            listeners.clear();
        }
    }

    /**
     * Returns the backing set itself, not a copy. Callers copy it under its lock, which add,
     * remove and clear hold too.
     */
    protected final Set<T> getListeners()
    {
        return listeners;
    }

    public final boolean remove(T listener)
    {
        synchronized(listeners)
        {
            return listeners.remove(listener);
        }
    }
}
