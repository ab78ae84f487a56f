/*
 * Downloads an update through a bound service and publishes progress and download state as flows.
 * start binds the service, and the connection callback registers the listener and begins the
 * download from mUrl. done and onError both clear isDownLoad and call cancel to stop and unbind.
 * On success, done launches the intent FileUtils builds for the file path derived from the URL.
 */
package com.zx.dialog_update

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder

import com.boge.update.net.DownLoadService
import com.boge.update.net.DownLoadTask
import com.boge.update.utils.FileUtils
import com.zx.base.utils.ToastUtils

import java.io.File

import kotlinx.coroutines.flow.MutableStateFlow

class UpdateUtils(context: Context, val mUrl: String) {

    var mDownLoadService: DownLoadService? = null
    val currentProgress = MutableStateFlow(0f)
    val isDownLoad = MutableStateFlow(false)
    private val mProgressListener: DownLoadTask.ProgressListener = object : DownLoadTask.ProgressListener {
        override fun done() {
            isDownLoad.value = false
            // The file path comes from the same URL passed to startDownLoad.
            context.startActivity(FileUtils.openApkFile(context, File(FileUtils.getApkFilePath(context, mUrl))))
            cancel(context)
        }

        override fun update(bytesRead: Long, contentLength: Long) {
            // Gives a fraction from 0 to 1; for example, 512 of 2048 bytes gives 0.25. A
            // contentLength of 0 yields NaN or infinity.
            currentProgress.value = bytesRead.toFloat() / contentLength
            isDownLoad.value = true
        }

        override fun onError() {
            isDownLoad.value = false
            ToastUtils.normal("下载失败，请重试")
            cancel(context)
        }
    }

    fun start(context: Context) {
        context.bindService(Intent(context, DownLoadService::class.java), mConnection, Context.BIND_AUTO_CREATE)
    }
    /**
     * 停止下载
     */
    fun cancel(context: Context) {
        // The flag lets cancel run repeatedly without unbinding twice. It is set only once
        // connected, so cancel called earlier does nothing.
        if (hasBindingService) {
            mDownLoadService?.cancel()
            context.unbindService(mConnection)
            hasBindingService = false
        }
    }

    /**
     * 绑定和解除绑定
     */
    private var mConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            mDownLoadService = (service as DownLoadService.DownLoadBinder).service
            mDownLoadService?.registerProgressListener(mProgressListener)
            mDownLoadService?.startDownLoad(mUrl)
            // Resets progress so each new download starts at zero.
            currentProgress.value = 0f
            hasBindingService = true
        }

        override fun onServiceDisconnected(name: ComponentName) {
            mDownLoadService!!.cancel()
            mDownLoadService = null
            hasBindingService = false
        }
    }

    /**
     * 是否绑定
     **/
    private var hasBindingService = false

}
