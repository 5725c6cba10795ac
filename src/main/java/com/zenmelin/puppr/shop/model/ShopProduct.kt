/*
 * Moshi model of a shop product. The fields with @Json names are read-only. The category keys,
 * subcategory link, discount and button text are mutable, so code elsewhere can set them on an
 * existing instance.
 */
package com.zenmelin.puppr.shop.model

import com.squareup.moshi.Json
import java.io.Serializable
import java.util.Locale

data class ShopProduct (
        @Json(name = "Name") val name: String = "",
        @Json(name = "Key") val key: String = "",
        @Json(name = "PurchaseUrl") val purchaseUrl: String = "",
        @Json(name = "ImageUrl") val imageUrl: String = "",
        @Json(name = "SaraFavorite") val saraFavorite: Boolean = false,
        @Json(name = "Subtitle") val subtitle: String = "",
        @Json(name = "HideStoreName") val hideStoreName: Boolean = false,
        @Json(name = "HorizontalPadding") val horizontalPadding: Int = 0,
        @Json(name = "VerticalPadding") val verticalPadding: Int = 0,
        @Json(name = "HeightIncrease") val heightIncrease: Int = 0,
        var categoryKey: String = "",
        var subCategoryKey: String = ""
): Serializable {
    /**
     * Body properties are left out of the data class's equals, hashCode, toString and copy, so two
     * products that differ only here compare equal.
     */
    var shopSubcategory: ShopSubcategory? = null
    /**
     * Rebuilt on every read, so later changes to the category keys show up: "Toys", "Balls" and
     * key "Ball1" give "shop/toys/balls/ball1.jpg".
     */
    val imageStorageReference: String get() =
        "shop/${categoryKey.lowercase(Locale.getDefault())}/${subCategoryKey.lowercase(Locale.getDefault())}/${key.lowercase(Locale.getDefault())}.jpg"

    /**
     * Starts at 0, like buyButtonText starts empty, until code elsewhere sets it.
     */
    var discountPct = 0
    var buyButtonText = ""
}
