/*
 * Turns each Preferences snapshot from the source flow into the string stored under key.
 */
package com.zx.common.utils

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class StringPreferenceFlow(private val source: Flow<Preferences>, private val key: String) :
    Flow<String>{
    override suspend fun collect(collector: FlowCollector<String>) {
        source.collect {
            // An absent key emits an empty string, which cannot be told apart from a stored empty
            // value.
            collector.emit(it[stringPreferencesKey(key)] ?: "")
        }
    }
}
