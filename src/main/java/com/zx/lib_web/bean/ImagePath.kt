/*
 * Bundles image URLs with text fields and a nested LicenseOcrCheckRes.
 */
package com.zx.lib_web.bean

class ImagePath(
    val imgUrl: String,
    val name: String,
    val validDate: String,
    val visitImgUrl: String,
    val address: String,
    val authority: String,
    val nation: String,
    val sex: String,
    val birth: String,
    val licenseOcrCheckRes: LicenseOcrCheckRes
) {
    /**
     * Mutable and nullable, starting empty rather than null.
     */
    var bankCard: String? = ""
    var idcard: String? = ""
}
