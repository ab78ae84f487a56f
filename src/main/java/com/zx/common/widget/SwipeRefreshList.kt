/*
 * Shows a paged list inside a pull-to-refresh container and adds one status row at the end, chosen
 * from the paging load states. SwipeRefreshList turns the refresh state into the pull indicator,
 * and a pull calls items.refresh(). The caller adds the data rows through listContent, and a
 * footer is placed after them. The footer is LoadingItem while the next page loads,
 * ErrorMoreRetryItem or ErrorContent after a failure, or NullBox when nothing came back. Both
 * error composables get a lambda that calls items.retry().
 */
package com.zx.common.widget

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import com.zx.common.R
import com.zx.common.theme.pingFangFamily

@Composable
fun <T : Any> SwipeRefreshList(
    items: LazyPagingItems<T>,
    modifier: Modifier = Modifier,
    id: Int = R.mipmap.null_p_msg,
    state: LazyListState = rememberLazyListState(),
    title: String = "",
    listContent: LazyListScope.() -> Unit,
) {

    // LazyPagingItems exposes loadState as Compose state, so reading it here recomposes this
    // function each time refresh or append changes.
    val refreshLayoutData = items.loadState.refresh
    val pullState = rememberPullToRefreshState()
    // Only the refresh state drives the top indicator, so loading further pages never shows the
    // pull spinner.
    val isRefreshing = refreshLayoutData is LoadState.Loading

    // A pull calls items.refresh(), which reloads the paging data. The refresh state then turns
    // Loading, which shows the indicator until it settles.
    PullToRefreshBox(isRefreshing, onRefresh = {
        items.refresh()
    }, state = pullState, indicator = {
        PullToRefreshDefaults.Indicator(
            modifier = Modifier.align(Alignment.TopCenter),
            state = pullState,
            isRefreshing = refreshLayoutData is LoadState.Loading,
            containerColor = Color.White,
            color = MaterialTheme.colorScheme.primary
        )
    }) {
        // This NullBox is the Box's first child and the LazyColumn is drawn after it, so the list
        // is laid over it in the same area.
        if (items.itemCount == 0 && refreshLayoutData is LoadState.NotLoading) {
            NullBox(resId = id, text = title)
        }

        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(),
            state = state,
        ) {
            // Caller rows are emitted first, so every footer item below always comes after the
            // data.
            listContent()

            // A failed refresh leaves append idle, so it is let through to the refresh branches
            // below; otherwise the append state decides the footer.
            if (items.loadState.append is LoadState.NotLoading && items.loadState.refresh !is LoadState.Error) {
                // For example, a refresh that finished with 0 items while append is idle adds one
                // NullBox row. With 5 items, no footer is added.
                if (items.itemCount <= 0) {
                    item {
                        NullBox(resId = id, text = title)
                    }
                }
            } else if (items.loadState.append is LoadState.Loading) {
                // A spinner row marks that the next page is being fetched.
                item { LoadingItem() }
            } else if (items.loadState.append is LoadState.Error) {
                // A failed page load keeps the rows already shown and offers retry(), which
                // repeats the failed load.
                item { ErrorMoreRetryItem { items.retry() } }
            } else {
                // Append has only three states, and the first three branches cover all of them
                // except one case. So this branch runs only when append is NotLoading and refresh
                // is Error.
                if (items.loadState.refresh is LoadState.Error) {
                    // With nothing loaded, the full-size error view fills the list. If earlier
                    // items are still present, only the compact retry row is added under them.
                    if (items.itemCount <= 0) {
                        item { ErrorContent { items.retry() } }
                    } else {
                        item { ErrorMoreRetryItem { items.retry() } }
                    }
                } else if (items.loadState.refresh is LoadState.Loading) {
                    items.itemCount//刷新中不添加任何项
                }
            }
        }
    }
}

/**
 * A centred fixed 80×40 dp text button with an 8 dp rounded shape. Tapping it runs the retry
 * lambda passed in.
 */
@Composable
fun ErrorMoreRetryItem(retry: () -> Unit) {
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        TextButton(
            onClick = retry,
            modifier = Modifier
                .padding(20.dp)
                .width(80.dp)
                .height(40.dp),
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.textButtonColors(
                contentColor = MaterialTheme.colorScheme.primary
            ),
            contentPadding = PaddingValues(3.dp)
        ) {
            Text(
                "暂无更多数据",
                fontFamily = pingFangFamily,
                fontSize = 18.sp,
                lineHeight = 20.sp,
            )
        }
    }
}

/**
 * The column fills the available space and starts 100 dp down. The image adds another 80 dp of
 * padding, so the image and retry button sit well below the top.
 */
@Composable
fun ErrorContent(retry: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(top = 100.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // contentDescription is null, so accessibility services skip the image.
        Image(
            painter = painterResource(id = R.mipmap.no_net),
            contentDescription = null,
            modifier = Modifier
                .padding(top = 80.dp)
                .size(130.dp, 150.dp),
            contentScale = ContentScale.Fit
        )

        TextButton(
            onClick = retry,
            modifier = Modifier
                .padding(16.dp)
                .width(80.dp)
                .height(30.dp),
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.textButtonColors(
                contentColor = MaterialTheme.colorScheme.primary
            ),
            contentPadding = PaddingValues(5.dp)
        ) {
            Text(
                "重试",
                fontFamily = pingFangFamily,
                fontSize = 18.sp,
                lineHeight = 20.sp,
            )
        }
    }
}

/**
 * A 40 dp high row that centres a 24 dp spinner with a text label 12 dp to its right, both in the
 * theme's primary colour.
 */
@Composable
fun LoadingItem() {
    Row(
        modifier = Modifier
            .height(40.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            color = MaterialTheme.colorScheme.primary,
            strokeWidth = 2.dp
        )

        Text(
            text = "加载中...", // 建议使用 strings.xml
            modifier = Modifier.padding(start = 12.dp),
            color = MaterialTheme.colorScheme.primary,
            fontSize = 14.sp,
            fontFamily = pingFangFamily,
            lineHeight = 14.sp,
        )
    }
}
