/*
 * Moshi model of a shop category that maps capitalised JSON keys and falls back to empty defaults.
 */
package com.zenmelin.puppr.shop.model

import com.squareup.moshi.Json
import java.io.Serializable
import java.util.Locale

data class ShopCategory(
        @Json(name = "Key") val key: String = "",
        @Json(name = "Name") val name: String = "",
        @Json(name = "Subcategories") val subcategories: List<ShopSubcategory> = ArrayList()
) : Serializable {
    val bgImageStorageReference =
        "shop/${key.lowercase(Locale.getDefault())}/${key.lowercase(Locale.getDefault())}@2x.jpg"
}
