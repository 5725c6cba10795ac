/*
 * Fills one shop category row: it loads the background image only when a storage reference exists,
 * sets the name, sets the image's brightness from the overlay colour and wires row taps to the
 * callback.
 */
package com.zenmelin.puppr.flow.screens.shop

import android.graphics.Color
import androidx.recyclerview.widget.RecyclerView
import com.zenmelin.puppr.R
import com.zenmelin.puppr.databinding.ShopCategoryItemBinding
import com.zenmelin.puppr.misc.color
import com.zenmelin.puppr.shop.model.ShopCategory
import com.zenmelin.puppr.utils.FirebaseStorageUtils

class ShopCategoryViewHolder(val binding: ShopCategoryItemBinding) : RecyclerView.ViewHolder(binding.root) {

    fun bind(shopCategory: ShopCategory, onCategorySelected: (ShopCategory) -> Unit) {
        shopCategory.bgImageStorageReference?.let {
            FirebaseStorageUtils.loadImage(binding.ivCategory, it)
        }

        binding.tvCategory.text = shopCategory.name
        // This is the overlay colour's alpha scaled to 0..1; an alpha of 128 gives 128 / 255 ≈
        // 0.50.
        binding.ivCategory.brightness = Color.alpha(binding.root.context.color(R.color.item_overlay)) / 255f

        binding.root.setOnClickListener {
            onCategorySelected(shopCategory)
        }
    }

}
