package com.zx.common.utils

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.floatPreferencesKey

import kotlinx.coroutines.flow.FlowCollector

class DataStoreUtilsFloatCollector(private val collector: FlowCollector<Float>,
                                   private val key: String) : FlowCollector<Preferences> {
    // Emits the stored float for the key, or 0 when it is not set
    override suspend fun emit(value: Preferences) {
        // Re-emits on every upstream preferences change, even when only other keys changed. A
        // stored 0f looks like an unset key.
        collector.emit(value[floatPreferencesKey(key)] ?: 0f)
    }
}
