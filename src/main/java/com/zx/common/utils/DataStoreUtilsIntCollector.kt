package com.zx.common.utils

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.intPreferencesKey

import kotlinx.coroutines.flow.FlowCollector

class DataStoreUtilsIntCollector(private val collector: FlowCollector<Int>,
                                 private val key: String) : FlowCollector<Preferences> {
    // Emits the stored int for the key, or 0 when it is not set
    override suspend fun emit(value: Preferences) {
        // Re-emits on every upstream preferences change, even when only other keys changed, so
        // equal values can repeat.
        collector.emit(value[intPreferencesKey(key)] ?: 0)
    }
}
