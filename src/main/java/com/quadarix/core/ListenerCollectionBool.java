package com.quadarix.core;

import androidx.annotation.NonNull;

import java.util.HashSet;
import java.util.Set;

import kotlin.jvm.functions.Function1;

/**
 * Calls every listener even if one returns false. The Boolean results only satisfy the listener
 * signature.
 */
public final class ListenerCollectionBool<T> extends ListenerCollection<T, Boolean>
{
    @Override
    public void invoke(@NonNull Function1<? super T, ? extends Boolean> invocation)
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
            // The result is discarded and does not stop the loop.
            @SuppressWarnings("unused")
            boolean result = invocation.invoke(listener);
        }
    }
}
