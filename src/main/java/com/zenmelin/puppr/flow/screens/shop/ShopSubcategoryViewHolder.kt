/*
 * Binds one subcategory row: a background image loaded from storage, the name, a brightness value
 * taken from a color resource, and a click that passes the subcategory to the adapter's callback.
 */
package com.zenmelin.puppr.flow.screens.shop

import android.graphics.Color
import androidx.recyclerview.widget.RecyclerView
import com.zenmelin.puppr.R
import com.zenmelin.puppr.databinding.ShopCategoryItemBinding
import com.zenmelin.puppr.misc.color
import com.zenmelin.puppr.shop.model.ShopSubcategory
import com.zenmelin.puppr.utils.FirebaseStorageUtils

class ShopSubcategoryViewHolder(val binding: ShopCategoryItemBinding,
                                val onSubcategorySelected: (subcategory: ShopSubcategory) -> Unit) : RecyclerView.ViewHolder(binding.getRoot()) {

    fun bind(subcategory: ShopSubcategory) {
        // With no reference, no load starts and a recycled row's image is cleared.
        if (subcategory.bgImageStorageReference != null) {
            FirebaseStorageUtils.loadImage(binding.ivCategory, subcategory.bgImageStorageReference!!)
        } else {
            binding.ivCategory.setImageDrawable(null)
        }

        binding.tvCategory.text = subcategory.name

        // Only the alpha channel of item_overlay is used, scaled from 0–255 to 0–1; an alpha of 51
        // gives 0.2.
        binding.ivCategory.setBrightness(Color.alpha(binding.root.context.color(R.color.item_overlay)).toFloat() / 255)

        // Set again on each bind, so a recycled row reports the subcategory it now shows.
        binding.root.setOnClickListener {
            onSubcategorySelected(subcategory)
        }
    }

}
