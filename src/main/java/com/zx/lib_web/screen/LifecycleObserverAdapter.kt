/*
 * Wraps a plain (Any?) -> Unit function as a LiveData Observer and forwards each changed value to
 * it. Equality and hash code come from the wrapped function, so two adapters around the same
 * function count as one observer.
 */
package com.zx.lib_web.screen

import androidx.lifecycle.Observer

import kotlin.jvm.internal.FunctionAdapter

/**
 * 观察者包装
 */
internal class LifecycleObserverAdapter(
    private val function: (Any?) -> Unit
) : Observer<Any?>, FunctionAdapter {

    override fun getFunctionDelegate(): Function<*> = function

    override fun equals(other: Any?): Boolean {
        // Matches any Observer that is also a FunctionAdapter, not only this class, by comparing
        // their delegated functions.
        if (other is Observer<*> && other is FunctionAdapter) {
            return functionDelegate == other.functionDelegate
        }
        return false
    }

    override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }

    override fun onChanged(value: Any?) {
        function.invoke(value)
    }
}
