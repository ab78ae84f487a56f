/*
 * Holds an image URL and text fields plus a nested LicenseOcrCheckRes; only bankCard and idcard
 * can change after construction.
 */
package com.zx.common.bean

class ImagePath(val imgUrl: String,
                val name: String,
                val validDate: String,
                val visitImgUrl: String,
                val address: String,
                val authority: String,
                val nation: String,
                val sex: String,
                val birth: String,
                val licenseOcrCheckRes: LicenseOcrCheckRes
){
    /**
     * Nullable, but starts as an empty string rather than null.
     */
    var bankCard: String? = ""
    var idcard: String? = ""
}
