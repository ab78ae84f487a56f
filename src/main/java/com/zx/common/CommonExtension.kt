/*
 * Walks a Context's wrapper chain to the hosting AppCompatActivity, returning null if none is
 * found.
 */
package com.zx.common

import android.content.Context
import android.content.ContextWrapper

import androidx.appcompat.app.AppCompatActivity

fun Context.findAndroidActivity(): AppCompatActivity? {
    return when (this) {
        is AppCompatActivity -> this
        is ContextWrapper -> {
            baseContext.findAndroidActivity()
        }

        else -> null
    }
}
