package com.zx.common.utils

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.longPreferencesKey

import kotlinx.coroutines.flow.FlowCollector

class DataStoreUtilsLongCollector(private val collector: FlowCollector<Long>,
                                  private val key: String) : FlowCollector<Preferences> {
    // Emits the stored long for the key, or 0 when it is not set
    override suspend fun emit(value: Preferences) {
        // Re-emits on every upstream preferences change, even when only other keys changed. A
        // stored 0 looks like an unset key.
        collector.emit(value[longPreferencesKey(key)] ?: 0L)
    }
}
