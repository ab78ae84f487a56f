package com.zx.base.utils

import androidx.lifecycle.MutableLiveData

/**
 * App-wide message channels: each key owns one MutableLiveData, created on first use, that senders
 * set and screens observe.
 */
class LiveDataBus private constructor() {
    private val bus = HashMap<String, MutableLiveData<Any?>>()

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T> with(key: String, type: Class<T>): MutableLiveData<T?> =
        bus.getOrPut(key) { MutableLiveData() } as MutableLiveData<T?>

    companion object {
        private val instance = LiveDataBus()

        @JvmStatic
        fun getInstance() = instance
    }
}
