package com.zenmelin.puppr.shop.model

import mapping.FieldName
import java.io.Serializable
import java.util.Locale

data class ShopCategory(
        @FieldName(name = "Key") val key: String = "",
        @FieldName(name = "Name") val name: String = "",
        @FieldName(name = "Subcategories") val subcategories: List<ShopSubcategory> = ArrayList()
) : Serializable {
    val bgImageStorageReference =
        "shop/${key.lowercase(Locale.getDefault())}/${key.lowercase(Locale.getDefault())}@2x.jpg"
}
