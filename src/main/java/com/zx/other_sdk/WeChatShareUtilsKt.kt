/*
 * Loads an image from a URL through Coil's shared image loader and returns it as a software
 * Bitmap.
 */
@file:JvmName("WeChatShareUtilsKt")

package com.zx.other_sdk

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable

import coil.Coil
import coil.request.ImageRequest
import coil.request.SuccessResult

suspend fun Context.getImageBitmapByUrl(url: String?): Bitmap {
    val request = ImageRequest.Builder(this)
        .data(url)
        .allowHardware(false)
        .size(150)
        .build()

    val imageLoader = Coil.imageLoader(this)
    // The casts throw if loading fails or the drawable is not a BitmapDrawable.
    val result = (imageLoader.execute(request) as SuccessResult).drawable
    return (result as BitmapDrawable).bitmap
}
