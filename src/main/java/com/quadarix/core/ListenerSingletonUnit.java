/*
 * Calls the listener from getListener, if one is set, with a Unit-returning action, then passes
 * null to setListener when removeAfterInvoke is set.
 */
package com.quadarix.core;

import androidx.annotation.NonNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ListenerSingletonUnit<T> extends ListenerSingleton<T, Unit>
{
    private final boolean removeAfterInvoke;

    @Override
    public void invoke(@NonNull Function1<? super T, ? extends Unit> invocation)
    {
        T listener = getListener();

        if(listener != null)
        {
            invocation.invoke(listener);
        }

        // Runs even when no listener was set, unlike the Boolean variant.
        if(removeAfterInvoke)
        {
            setListener(null);
        }
    }

    public ListenerSingletonUnit(boolean removeAfterInvoke)
    {
        super();
        this.removeAfterInvoke = removeAfterInvoke;
    }
}
