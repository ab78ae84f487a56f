package com.welsara.agent.my.vm

import androidx.compose.ui.graphics.Color

/**
 * One level tab of the my screen: name, colours, level, end time and art.
 */
data class LevelType(
    var name: String,
    var btnColor: Color,
    var levelName : String,
    var time : String,
    var bg : Int,
    var tabColor : Color,
    var type : Int,
)
