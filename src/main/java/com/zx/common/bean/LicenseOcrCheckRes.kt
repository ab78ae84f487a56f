/*
 * Holds nine read-only, non-null strings; as a plain class rather than a data class, it compares
 * by identity and has no generated toString.
 */
package com.zx.common.bean

class LicenseOcrCheckRes(val address: String,
                         val captial: String,
                         val date: String,
                         val issue: String,
                         val legalName: String,
                         val licenseNo: String,
                         val name: String,
                         val period: String,
                         val type: String)
