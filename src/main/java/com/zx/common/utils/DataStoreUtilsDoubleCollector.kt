package com.zx.common.utils

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.doublePreferencesKey

import kotlinx.coroutines.flow.FlowCollector

class DataStoreUtilsDoubleCollector(private val collector: FlowCollector<Double>,
                                    private val key: String) : FlowCollector<Preferences> {
    // Emits the stored double for the key, or 0.0 when it is not set
    override suspend fun emit(value: Preferences) {
        // Re-emits on every upstream preferences change, even when only other keys changed. A
        // stored 0.0 looks like an unset key.
        collector.emit(value[doublePreferencesKey(key)] ?: 0.0)
    }
}
