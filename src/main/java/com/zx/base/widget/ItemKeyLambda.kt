/*
 * Turns a per-item key function into an index-based one through items[index].
 */
package com.zx.base.widget

class ItemKeyLambda(private val key: (Any) -> Any, private val items: List<Any>) :
    Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
