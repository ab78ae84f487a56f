// Stand-in for the com.zj.banner library's image loader (not served): draws the banner image
// through Coil, which the app already uses for all remote images.
package com.zj.banner.utils

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage

/** Loads url (a link, a resource id or a file) into the modifier's bounds. */
@Composable
fun ImageLoader(url: Any?, contentScale: ContentScale, modifier: Modifier = Modifier) {
    AsyncImage(model = url, contentDescription = null, modifier = modifier, contentScale = contentScale)
}
