package com.zx.common.utils

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.PreferencesKeys

 suspend fun MutablePreferences.putValue(key: String, value: Any) {
    // The key type follows the runtime type, so reads must use the same key type: an Int stored
    // here is not found through longKey. Any other type throws.
    when (value) {
        is Int -> this[PreferencesKeys.intKey(key)] = value
        is Long -> this[PreferencesKeys.longKey(key)] = value
        is Double -> this[PreferencesKeys.doubleKey(key)] = value
        is Float -> this[PreferencesKeys.floatKey(key)] = value
        is Boolean -> this[PreferencesKeys.booleanKey(key)] = value
        is String -> this[PreferencesKeys.stringKey(key)] = value
        else -> {
            throw IllegalArgumentException("This type can be saved into DataStore")
        }
    }
}
