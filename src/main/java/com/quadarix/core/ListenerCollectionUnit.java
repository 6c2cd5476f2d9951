package com.quadarix.core;

import androidx.annotation.NonNull;

import java.util.HashSet;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Listeners run in HashSet order, which is unspecified. No listener can rely on running before
 * another.
 */
public final class ListenerCollectionUnit<T> extends ListenerCollection<T, Unit>
{
    @Override
    public void invoke(@NonNull Function1<? super T, ? extends Unit> invocation)
    {
        // Iterate over a copy so listeners may be added or removed while being invoked. The copy
        // is taken under the lock that add, remove and clear hold.
        Set<T> snapshot;
        synchronized(getListeners())
        {
            snapshot = new HashSet<>(getListeners());
        }

        for(T listener : snapshot)
        {
            invocation.invoke(listener);
        }
    }
}
