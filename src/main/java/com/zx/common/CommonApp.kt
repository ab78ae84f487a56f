/*
 * Application base that installs multidex, initializes DataStoreUtils and registers itself with
 * Coil as the image loader factory on startup. Coil then builds its loader through newImageLoader,
 * with memory and disk caches enabled and logging only while APP_LOG_SWITCH is set.
 */
package com.zx.common

import android.content.Context

import androidx.multidex.MultiDex

import coil.Coil
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.disk.DiskCache
import coil.memory.MemoryCache
import coil.request.CachePolicy
import coil.util.DebugLogger

import com.zx.base.BaseApp
import com.zx.common.utils.DataStoreUtils

open class CommonApp : BaseApp(), ImageLoaderFactory {

    override fun onCreate() {
        super.onCreate()
        MultiDex.install(this)
        DataStoreUtils.init(this)
        // Registering the factory, not a finished loader, lets Coil call newImageLoader only when
        // a loader is first needed.
        Coil.setImageLoader(this)
    }

    override fun newImageLoader(): ImageLoader {
        return ImageLoader(this)
            .newBuilder()
            .memoryCachePolicy(CachePolicy.ENABLED)
            .memoryCache {
                // A maxSizePercent of 0.1 caps the memory cache at a tenth of the memory Coil
                // sizes against.
                MemoryCache.Builder(this)
                    .maxSizePercent(0.1)
                    .strongReferencesEnabled(true)
                    .build()
            }
            .diskCachePolicy(CachePolicy.ENABLED)
            .diskCache {
                // Stored under cacheDir, which the system may clear, and capped at 3% of that
                // volume's space.
                DiskCache.Builder()
                    .maxSizePercent(0.03)
                    .directory(cacheDir.resolve("image_cache"))
                    .build()
            }
            .networkCachePolicy(CachePolicy.ENABLED)
            .apply {
                if (APP_LOG_SWITCH) logger(DebugLogger())
            }
            .build()
    }

    companion object {
        var mode = 2
        var skipPermissionCheck = false
    }
}
