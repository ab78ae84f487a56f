/*
 * Mutable holder for a single optional File, visible only within this module.
 */
package com.zx.base.utils

import java.io.File

internal class OutputFileTaker(var file: File? = null)
