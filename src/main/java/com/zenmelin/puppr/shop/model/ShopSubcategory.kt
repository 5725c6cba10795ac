/*
 * Shop subcategory model read by Moshi from capitalised JSON keys, with a default for each absent
 * key. categoryKey is the only mutable field, and it decides whether a background image path
 * exists.
 */
package com.zenmelin.puppr.shop.model

import com.squareup.moshi.Json
import java.io.Serializable
import java.util.Locale

data class ShopSubcategory(
        @Json(name = "Key") val key: String = "",
        @Json(name = "Name") val name: String = "",
        @Json(name = "Intro") val intro: String = "",
        @Json(name = "HideAmazonDisclaimer") val hideAmazonDisclaimer: Boolean = false,
        @Json(name = "Products") val products: List<ShopProduct> = ArrayList(),
        var categoryKey: String = ""
) : Serializable {
    /**
     * Null until the subcategory knows its category.
     */
    val bgImageStorageReference: String? get() =
        if (categoryKey.isEmpty()) null
        else "shop/${categoryKey.lowercase(Locale.getDefault())}/${key.lowercase(Locale.getDefault())}/${key.lowercase(Locale.getDefault())}@2x.jpg"
}
