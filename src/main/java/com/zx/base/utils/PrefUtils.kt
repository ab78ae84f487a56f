/*
 * Property delegate that keeps one value in SharedPreferences, using name as both the file name
 * and the key. Reads choose the typed getter by the default's type and writes choose the putter by
 * the value's type; only Long, String, Int, Boolean and Float work.
 */
package com.zx.base.utils

import android.content.Context
import android.content.SharedPreferences
import com.zx.base.BaseApp
import kotlin.reflect.KProperty

class PrefUtils<T>(val name: String, private val default: T) {

    /**
     * Opened on first access, so BaseApp.appContext must be ready before the property is first
     * used.
     */
    private val prefs: SharedPreferences by lazy {
        BaseApp.appContext.getSharedPreferences(name, Context.MODE_PRIVATE)
    }

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return getSharePreferences<T>(name, default)
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        putSharePreferences(name, value)
    }

    private fun putSharePreferences(name: String, value: T) = with(prefs.edit()) {
        when (value) {
            is Long -> putLong(name, value)
            is String -> putString(name, value)
            is Int -> putInt(name, value)
            is Boolean -> putBoolean(name, value)
            is Float -> putFloat(name, value)
            else -> {
                // A null value reaches this branch too and throws, even on a String property.
                throw IllegalArgumentException("This type of data cannot be saved!")
            }
        }.apply()
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> getSharePreferences(name: String, defaultValue: T): T {
        return when (defaultValue) {
            is Long -> prefs.getLong(name, defaultValue)
            is String -> prefs.getString(name, defaultValue)
            is Int -> prefs.getInt(name, defaultValue)
            is Boolean -> prefs.getBoolean(name, defaultValue)
            is Float -> prefs.getFloat(name, defaultValue)
            else -> {
                throw IllegalArgumentException("This type of data cannot be saved!")
            }
        } as T
    }
}
