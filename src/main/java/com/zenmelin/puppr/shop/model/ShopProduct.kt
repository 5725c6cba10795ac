package com.zenmelin.puppr.shop.model

import mapping.FieldName
import java.io.Serializable
import java.util.Locale

data class ShopProduct (
        @FieldName(name = "Name") val name: String = "",
        @FieldName(name = "Key") val key: String = "",
        @FieldName(name = "PurchaseUrl") val purchaseUrl: String = "",
        @FieldName(name = "ImageUrl") val imageUrl: String = "",
        @FieldName(name = "SaraFavorite") val saraFavorite: Boolean = false,
        @FieldName(name = "Subtitle") val subtitle: String = "",
        @FieldName(name = "HideStoreName") val hideStoreName: Boolean = false,
        @FieldName(name = "HorizontalPadding") val horizontalPadding: Int = 0,
        @FieldName(name = "VerticalPadding") val verticalPadding: Int = 0,
        @FieldName(name = "HeightIncrease") val heightIncrease: Int = 0,
        var categoryKey: String = "",
        var subCategoryKey: String = ""
): Serializable {
    var shopSubcategory: ShopSubcategory? = null
    /**
     * A getter, so it reflects later changes to categoryKey and subCategoryKey; for example
     * "Toys", "Balls", "Fetch" gives "shop/toys/balls/fetch.jpg".
     */
    val imageStorageReference: String get() =
        "shop/${categoryKey.lowercase(Locale.getDefault())}/${subCategoryKey.lowercase(Locale.getDefault())}/${key.lowercase(Locale.getDefault())}.jpg"

    /**
     * Declared in the body, so this and buyButtonText are left out of equals, hashCode, toString
     * and copy.
     */
    var discountPct = 0
    var buyButtonText = ""
}
