/*
 * A full-screen Compose camera screen built on CameraX. It binds the back camera's preview and a
 * still-capture use case to the current lifecycle, and lays card-framing hint images over the
 * preview according to type. It also offers a close button and a shutter button, and the system
 * back gesture routes to the same close callback as the close button. The one remembered
 * ImageCapture instance is both bound to the camera and used by the shutter, so a capture only
 * works after the provider listener has bound it. A saved JPEG is registered with the media
 * scanner, and its Uri is then passed to back on the main thread.
 */
package com.zx.image_pickers.camerax

import android.media.MediaScannerConnection
import android.net.Uri
import android.util.Size
import android.view.Surface
import android.webkit.MimeTypeMap
import androidx.activity.compose.BackHandler
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.LocalFlorist
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.core.net.toFile
import com.blankj.utilcode.util.UriUtils
import com.zx.base.utils.ImgUtils
import com.zx.base.utils.ToastUtils
import com.zx.image_pickers.R
import java.io.File

/**
 * type chooses the overlay frame, with null or blank meaning no frame. close is called for
 * dismissal without a photo, and back receives the Uri of a saved photo.
 */
@Composable
fun MyCameraX(type: String?, close: () -> Unit, back: (Uri?) -> Unit) {
    val lifecycleOwner = LocalLifecycleOwner.current
    val context = LocalContext.current
    // Remembered so the provider future is requested once and kept across recompositions instead
    // of on every recomposition.
    val cameraProviderFuture = remember {
        ProcessCameraProvider.getInstance(context)
    }
    // The same remembered view is handed to AndroidView's factory and to the preview's surface
    // provider, so the camera frames reach the view that is on screen.
    val previewView = remember {
        PreviewView(context).apply {
            id = R.id.preview_view
        }
    }
    // A requested 480 by 640 capture size; CameraX may pick the nearest size the camera supports.
    val imageCapture = remember {
        ImageCapture.Builder().setTargetResolution(
            Size(480, 640)
        )
            .build()
    }
    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .navigationBarsPadding()
            .background(Color.Black)
    ) {
        // Intercepts the system back action so it calls close instead of the default back
        // handling.
        BackHandler(
            onBack = {
                close()
            }
        )
        Box(modifier = Modifier.fillMaxSize()) {
            // The 136dp bottom padding matches the height of the control bar below, so the preview
            // area sits above the bar rather than under it.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 136.dp),
                contentAlignment = Alignment.Center,

                ) {
                AndroidView(
                    modifier = Modifier.fillMaxSize(),
                    factory = { previewView },
                    update = { view ->
                        cameraProviderFuture.addListener({
                            val cameraProvider = cameraProviderFuture.get()
                            val preview = Preview.Builder().build()
                            preview.setSurfaceProvider(previewView.surfaceProvider)
                            val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
                            try {
                                // Unbinding everything first lets a repeated listener run bind the
                                // preview and capture use cases again without clashing with the
                                // earlier binding.
                                cameraProvider.unbindAll()
                                cameraProvider.bindToLifecycle(
                                    lifecycleOwner,
                                    cameraSelector,
                                    preview,
                                    imageCapture
                                )
                            } catch (e: Exception) {
                            }
                        }, ContextCompat.getMainExecutor(context))

                    },

                    )
                // The overlay is two 24dp side strips, plus a 288dp frame when type is set, giving
                // 336dp by 360dp centred over the preview.
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Image(
                        painter = painterResource(R.mipmap.camare_hint1),
                        contentDescription = "",
                        modifier = Modifier
                            .height(360.dp)
                            .width(24.dp),
                        contentScale = ContentScale.FillHeight
                    )
                    // With type "idcard_front" or "idcard_back" the matching card side is shown.
                    // Any other non-blank value, for example "bank", falls to the bank card image.
                    if (!type.isNullOrBlank()) {
                        Image(
                            painter = painterResource(
                                when (type) {
                                    "idcard_front" -> {
                                        R.mipmap.bg_ocr_autocerti_id_card_front1
                                    }

                                    "idcard_back" -> {
                                        R.mipmap.bg_ocr_autocerti_id_card_back1
                                    }

                                    else -> {
                                        R.mipmap.bg_ocr_autocerti_bank_card1
                                    }
                                }
                            ),
                            contentDescription = "",
                            modifier = Modifier
                                .height(360.dp)
                                .width(288.dp),
                            contentScale = ContentScale.FillHeight
                        )
                    }
                    Image(
                        painter = painterResource(R.mipmap.camare_hint2),
                        contentDescription = "",
                        modifier = Modifier
                            .height(360.dp)
                            .width(24.dp),
                        contentScale = ContentScale.FillHeight

                    )
                }
            }
            // Fixed 136dp black control bar pinned to the bottom; it holds the close button at the
            // left and the shutter in the centre.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(136.dp)
                    .background(Color.Black)
                    .align(Alignment.BottomCenter),
                contentAlignment = Alignment.Center
            ) {
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(start = 60.dp)
                        ) {
                    IconButton(
                        onClick = {
                            close()
                        },
                        content = {
                            Icon(
                                imageVector = Icons.Default.Close,
                                contentDescription = "",
                                tint = Color.White
                            )
                        }
                    )
                }

                // Each press builds a new file path by appending the current millisecond time and
                // ".jpg" to ImgUtils.baseFile, so two presses in different milliseconds never
                // overwrite each other. The rotation is set to ROTATION_90 right before every
                // capture, which shapes the orientation of the saved image.
                IconButton(
                    onClick = {
                        val imageFile = File(ImgUtils.baseFile + System.currentTimeMillis() + ".jpg")
                        val outputFileOptions =
                            ImageCapture.OutputFileOptions.Builder(imageFile).build()
                        imageCapture.targetRotation = Surface.ROTATION_90
                        imageCapture.takePicture(
                            outputFileOptions,
                            ContextCompat.getMainExecutor(context),
                            object : ImageCapture.OnImageSavedCallback {
                                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                                    // savedUri can be null for file-based output options, so the
                                    // Uri is rebuilt from the same imageFile the capture wrote to.
                                    val uri = outputFileResults.savedUri ?: UriUtils.file2Uri(imageFile)
                                    //通知回调并更新系统相册
                                    val mimeTypeMap = MimeTypeMap.getSingleton()
                                    // The extension of the saved file, here "jpg", is looked up to
                                    // give the MIME type, for example image/jpeg, for the scanner.
                                    val mimeType =
                                        mimeTypeMap.getMimeTypeFromExtension(uri!!.toFile().extension)
                                    // back is called once the scanner is done, with the capture
                                    // Uri (the scanner's own Uri is null when the scan fails), and
                                    // on the main thread (the scanner calls back on a thread of
                                    // its own).
                                    MediaScannerConnection.scanFile(
                                        context,
                                        arrayOf(uri.toFile().absolutePath),
                                        arrayOf(mimeType)
                                    ) { _, _ ->
                                        ContextCompat.getMainExecutor(context).execute { back(uri) }
                                    }

                                }

                                // On failure only a toast is shown and back is not called, so the
                                // screen stays open for another try.
                                override fun onError(exception: ImageCaptureException) {
                                    ToastUtils.normal("拍照失败")
                                }
                            }
                        )
                    },
                    content = {
                        Icon(
                            imageVector = Icons.Default.LocalFlorist,
                            contentDescription = "",
                            tint = Color.White
                        )
                    },
                   )

            }


        }
    }
}
