/*
 * Holds nine immutable string fields, all required at construction.
 */
package com.zx.lib_web.bean

class LicenseOcrCheckRes(
    val address: String,
    val captial: String,
    val date: String,
    val issue: String,
    val legalName: String,
    val licenseNo: String,
    val name: String,
    val period: String,
    val type: String
)
