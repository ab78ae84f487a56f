/*
 * Draws a pill-shaped search bar in Compose: an optional filter toggle, a text field, an optional
 * camera-scan button and a trailing search label. Typed text stays in local state and is handed
 * out only when the search label is tapped, through onSearch. Tapping scan first requests the
 * camera permission, and the result callback opens ScanActivity only when the permission is held.
 * The filter arrow follows the expanded state, which is read here but never changed, so the caller
 * decides when it flips.
 */
package com.zx.common.widget

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zx.base.ktx.clickableShape
import com.zx.common.R
import com.zx.common.theme.pingFangFamily

@Composable
fun SearchInput(
    hint: String,
    showFilter: Boolean = true,
    showScan: Boolean = true,
    expanded: MutableState<Boolean> = remember { mutableStateOf(false) },
    onFilterClick: () -> Unit = {},
    onSearch: (String) -> Unit = {}
) {
    // Plain remember, not rememberSaveable, so the typed text is lost if the activity is
    // recreated.
    val search = remember { mutableStateOf("") }
    val context = LocalContext.current
    // Saveable, so the last granted permission name survives recreation; it starts empty and is
    // also passed to Input as its state.
    val multiplePermissionsState = rememberSaveable {
        mutableStateOf("")
    }
    val launcher =
        rememberLauncherForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) {
            // Only CAMERA is requested, so there is at most one entry and ScanActivity is started
            // at most once per launch. The grant is re-checked with checkSelfPermission instead of
            // trusting the callback flag.
            it.entries.forEach { (permission, isGranted) ->
                if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                    // Stores the permission string itself, for example the camera permission name,
                    // not a true/false flag.
                    multiplePermissionsState.value = permission
                    Nav.startAct(context, ScanActivity::class.java)
                    isGranted
                } else false
            }
        }
    // The 34dp height pairs with the 17dp corner radius below, so the field's ends are full
    // semicircles.
    Row(
        modifier = Modifier
            .height(34.dp), verticalAlignment = Alignment.CenterVertically
    ) {
        Spacer(modifier = Modifier.width(20.dp))
        // weight(1f) lets the field take all width left after the 20dp leading spacer and the
        // search label.
        Box(
            Modifier
                .weight(1f)
                .background(MaterialTheme.colorScheme.background, RoundedCornerShape(17.dp)),
            Alignment.TopStart
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (showFilter) {
                    Box(
                        Modifier
                            .clickableShape(24.dp) {
                                // Only notifies the caller; expanded is not toggled here, so the
                                // arrow changes only when the caller updates it.
                                onFilterClick.invoke()
                            },
                        Alignment.TopStart
                    ) {
                        Row(
                            modifier = Modifier
                                .padding(horizontal = 10.dp)
                                .fillMaxHeight(),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = "筛选",
                                color = MaterialTheme.colorScheme.tertiary,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Normal,
                                fontFamily = pingFangFamily
                            )
                            Spacer(modifier = Modifier.width(4.dp))
                            Image(
                                painter = painterResource(
                                    id = if (!expanded.value) {
                                        R.mipmap.arrow_down_common
                                    } else {
                                        R.mipmap.arrow_up_common
                                    }
                                ),
                                contentDescription = "more",
                                modifier = Modifier.size(12.dp, 6.5.dp),
                                contentScale = ContentScale.FillBounds
                            )
                        }
                    }
                    // When the filter is hidden, a wider 10dp spacer replaces it so the text does
                    // not start inside the rounded edge.
                    Spacer(modifier = Modifier.width(2.dp))
                } else Spacer(modifier = Modifier.width(10.dp))
                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The 30-character cap and the permission state are both forwarded to Input,
                    // which owns how they are applied.
                    Input(
                        value = search.value,
                        modifier = Modifier.weight(1f),
                        hint = hint,
                        onValueChange = {
                            search.value = it
                        },
                        state = multiplePermissionsState,
                        maxLength = 30,
                        fontSize = 14.sp,
                        textHeight = 14.sp,
                        bold = false,
                    )
                }
                if (showScan) {
                    Box(
                        Modifier
                            .clickableShape(24.dp) {
                                // Each tap launches the system request; if the permission is
                                // already held, the callback still runs and opens the scanner.
                                launcher.launch(arrayOf(Manifest.permission.CAMERA))
                            }
                            .fillMaxHeight(), contentAlignment = Alignment.Center
                    ) {
                        Box(
                            Modifier
                                .padding(horizontal = 12.dp), Alignment.TopStart
                        ) {
                            Image(
                                painter = painterResource(id = R.mipmap.scan_icon),
                                contentDescription = "",
                                modifier = Modifier.size(17.5.dp),
                                contentScale = ContentScale.Fit
                            )
                        }
                    }
                }
            }
        }
        // This label sits outside the rounded field, with 20dp end padding matching the 20dp
        // leading spacer.
        Box(
            Modifier
                .clickableShape {
                    // Passes the text exactly as typed, so it can be empty or hold surrounding
                    // spaces.
                    onSearch.invoke(search.value)
                },
            Alignment.TopStart
        ) {
            Box(
                Modifier
                    .padding(start = 10.dp, end = 20.dp),
                Alignment.TopStart
            ) {
                Text(
                    text = "搜索",
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = pingFangFamily
                )
            }
        }
    }
}
