package com.zx.common.utils

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The app's one preferences store (files/datastore/settings.preferences_pb).
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")
