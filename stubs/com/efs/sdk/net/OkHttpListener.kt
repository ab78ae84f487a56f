// Stand-in for Umeng APM's network collector (com.efs.sdk.net, not served): the event listener
// factory for OkHttp; it records nothing.
package com.efs.sdk.net

import okhttp3.EventListener

object OkHttpListener {
    @JvmStatic
    fun get(): EventListener.Factory = EventListener.Factory { EventListener.NONE }
}
