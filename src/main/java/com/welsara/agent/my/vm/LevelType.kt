package com.welsara.agent.my.vm

import androidx.compose.ui.graphics.Color

/**
 * Private constructor means instances can only be created inside this class.
 */
data class LevelType private constructor(
    var name: String,
    var btnColor: Color,
    var levelName : String,
    var time : String,
    var bg : Int,
    var tabColor : Color,
    var type : Int,
)
