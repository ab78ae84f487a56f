package com.zx.common.theme

import androidx.compose.ui.text.font.FontFamily

fun getPingFangFamily(): FontFamily = pingFangFamily
