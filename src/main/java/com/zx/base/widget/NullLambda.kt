package com.zx.base.widget

/**
 * A single shared function that ignores its argument and always returns null.
 */
object NullLambda : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
