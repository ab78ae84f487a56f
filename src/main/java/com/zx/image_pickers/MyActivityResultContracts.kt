package com.zx.image_pickers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract

/**
 * Image pickers launched with a mime type (image, any subtype); each gives back the picked image's Uri, or
 * null when nothing was picked.
 */
object MyActivityResultContracts {

    /** The content picker (ACTION_GET_CONTENT) limited to the given type. */
    class GetImagePic : ActivityResultContract<String, Uri?>() {
        /**
         * CATEGORY_OPENABLE limits the results to Uris that can be opened as a stream.
         */
        override fun createIntent(context: Context, input: String): Intent =
            Intent(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType(input)

        /**
         * A cancelled pick, or a result without data, gives null.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): Uri? =
            if (resultCode == Activity.RESULT_OK) intent?.data else null
    }

    /** The fallback: the document browser (ACTION_OPEN_DOCUMENT) for the given type. */
    class GetFileImagePic : ActivityResultContract<String, Uri?>() {
        /**
         * ACTION_OPEN_DOCUMENT picks through the storage access framework and returns a document
         * Uri.
         */
        override fun createIntent(context: Context, input: String): Intent =
            Intent(Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType(input)

        override fun parseResult(resultCode: Int, intent: Intent?): Uri? =
            if (resultCode == Activity.RESULT_OK) intent?.data else null
    }
}
