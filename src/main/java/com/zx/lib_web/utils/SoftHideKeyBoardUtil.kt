/*
 * Tracks the soft keyboard for an activity. It watches global layout changes on the content view's
 * first child and resizes that child to the visible window height. When the visible height drops
 * by more than a quarter of the root height, the keyboard counts as shown and isHide becomes
 * false; otherwise the child goes back to the stored full height. Create it with assistActivity,
 * and call remove to detach the listener and reset the state.
 */
package com.zx.lib_web.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout

import com.zx.base.utils.PrefUtils

import kotlinx.coroutines.flow.MutableStateFlow

class SoftHideKeyBoardUtil private constructor(activity: Activity) {
    private var childOfContent: View?
    private var usableHeightPrevious = 0
    private val frameLayoutParams: FrameLayout.LayoutParams

    var isHide = MutableStateFlow(true)
    private var statusBarHeight: Int = 0

    private var isFirst = true
    private val listener = ViewTreeObserver.OnGlobalLayoutListener {
        if (isFirst) {
            if (contentHeight == 0) {
                // On the first layout, the child's height is saved into contentHeight under
                // SCREEN_HEIGHT, but only when no value is stored yet.
                contentHeight = childOfContent!!.height
            }
            isFirst = false
        }
        possiblyResizeChildOfContent()
    }

    init {
        childOfContent = activity.findViewById<FrameLayout>(android.R.id.content)?.getChildAt(0)
        childOfContent?.viewTreeObserver?.addOnGlobalLayoutListener(listener)
        frameLayoutParams = childOfContent?.layoutParams as FrameLayout.LayoutParams
    }

    var contentHeight: Int by PrefUtils("SCREEN_HEIGHT", 0)
    fun remove() {
        childOfContent?.viewTreeObserver?.removeOnGlobalLayoutListener(listener)
        isHide.value = true
        isFirst = true
    }

    private fun possiblyResizeChildOfContent() {
        val usableHeightNow = computeUsableHeight()
        if (usableHeightNow != usableHeightPrevious) { //布局发生变化
            val rootViewHeight = childOfContent?.rootView?.height ?: 0
            val heightDifference = rootViewHeight - usableHeightNow
            // Example: a root of 2000 and a visible height of 1200 give a difference of 800, which
            // is above 500. The keyboard counts as shown, and the height becomes 1200 plus
            // statusBarHeight.
            if (heightDifference > rootViewHeight / 4) { //键盘弹出状态
                frameLayoutParams.height = rootViewHeight - heightDifference + statusBarHeight
                isHide.value = false
            } else {
                frameLayoutParams.height = contentHeight
                isHide.value = true
            }
            childOfContent?.requestLayout()
            usableHeightPrevious = usableHeightNow
        }
    }

    private fun computeUsableHeight(): Int {
        val r = Rect()
        childOfContent?.getWindowVisibleDisplayFrame(r)
        return r.bottom - r.top
    }

    companion object {
        fun assistActivity(activity: Activity): SoftHideKeyBoardUtil {
            return SoftHideKeyBoardUtil(activity)
        }
    }
}
