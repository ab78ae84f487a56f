/*
 * Renders a titled grid of selectable filter chips and holds private helpers for barcode-driven
 * search. MulTypeGrid sizes a non-scrolling grid to fit every bean and draws one RetailHeadItem
 * per entry; a tap flips that bean's selected flag and writes its key into the shared keys state.
 * The scan path runs requestScanPermission, then the QrManager scanner, then onScanResult, which
 * writes the scanned text into both states and invokes the search callback.
 */
package com.zx.common.widget

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import cn.bertsir.zbar.QrManager
import com.zx.base.utils.ToastUtils
import com.zx.common.bean.FilterKeyAndValueBean
import com.zx.lib_web.utils.QRManager
import kotlin.math.ceil

private fun searchInputValue(state: MutableState<String>) = state.value

// Starts the barcode scanner once every requested permission has been granted.
private fun requestScanPermission(
    context: Context,
    setValue: MutableState<String>,
    function: (String) -> Unit,
    key: MutableState<String>,
    permissions: Map<String, Boolean>
) {
    // Any single denied permission blocks the scan; an empty map contains no false, so the scan
    // starts.
    if (permissions.containsValue(false)) {
        ToastUtils.normal("申请权限失败，请手动打开")
    } else {
        // The context must be a ComponentActivity, because the cast fails for any other Context.
        QrManager.getInstance().init(
            QRManager.createQrConfig(
                "终端条码",
                2,
                "将取景框对准条形码，即可自动扫描"
            )
        ).startScan(context as ComponentActivity) { s -> onScanResult(setValue, function, key, s) }
    }
}

private fun onScanResult(
    setValue: MutableState<String>,
    function: (String) -> Unit,
    key: MutableState<String>,
    s: String?
) {
    // A null result skips everything. Otherwise the text is stored in setValue, handed to
    // setSearchKey with key, and only then passed to the callback.
    s?.also {
        setValue.value = it
        setSearchKey(key, it)
        function(it)
    }
}

/**
 * Confirms with whatever text key currently holds, for example the last scanned or tapped value.
 */
private fun searchInputConfirm(function: (String) -> Unit, key: MutableState<String>) {
    function(searchInputValue(key))
}

/**
 * The grid height is rows times 42dp: 7 beans in 3 columns give ceil(7 / 3) = 3 rows, which is
 * 126dp. An empty list gives a height of 0dp.
 */
@Composable
fun MulTypeGrid(
    title: String,
    type: List<FilterKeyAndValueBean>,
    keys: MutableState<String>,
    columns: Int = 3
) {
    Column(Modifier.padding(top = 12.dp)) {
        Box(Modifier.padding(bottom = 12.dp), contentAlignment = Alignment.TopStart) {
            FilterTitle(title = title)
        }
        // The grid is sized to hold every row (42dp each) and does not scroll itself.
        LazyVerticalGrid(
            columns = GridCells.Fixed(columns),
            modifier = Modifier
                .height((ceil(type.size.toDouble() / columns) * 42).toFloat().dp)
                .padding(horizontal = 20.dp, vertical = 0.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            userScrollEnabled = false,
            content = {
                items(type.size) { index -> RetailHeadItem(type[index], keys) }
            })
    }
}

/**
 * The bean's selected flag drives the tint, the border and the text colour together.
 */
@Composable
fun RetailHeadItem(
    value: FilterKeyAndValueBean,
    keys: MutableState<String>
) {
    Box(
        Modifier
            .height(34.dp)
            .clip(RoundedCornerShape(4.dp))
            .background(
                color = if (value.selected) Color.Blue.copy(.2f) else Color.Transparent,
                shape = RoundedCornerShape(4.dp)
            )
            .border(
                width = 1.dp,
                color = if (value.selected) Color.Blue else Color.Transparent,
                shape = RoundedCornerShape(0.dp)
            )
            .fillMaxWidth()
            .clickable(onClick = {
                value.apply {
                    selected = !selected
                    // The key is written on every tap, even one that deselects, so keys always
                    // holds the last tapped key.
                    keys.value = value.key
                }
            }), contentAlignment = Alignment.Center
    ) {
        // Unspecified falls back to the surrounding content colour when the chip is not selected.
        Text(text = value.value, color = if (value.selected) Color.Blue else Color.Unspecified)
    }
}
