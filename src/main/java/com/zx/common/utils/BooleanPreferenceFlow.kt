/*
 * Turns each Preferences snapshot from the source flow into the boolean stored under key, with
 * false when the key is absent.
 */
package com.zx.common.utils

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BooleanPreferenceFlow(private val source: Flow<Preferences>, private val key: String) :
    Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect {
            // Each upstream snapshot produces one emission, even if the value is unchanged.
            collector.emit(
                    it[booleanPreferencesKey(key)] ?: false
            )
        }
    }
}
