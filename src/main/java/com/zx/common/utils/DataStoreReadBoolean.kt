/*
 * Blocks the calling thread to read one boolean from the shared DataStore, or default if the key
 * is absent.
 */
package com.zx.common.utils

import androidx.datastore.preferences.core.booleanPreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

fun readBooleanData(key:String,default:Boolean):Boolean{
    var data: Boolean = default
    runBlocking {
        // The predicate returns true, so first stops after the first snapshot.
        DataStoreUtils.dataStore.data.first {
               data =  it[booleanPreferencesKey(key)] ?: default
               true
        }
    }
    return data
}
