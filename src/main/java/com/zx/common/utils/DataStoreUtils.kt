/*
 * Keeps one Preferences DataStore in a process-wide object, so callers can store and read
 * primitive values by string key. init must run first to set the shared store, and every other
 * member reads or edits it. Writes choose a typed preferences key from the value's runtime type.
 * Reads choose it either from a reified type parameter or from the runtime type of the default
 * that is passed in. Each type has a suspending form and a blocking form that wraps the same call
 * in runBlocking; reads also have a Flow form that emits again whenever the store changes.
 */
package com.zx.common.utils

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import java.io.IOException

/*****************************************************
 *              功能描述：DataStore
 *              使用说明：  第一步 初始化      DataStoreUtils.init(context)
 *                       第二步 保存数据一     DataStoreUtils.putData("key","值")
 *                       第三步 读取数据一    DataStoreUtils.getSyncData("key",读取类型数据)
 *
 ******************************************************/

object DataStoreUtils {

    /**
     * Shared by every member below; any access before init throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dataStore: DataStore<Preferences>

    /**
     * 初始化
     */
    fun init(context: Context) {
        // Calling init again simply replaces the reference, so it is safe to call from any entry
        // point that runs before the first read or write.
        dataStore = context.dataStore
    }

    /**
     * 保存数据
     * @param key  String
     * @param value Any
     */
    suspend fun put(key: String, value: Any?) {
        // edit applies the block as one atomic transaction and suspends until it has been written.
        // A type outside the six branches, including a null value, throws before anything is
        // stored.
        dataStore.edit {
            when (value) {
                is Int -> it[intPreferencesKey(key)] = value
                is Long -> it[longPreferencesKey(key)] = value
                is Double -> it[doublePreferencesKey(key)] = value
                is Float -> it[floatPreferencesKey(key)] = value
                is String -> it[stringPreferencesKey(key)] = value
                is Boolean -> it[booleanPreferencesKey(key)] = value
                else -> throw IllegalArgumentException("This type can be saved into DataStore")
            }
        }
    }

    /**
     *获取数据
     * @param key String
     * @return T
     */
    @Suppress("UNCHECKED_CAST")
    suspend inline fun <reified T> get(key: String): T {
        // T is reified, so its class is known at run time and picks the key type. first() takes
        // only the current snapshot and does not keep listening. Unlike the read helpers below,
        // this path has no default and no IOException handling.
        return when (T::class) {
            Int::class -> dataStore.data.map { it[intPreferencesKey(key)] }.first() as T
            Long::class -> dataStore.data.map { it[longPreferencesKey(key)] }.first() as T
            Double::class -> dataStore.data.map { it[doublePreferencesKey(key)] }.first() as T
            Float::class -> dataStore.data.map { it[floatPreferencesKey(key)] }.first() as T
            String::class -> dataStore.data.map { it[stringPreferencesKey(key)] }.first() as T
            Boolean::class -> dataStore.data.map { it[booleanPreferencesKey(key)] }.first() as T
            else -> throw  IllegalArgumentException("This type can be get DataStore")
        }
    }

    /**
     *通过key获取
     * @param key String
     * @return U
     */
    fun <U> getSyncData(key: String, value: U): U {
        // The default's runtime type picks the reader, so getSyncData("count", 0) goes to
        // readIntData and returns the stored Int, or 0 if the key is absent. Double and null
        // defaults fall through to the exception even though put accepts Double.
        @Suppress("UNCHECKED_CAST")
        return when (value) {
            is Long -> readLongData(key,value ) as U
            is String -> readStringData(key,value ) as U
            is Int -> readIntData(key,value ) as U
            is Boolean -> readBooleanData(key,value ) as U
            is Float -> readFloatData(key,value ) as U
            else -> throw  IllegalArgumentException("This type can be saved into DataStore")
        }
    }

    /**
     *通过key获取
     * @param key String
     * @return Flow<U>
     */
    fun <U> getData(key: String, value: U): Flow<U> {
        // Same dispatch as getSyncData, but it returns a live Flow instead of one value. The cast
        // only changes the static type, because each branch already yields a Flow of the default's
        // type.
        @Suppress("UNCHECKED_CAST")
        return when (value) {
            is Long -> readLongFlow(key,value )
            is String -> readStringFlow(key,value )
            is Int -> readIntFlow(key,value )
            is Boolean -> readBooleanFlow(key,value )
            is Float -> readFloatFlow(key,value )
            else -> throw  IllegalArgumentException("This type can be saved into DataStore")
        } as Flow<U>
    }

    /**
     * Suspending counterpart of putSyncData; it accepts the same five types and throws on Double
     * or null.
     */
    suspend fun  <U> putData(key: String, value: U) {
        when (value) {
            is Long -> saveLongData(key,value )
            is String -> saveStringData(key,value )
            is Int -> saveIntData(key,value )
            is Boolean -> saveBooleanData(key,value )
            is Float -> saveFloatData(key,value )
            else -> throw  IllegalArgumentException("This type can be saved into DataStore")
        }
    }

    /**
     * Blocks the calling thread until each write completes, through the save*Sync helpers.
     */
    fun <U> putSyncData(key: String, value: U) {
        when (value) {
            is Long -> saveSyncLongData(key,value )
            is String -> saveSyncStringData(key,value )
            is Int -> saveSyncIntData(key,value )
            is Boolean -> saveSyncBooleanData(key,value )
            is Float -> saveSyncFloatData(key,value )
            else -> throw  IllegalArgumentException("This type can be saved into DataStore")
        }
    }
    fun readBooleanFlow(key: String, defaultValue: Boolean = false): Flow<Boolean> {
        // catch sits before map, so an IOException while reading becomes an empty snapshot and map
        // then emits the default. Any other exception is rethrown to the collector.
        return dataStore.data.catch {
            if (it is IOException) emit(emptyPreferences()) else throw it
        }.map { it[booleanPreferencesKey(key)] ?: defaultValue }
    }

    fun readBooleanData(key: String, defaultValue: Boolean = false): Boolean {
        var dataValue: Boolean = false
        // runBlocking holds the calling thread until first() returns, so dataValue is always
        // overwritten before the return and its initial false is never seen. Read errors are not
        // caught here and propagate to the caller.
        runBlocking {
            dataValue = dataStore.data.map { it[booleanPreferencesKey(key)] ?: defaultValue }.first()
        }
        return dataValue
    }

    fun readIntFlow(key: String, defaultValue: Int = 0): Flow<Int> {
        return dataStore.data.catch {
            if (it is IOException) emit(emptyPreferences()) else throw it
        }.map { it[intPreferencesKey(key)] ?: defaultValue }
    }

    /**
     * Same blocking pattern as readBooleanData; a missing key yields defaultValue, not the 0 the
     * local starts with.
     */
    fun readIntData(key: String, defaultValue: Int = 0): Int {
        var dataValue: Int = 0
        runBlocking {
            dataValue = dataStore.data.map { it[intPreferencesKey(key)] ?: defaultValue }.first()
        }
        return dataValue
    }

    fun readStringFlow(key: String, default: String = ""): Flow<String> {
        // Same IOException fallback as readBooleanFlow, so on a read error collectors get default
        // instead of an exception.
        return dataStore.data.catch {
            if (it is IOException) emit(emptyPreferences()) else throw it
        }.map { it[stringPreferencesKey(key)] ?: default }
    }

    fun readStringData(key: String, default: String = ""): String {
        var dataValue: String = ""
        runBlocking {
            dataValue = dataStore.data.map { it[stringPreferencesKey(key)] ?: default }.first()
        }
        return dataValue
    }

    fun readFloatFlow(key: String, defaultValue: Float = 0f): Flow<Float> {
        return dataStore.data.catch {
            if (it is IOException) emit(emptyPreferences()) else throw it
        }.map { it[floatPreferencesKey(key)] ?: defaultValue }
    }

    fun readFloatData(key: String, defaultValue: Float = 0f): Float {
        var dataValue: Float = 0f
        runBlocking {
            dataValue = dataStore.data.map { it[floatPreferencesKey(key)] ?: defaultValue }.first()
        }
        return dataValue
    }

    fun readLongFlow(key: String, defaultValue: Long = 0): Flow<Long> {
        return dataStore.data.catch {
            if (it is IOException) emit(emptyPreferences()) else throw it
        }.map { it[longPreferencesKey(key)] ?: defaultValue }
    }

    fun readLongData(key: String, defaultValue: Long = 0): Long {
        // Same blocking read as the other *Data helpers; for example, with no stored value
        // readLongData("t", 5) returns 5.
        var dataValue: Long = 0
        runBlocking {
            dataValue = dataStore.data.map { it[longPreferencesKey(key)] ?: defaultValue }.first()
        }
        return dataValue
    }

    suspend fun saveBooleanData(key: String, value: Boolean) {
        // Overwrites any earlier value under this key; the call returns only after the edit has
        // been applied.
        dataStore.edit { it[booleanPreferencesKey(key)] = value }
    }

    fun saveSyncBooleanData(key: String, value: Boolean) {
        // Blocking wrapper around the same edit as saveBooleanData; the save*Sync methods below
        // follow this pattern.
        runBlocking {
            dataStore.edit { it[booleanPreferencesKey(key)] = value }
        }
    }

    suspend fun saveIntData(key: String, value: Int) {
        dataStore.edit { it[intPreferencesKey(key)] = value }
    }

    fun saveSyncIntData(key: String, value: Int) {
        runBlocking {
            dataStore.edit { it[intPreferencesKey(key)] = value }
        }
    }

    suspend fun saveStringData(key: String, value: String) {
        dataStore.edit { it[stringPreferencesKey(key)] = value }
    }

    fun saveSyncStringData(key: String, value: String) {
        runBlocking {
            dataStore.edit { it[stringPreferencesKey(key)] = value }
        }
    }

    suspend fun saveFloatData(key: String, value: Float) {
        dataStore.edit { it[floatPreferencesKey(key)] = value }
    }

    fun saveSyncFloatData(key: String, value: Float) {
        runBlocking {
            dataStore.edit { it[floatPreferencesKey(key)] = value }
        }
    }

    suspend fun saveLongData(key: String, value: Long) {
        dataStore.edit { it[longPreferencesKey(key)] = value }
    }

    fun saveSyncLongData(key: String, value: Long) {
        runBlocking {
            dataStore.edit { it[longPreferencesKey(key)] = value }
        }
    }

    suspend fun clear() {
        // Removes every key in this store, not only those written through one helper; open read
        // flows then emit their defaults.
        dataStore.edit { it.clear() }
    }

    fun clearSync() {
        // Blocking form of clear, which waits until the emptied store has been written.
        runBlocking { dataStore.edit { it.clear() } }
    }
}
