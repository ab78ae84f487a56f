/*
 * Writes one value into mutable DataStore preferences. The typed key is chosen from the value's
 * runtime type, so a single name string can be stored as an Int, Long, Double, Float, Boolean or
 * String entry.
 */
package com.zx.common.utils

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

 suspend fun MutablePreferences.putValue(key: String, value: Any) {
    // For example, putValue("n", 3) writes under intPreferencesKey, while 3L writes under
    // longPreferencesKey. Readers must use the matching key type to find the value.
    when (value) {
        is Int -> this[intPreferencesKey(key)] = value
        is Long -> this[longPreferencesKey(key)] = value
        is Double -> this[doublePreferencesKey(key)] = value
        is Float -> this[floatPreferencesKey(key)] = value
        is Boolean -> this[booleanPreferencesKey(key)] = value
        is String -> this[stringPreferencesKey(key)] = value
        else -> {
            // Any other type, including a Set, ends up here and the write fails with an exception.
            throw IllegalArgumentException("This type can be saved into DataStore")
        }
    }
}
