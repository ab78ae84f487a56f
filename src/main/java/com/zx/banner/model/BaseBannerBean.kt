package com.zx.banner.model

/**
 * One banner page; data is the image source the card loads (a link, a resource id or a file).
 */
abstract class BaseBannerBean<T> {
    abstract val data: T
}
