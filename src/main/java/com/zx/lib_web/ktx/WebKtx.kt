package com.zx.lib_web.ktx

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import coil.Coil
import coil.request.ImageRequest
import coil.request.SuccessResult

/**
 * Suspends until Coil finishes, so call it from a coroutine. Size 150 bounds both sides, keeping
 * the returned bitmap small. A failed load throws ClassCastException rather than returning null.
 */
suspend fun Context.getImageBitmapByUrl(url: String): Bitmap {
    // Request the image to be loaded and compressed.
    val request = ImageRequest.Builder(this)
        .data(url)
        .allowHardware(false) // Disable hardware bitmaps.
        .size(150)
        .build()

    // Get the image loader.
    val instance = Coil.imageLoader(this)

    // Request the image. Throw if the request fails.
    val result = (instance.execute(request) as SuccessResult).drawable

    // Only bitmap drawables are accepted; any other drawable type throws here.
    return (result as BitmapDrawable).bitmap
}
