/*
 * Shared Compose building blocks for screens and dialogs. SimpleButton is the common tap target:
 * it centers any content, and the dialog title's close icon, both dialog button rows and the back
 * icon are built on it. GradientButton wraps a Material button but hands all of its look to
 * GradientButtonContent. TitleBar stacks three slots in a fixed-height box. The grid is sized in
 * two steps: calculateGridHeight turns the item count, column count, spacing and padding into one
 * height, and LazyVerticalGrid is laid out at exactly that height.
 */
package com.zx.base.widget

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zx.base.R
import com.zx.base.ktx.clickableNotBg

/**
 * Taps reach onClick only while enabled is true. When it is false the click handler stays attached
 * but ignores the tap, and the content looks the same in both states, with no dimming. The default
 * modifier gives a minimum height of 40.dp, and a caller that passes its own modifier replaces
 * that minimum.
 */
@Composable
fun  SimpleButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier.defaultMinSize(minHeight = 40.dp),
    enabled: Boolean = true,
    content: @Composable BoxScope.() -> Unit,
) {
    // The caller's modifier sizes the outer box, which is the tap area, so a larger modifier gives
    // a larger target around small content.
    Box(
        modifier = modifier.clickableNotBg { if (enabled) onClick() },
        contentAlignment = Alignment.Center
    ) {
        // content runs in the inner box's scope, so any align it calls places it relative to this
        // wrapper around the content, not relative to the outer tap area.
        Box(modifier = Modifier, contentAlignment = Alignment.Center) { content() }
    }
}

@Composable
fun DialogTitle(title: String) {
    // With no close handler, no close icon is drawn and only the centered title shows.
    DialogTitle(title, null)
}

@Composable
fun DialogTitle(title: String, clickClose: (() -> Unit)?) {
    // The title is centered across the full width, minus the 12.dp end padding. The close icon is
    // drawn after it at the end, so a long title can run under the icon.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(end = 12.dp), contentAlignment = Alignment.Center
    ) {
        Text(
            title, color = MaterialTheme.colorScheme.secondary,
            fontSize = 18.sp, fontWeight = FontWeight.Bold, lineHeight = 18.sp
        )
        // The trailing target is the close icon, in a tappable area of at least 40.dp height at the
        // end of the title row.
        if (clickClose != null) {
            SimpleButton(
                onClick = clickClose,
                modifier = Modifier
                    .defaultMinSize(minHeight = 40.dp)
                    .align(Alignment.CenterEnd),
                content = CommonUIIcons.closeIcon
            )
        }
    }
}

@Composable
fun DialogButton(cancel: () -> Unit, sure: () -> Unit, leftTxt: String = "取消", rightTxt: String = "确定") {
    // The fixed 53.dp splits into the 1.dp top divider and a 52.dp button row, because the row
    // takes weight 1f of what is left.
    Column(modifier = Modifier.height(53.dp)) {
        Spacer(
            modifier = Modifier
                .height(1.dp)
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.4f))
        )
        Row(
            modifier = Modifier
                .weight(1f),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Both buttons take weight 1f, so they share the width left after the 1.dp divider
            // equally. Each one fills the row height, so the whole half is tappable.
            SimpleButton(
                onClick = cancel,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
            ) {
                Text(
                    leftTxt,
                    color = MaterialTheme.colorScheme.secondary,
                    fontSize = 18.sp,
                    lineHeight = 18.sp
                )
            }
            // This vertical divider uses alpha 0.6, so it is a little darker than the 0.4 top
            // divider of this row.
            Spacer(
                modifier = Modifier
                    .width(1.dp)
                    .fillMaxHeight()
                    .background(MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.6f))
            )
            SimpleButton(
                onClick = sure,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
            ) {
                // The confirm label is bold and uses the primary color, while the cancel label
                // uses secondary at normal weight.
                Text(
                    rightTxt,
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 18.sp
                )
            }
        }
    }
}

/**
 * This variant is for dialogs with a single confirm action. Unlike the two-button row, its top
 * divider uses alpha 0.6, the label color is a parameter, and the label is not bold.
 */
@Composable
fun DialogButton(
    rightTxt: String = "确定",
    color: Color = MaterialTheme.colorScheme.primary,
    sure: () -> Unit
) {
    Column(modifier = Modifier.height(53.dp)) {
        Spacer(
            modifier = Modifier
                .height(1.dp)
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.6f))
        )
        // The single button takes the full width and the 52.dp left under the divider.
        SimpleButton(modifier = Modifier
            .weight(1f)
            .fillMaxWidth(), onClick = sure) {
            Text(
                rightTxt, color = color,
                fontSize = 18.sp, lineHeight = 18.sp
            )
        }
    }

}

@Composable
fun BackIcon(filter: ColorFilter? = null, back: () -> Unit) {
    // The 40.dp square is the tap area, and SimpleButton centers the 18.dp-high icon inside it.
    // filter tints the icon when it is given, and null keeps the drawable's own colors.
    SimpleButton(onClick = back, modifier = Modifier.size(40.dp)) {
        Image(
            painter = painterResource(id = R.mipmap.back_icon),
            contentDescription = "背景",
            modifier = Modifier
                .fillMaxWidth()
                .height(18.dp)
                .width(9.dp),
            contentScale = ContentScale.Fit,
            colorFilter = filter
        )
    }
}

/**
 * The default shape rounds the corners by half the height, so the default 48.dp button gets 24.dp
 * corners and fully round ends. A caller who changes height gets matching corners unless it also
 * passes shape.
 */
@Composable
fun GradientButton(
    modifier: Modifier = Modifier, text: String, colors: List<Color> = listOf(
        MaterialTheme.colorScheme.surfaceBright,
        MaterialTheme.colorScheme.surfaceContainer,
    ), enabled: Boolean = true, height: Dp = 48.dp,
    textColor: Color = Color.White, fontSize: TextUnit = 18.sp,
    shape: Shape = RoundedCornerShape(height / 2),
    onClick: () -> Unit = {},
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // The Material button supplies click handling and the enabled flag. Its container is
        // transparent in both states and every elevation is 0.dp, so it adds no fill or shadow of
        // its own. Zero contentPadding lets the content reach the edges of the shape.
        Button(
            onClick = onClick,
            modifier = Modifier
                .fillMaxWidth()
                .height(height),
            enabled = enabled,
            shape = shape,
            colors = ButtonDefaults.buttonColors(
                containerColor = Color.Transparent,
                disabledContainerColor = Color.Transparent,
            ),
            elevation = ButtonDefaults.buttonElevation(
                defaultElevation = 0.dp,
                pressedElevation = 0.dp,
                focusedElevation = 0.dp
            ),
            contentPadding = PaddingValues(0.dp)
        ) {
            // GradientButtonContent gets the same colors, height, enabled flag, shape and text
            // style and returns a function of the button's row scope. That function is called at
            // once with this, so everything visible on the button comes from it.
            GradientButtonContent(
                colors,
                height,
                enabled,
                shape,
                text,
                textColor,
                fontSize,
            )(this)
        }
    }
}

@Composable
fun TitleBar(
    modifier: Modifier = Modifier, left: (@Composable () -> Unit)? = null,
    center: (@Composable () -> Unit)? = null, right: (@Composable () -> Unit)? = null,
    text: String = "", backgroundColor: Color = Color.White
) {
    // The bar is fixed at 48.dp high and full width. The three slot boxes overlap inside it, and
    // later children draw on top of earlier ones, so the right slot sits above the title.
    Box(
        modifier = modifier
            .height(48.dp)
            .background(backgroundColor)
            .fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {
        Box(
            modifier = Modifier
                .align(alignment = Alignment.CenterStart)
                .width(100.dp), contentAlignment = Alignment.CenterStart
        ) {
            left?.invoke()
        }
        // The center box has no set width. When text is non-empty, the Text fills the max width,
        // so the title is centered across the whole bar. A long title runs under the side slots
        // before it is cut with an ellipsis on its single line.
        Box(modifier = Modifier.align(alignment = Alignment.Center), contentAlignment = Alignment.Center) {
            // If both center and text are given, they are drawn in the same box, one on top of the
            // other.
            center?.invoke()
            // Empty text, the default, skips the Text entirely, so a caller that uses only center
            // gets no title.
            if (text.isNotEmpty()){
                Text(
                    text = text, modifier = Modifier
                        .fillMaxWidth(),
                    color = MaterialTheme.colorScheme.secondary,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    lineHeight = 18.sp,
                    overflow = TextOverflow.Ellipsis, maxLines = 1
                )
            }
        }
        // The 12.dp end padding inside the 120.dp box leaves 108.dp for the right content, which
        // is aligned to its end.
        Box(
            modifier = Modifier
                .align(alignment = Alignment.CenterEnd)
                .width(120.dp)
                .padding(end = 12.dp), contentAlignment = Alignment.CenterEnd
        ) {
            right?.invoke()
        }
    }
}

/**
 * The grid's height is fixed from its row count, so it can sit inside other scrolling content, and
 * by default it does not scroll itself. columns must be at least 1: with 0, the integer division
 * in calculateGridHeight throws before the grid is built.
 */
@Composable
fun <T> DynamicVerticalLazyGrid(
    itemsList: List<T>, columns: Int,
    verticalSpacing: Dp = 0.dp, horizontalSpacing: Dp = 0.dp,
    contentPadding: PaddingValues = PaddingValues(),
    itemHeight: Dp = 45.dp, userScrollEnabled: Boolean = false,
    itemContent: @Composable (T) -> Unit
) {
    val density = LocalDensity.current
    // maxHeight starts at itemHeight and is remembered without keys, so a later change of
    // itemHeight does not reset it. The same State object goes to every item. Because its value is
    // read here during composition, any write to it recomposes this grid and recomputes
    // totalHeight.
    val maxHeight = remember { mutableStateOf(itemHeight) }

    // 使用calculateGridHeight函数计算总高度
    val totalHeight = calculateGridHeight(
        itemHeight = maxHeight.value,
        itemCount = itemsList.size,
        columns = columns,
        spacing = verticalSpacing,
        contentPadding = contentPadding
    )

    LazyVerticalGrid(
        columns = GridCells.Fixed(columns),
        modifier = Modifier
            .fillMaxWidth()
            .height(totalHeight),
        contentPadding = contentPadding,
        userScrollEnabled = userScrollEnabled,
        verticalArrangement = Arrangement.spacedBy(verticalSpacing),
        horizontalArrangement = Arrangement.spacedBy(horizontalSpacing),
        content = remember<LazyGridScope.() -> Unit>(itemsList, density, itemHeight, itemContent) {
            {
                // The content lambda is remembered under itemsList, density, itemHeight and
                // itemContent, so it is rebuilt only when one of them changes. maxHeight needs no
                // key because it stays the same State object. Each index is handed, together with
                // the full list, to DynamicVerticalLazyGridItem.
                items(itemsList.size) { index ->
                    DynamicVerticalLazyGridItem(
                        itemsList = itemsList,
                        density = density,
                        itemHeight = itemHeight,
                        maxHeight = maxHeight,
                        itemContent = itemContent,
                        index = index,
                    )
                }
            }
        }
    )
}

// 根据行数、行间距和上下内边距计算网格总高度
fun calculateGridHeight(
    itemHeight: Dp,
    itemCount: Int,
    columns: Int,
    spacing: Dp,
    contentPadding: PaddingValues
): Dp {
    // This rounds up, so a partly filled last row still counts: 7 items in 3 columns gives (7 + 2)
    // / 3 = 3 rows, and 6 items gives (6 + 2) / 3 = 2.
    val rows = (itemCount + columns - 1) / columns
    // With 3 rows, itemHeight 45.dp, spacing 8.dp and 10.dp top and bottom padding, this gives 135
    // + 16 + 20 = 171.dp. With no items, rows is 0 and there is no spacing term, only the padding.
    return itemHeight * rows +
            spacing * (rows - 1).coerceAtLeast(0) +
            contentPadding.calculateTopPadding() +
            contentPadding.calculateBottomPadding()
}

// 扩展函数：将像素高度转换为Dp
fun Int.toDp(density: Density): Dp = with(density) { this@toDp.toDp() }
