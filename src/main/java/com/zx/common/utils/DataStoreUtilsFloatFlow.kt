/*
 * Maps each preference snapshot from upstream to the float stored under one key, giving a flow of
 * floats.
 */
package com.zx.common.utils

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DataStoreUtilsFloatFlow(private val upstream: Flow<Preferences>,
                              private val key: String) : Flow<Float> {
    override suspend fun collect(collector: FlowCollector<Float>) {
        // Each collection subscribes upstream anew through a fresh wrapper.
        upstream.collect(DataStoreUtilsFloatCollector(collector,key))
    }
}
