/*
 * Hosts an Android WebView inside Compose and passes its events to the caller's lambdas. A
 * WebChromeClient forwards progress, page titles and file-chooser requests. A WebViewClient loads
 * the first intercepted request itself through an OkHttp client, reports page start and finish as
 * progress, and hands non-web schemes to the system as ACTION_VIEW intents. The AndroidView
 * factory attaches both clients to the supplied or a new WebView, then calls onInit. The
 * needCheckSsl flag, kept by rememberSaveable, limits the OkHttp load to a single request.
 */
package com.zx.lib_web.widget

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.zx.lib_net.OkHttp
import okhttp3.OkHttpClient
import okhttp3.Request

@Composable
fun CustomWebView(
    modifier: Modifier = Modifier,
    view: WebView? = null,
    onProgressChange: (Int) -> Unit = {},
    onReceivedTitle: (String) -> Unit = {},
    onInit: (WebView) -> Unit = {},
    onShowFileChooser: (ValueCallback<Array<Uri>>, WebChromeClient.FileChooserParams?) -> Unit,
    onReceivedError: (WebResourceError?) -> Unit = {}
) {
    // Only the first intercepted request is loaded through OkHttp to verify its certificate.
    val needCheckSsl = rememberSaveable {
        mutableStateOf(true)
    }
    val webViewChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            onProgressChange.invoke(newProgress)
            super.onProgressChanged(view, newProgress)
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            if (getRemoveHttpUrl(view?.url) != getRemoveHttpUrl(title)) {
                onReceivedTitle.invoke(title.toString())
            }
        }

        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            // Returning true claims the chooser, so the caller's lambda must later answer
            // filePathCallback. A null callback falls back to the default handling.
            return if (filePathCallback != null) {
                onShowFileChooser(filePathCallback, fileChooserParams)
                true
            } else {
                super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
            }
        }
    }

    val webViewClient = object : WebViewClient() {
        override fun shouldInterceptRequest(
            view: WebView?,
            request: WebResourceRequest?
        ): WebResourceResponse? {
            // Both overloads share this flag. The first request to arrive sets it to false and is
            // fetched by checkSslBeforeLoad, and later requests get the default handling, so the
            // WebView loads them itself.
            return if (needCheckSsl.value) {
                needCheckSsl.value = !needCheckSsl.value
                checkSslBeforeLoad(request?.url?.toString())
            } else {
                super.shouldInterceptRequest(view, request)
            }
        }

        override fun shouldInterceptRequest(view: WebView?, urlString: String?): WebResourceResponse? {
            return if (needCheckSsl.value) {
                needCheckSsl.value = !needCheckSsl.value
                checkSslBeforeLoad(urlString)
            } else {
                super.shouldInterceptRequest(view, urlString)
            }
        }

        private val PARTS_DELIMITER = ";"
        private val VALUE_DELIMITER = "="
        private val UTF8 = "UTF-8"
        private val CHARSET = "charset"

        // Built on first use from the shared OkHttp builder, once per WebViewClient object.
        private val webviewCheckClient: OkHttpClient by lazy {
            OkHttp.builder.build()
        }

        // Runs the call synchronously. Any exception, including a null url, yields a response with
        // no MIME type, no encoding and no data.
        private fun checkSslBeforeLoad(url: String?): WebResourceResponse {
            return try {
                requireNotNull(url) { "Url must not be null!" }
                val request = Request.Builder()
                    .url(url)
                    .build()

                val response = webviewCheckClient
                    .newCall(request)
                    .execute()

                val contentType = response.header("Content-Type")

                val body = response.body
                WebResourceResponse(
                    getMimeType(contentType),
                    getCharset(contentType),
                    body?.byteStream()
                )
            } catch (ex: Exception) {
                WebResourceResponse(null, null, null)
            }
        }

        // Keeps the text before the first semicolon, so text/html; charset=utf-8 gives text/html.
        // A missing header gives an empty string, and a value without parameters is returned
        // whole.
        private fun getMimeType(contentType: String?): String? =
            when {
                contentType == null -> ""
                contentType.contains(PARTS_DELIMITER) ->
                    contentType.split(PARTS_DELIMITER.toRegex()).toTypedArray()[0].trim()
                else -> contentType
            }

        // Looks only at the second semicolon part. text/html; charset=utf-8 gives UTF-8,
        // upper-cased. No header, no semicolon, or a second part not starting with charset all
        // give UTF-8. A charset part without '=' throws, which checkSslBeforeLoad turns into its
        // empty response.
        private fun getCharset(contentType: String?): String {
            if (contentType == null) {
                return UTF8
            }
            if (contentType.contains(PARTS_DELIMITER)) {
                val afterCharset = contentType.split(PARTS_DELIMITER.toRegex()).toTypedArray()[1]
                val charset = afterCharset.split(VALUE_DELIMITER.toRegex()).toTypedArray()
                return if (charset[0].trim().startsWith(CHARSET))
                    charset[1].trim().uppercase()
                else UTF8
            }
            return UTF8
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Page start is sent as -1, a value onProgressChanged does not report, so the caller
            // can tell a fresh load apart.
            onProgressChange.invoke(-1)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            onProgressChange.invoke(100)
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            val url = request?.url ?: return false
            val uri = url.toString()
            try {
                // http and https links stay in the WebView through the default, which returns
                // false. Any other scheme, such as tel:, goes to another app.
                if (uri.startsWith("http://") || uri.startsWith("https://")) {
                    return super.shouldOverrideUrlLoading(view, request)
                }
                // NEW_TASK is required because the activity is started from the application
                // context rather than an activity.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                view?.context?.applicationContext?.startActivity(
                    intent
                )
                return true
            } catch (e: Exception) {
                // A failed start, for example when no app handles the scheme, still returns true,
                // so the WebView does not try to load the link itself.
                return true
            }
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            super.onReceivedError(view, request, error)
            onReceivedError.invoke(error)
        }
    }

    // Reuses a passed-in WebView or creates one. The clients are set before onInit, so the
    // caller's setup sees them and may replace them. The update block is empty, so recompositions
    // leave the view unchanged.
    AndroidView(
        factory = { context ->
            val view = view ?: WebView(context)
            view.setBackgroundColor(context.resources.getColor(android.R.color.white))
            view.webViewClient = webViewClient
            view.webChromeClient = webViewChromeClient
            view.let(onInit)
            view
        },
        modifier = modifier
    ) {

    }
}

fun getRemoveHttpUrl(url: String?): String? {
    return url?.replace("http://", "")?.replace("https://", "")
}

const val JS_INTERFACE_NAME = "android"
