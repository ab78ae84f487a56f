/*
 * Draws the close button image for the camera screen from a mipmap resource, with no click
 * handling of its own.
 */
package com.zx.image_pickers.camerax

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.zx.image_pickers.R

/**关闭相机按钮*/
@Composable
fun CameraCloseIcon() {
    @Suppress("INSIDE_DEPRECATED_ERROR")
    Image(painter = painterResource(id = R.mipmap.camera_close), "")
}
