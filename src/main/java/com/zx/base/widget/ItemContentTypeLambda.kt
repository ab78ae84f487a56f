/*
 * Maps a grid index to a content type by applying contentType to items[index].
 */
package com.zx.base.widget

class ItemContentTypeLambda(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
