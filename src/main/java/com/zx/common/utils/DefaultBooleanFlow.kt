/*
 * Turns each Preferences snapshot from the source flow into the boolean stored under key. When a
 * snapshot lacks the key, it emits the caller-supplied default instead.
 */
package com.zx.common.utils

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DefaultBooleanFlow(
        private val source: Flow<Preferences>,
        private val key: String,
        private val default: Boolean
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Collection is cold: the source is read only while a collector is active.
        source.collect {
            collector.emit(
                it[booleanPreferencesKey(key)] ?: default
            )
        }
    }
}
