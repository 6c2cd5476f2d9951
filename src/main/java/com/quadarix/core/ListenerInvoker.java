/*
 * Runs a given action against listeners; Y is the type the action returns.
 */
package com.quadarix.core;

import androidx.annotation.NonNull;

import kotlin.jvm.functions.Function1;

public interface ListenerInvoker<T, Y>
{
    void invoke(@NonNull Function1<? super T, ? extends Y> action);
}
