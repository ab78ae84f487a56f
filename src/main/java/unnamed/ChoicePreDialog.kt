/*
 * Shows a bottom sheet that lists each entry of BaseUrlHelper.preList so one can be picked.
 * Visibility is driven entirely by the caller's state flag: setting it true shows the sheet, and
 * either a dismiss request or a row tap sets it back to false. A tapped bean is stored through
 * BaseUrlHelper.setPre and is also handed to the caller's onSelect.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zx.base.baseurl.BaseUrlHelper
import com.zx.base.baseurl.bean.PreViewBean
import com.zx.base.ktx.clickableNotBg
import com.zx.base.widget.DialogTitle

/**
 * The opt-in is needed because ModalBottomSheet and its sheet state are experimental Material3
 * APIs.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChoicePreDialog(state: MutableState<Boolean>, onSelect: (PreViewBean) -> Unit) {
    // The saved flag starts false, and nothing here ever changes it, so the sheet is allowed to
    // stop at its partially expanded height.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = rememberSaveable { mutableStateOf(false) }.value)
    // The sheet is composed only while state is true; hiding removes it without a dismiss
    // animation.
    if (state.value) {
        // Remembered per state so recomposition reuses the same dismiss lambda.
        ModalBottomSheet(
            onDismissRequest = remember(state){{state.value = false}},
            sheetState = sheetState,
            shape = RoundedCornerShape(0.dp),
            dragHandle = { BottomSheetDefaults.DragHandle(modifier = Modifier.size(0.dp)) }) {
            // Navigation bar padding keeps the last rows and the bottom spacer clear of the system
            // navigation bar.
            Column(
                modifier = Modifier.navigationBarsPadding(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Spacer(Modifier.height(8.dp))
                DialogTitle(
                    title = "选择环境",
                )
                Spacer(Modifier.height(8.dp))
                // Each bean gets a divider above its row, so three beans give three dividers and
                // three 48 dp rows. With an empty list, only the title and the spacers are shown.
                for (bean in BaseUrlHelper.preList){
                    HorizontalDivider(thickness = 1.dp)
                    // The remembered click lambda is rebuilt whenever bean, onSelect or state
                    // changes, so a tap always acts on the current values.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(48.dp)
                            .clickableNotBg(remember(bean,onSelect,state){{
                                // The choice is stored before the callback runs, so onSelect sees the
                                // new environment already set.
                                BaseUrlHelper.setPre(bean)
                                onSelect(bean)
                                // Closing last keeps the sheet open if setPre or onSelect throws.
                                state.value = false
                            }}),
                        contentAlignment = Alignment.Center
                    ){
                        // The name is centered in the full-width row, so the whole 48 dp strip is
                        // the tap target and not just the text.
                        Text(
                            text = bean.name,
                            color = MaterialTheme.colorScheme.tertiary,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
                // Leaves extra room below the final row, which has no closing divider.
                Spacer(Modifier.height(16.dp))
            }
        }
    }
}
