package com.zx.common.bean

/**
 * The brand a BrandData set belongs to: its key (the BRAND_TYPE meta-data) and display name.
 */
class Brand {
    /**
     * Both default to an empty string, so a brand that was never filled reads as empty, not null.
     */
    var projectBrand: String? = ""
    var brandName: String? = ""
}
