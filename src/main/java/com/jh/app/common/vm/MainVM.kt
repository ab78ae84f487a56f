package com.jh.app.common.vm

import androidx.lifecycle.ViewModel

/**
 * 主
 */
class MainVM : ViewModel() {

}
