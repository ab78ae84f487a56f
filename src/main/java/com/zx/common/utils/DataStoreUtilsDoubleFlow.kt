/*
 * Maps each preference snapshot from upstream to the double stored under one key, giving a flow of
 * doubles.
 */
package com.zx.common.utils

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DataStoreUtilsDoubleFlow(private val upstream: Flow<Preferences>,
                               private val key: String) : Flow<Double> {
    override suspend fun collect(collector: FlowCollector<Double>) {
        // Each collection subscribes upstream anew through a fresh wrapper.
        upstream.collect(DataStoreUtilsDoubleCollector(collector,key))
    }
}
