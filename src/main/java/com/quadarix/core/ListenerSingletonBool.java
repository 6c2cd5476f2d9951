/*
 * Calls the listener from getListener, if one is set, with a Boolean-returning action and ignores
 * the result; with removeAfterInvoke it then passes null to setListener.
 */
package com.quadarix.core;

import androidx.annotation.NonNull;

import kotlin.jvm.functions.Function1;

public final class ListenerSingletonBool<T> extends ListenerSingleton<T, Boolean>
{
    private final boolean removeAfterInvoke;

    @Override
    public void invoke(@NonNull Function1<? super T, ? extends Boolean> invocation)
    {
        T listener = getListener();

        if(listener != null)
        {
            @SuppressWarnings("unused")
            boolean result = invocation.invoke(listener);

            // Reached only after a listener was called, so with none set nothing is cleared.
            if(removeAfterInvoke)
            {
                setListener(null);
            }
        }
    }

    public ListenerSingletonBool(boolean removeAfterInvoke)
    {
        super();
        this.removeAfterInvoke = removeAfterInvoke;
    }
}
