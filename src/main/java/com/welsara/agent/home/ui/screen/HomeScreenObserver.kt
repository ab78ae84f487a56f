/*
 * Wraps a plain lambda as a LiveData Observer and forwards each change to it.
 */
package com.welsara.agent.home.ui.screen

import androidx.lifecycle.Observer

/**
 * 将函数适配为 LiveData 的 Observer，相等性按所包装的函数判断。
 */
internal class HomeScreenObserver<T>(
    private val function: (T) -> Unit
) : Observer<T> {
    override fun onChanged(t: T) {
        function(t)
    }

    /**
     * Equality and hash follow the lambda instance, so two wrappers of one lambda count as the
     * same observer.
     */
    override fun equals(other: Any?): Boolean =
        other is HomeScreenObserver<*> && function == other.function

    override fun hashCode(): Int = function.hashCode()
}
