/*
 * Feeds shop categories to a RecyclerView, one row per list item, and hands every holder the same
 * selection callback so that a tap reports the category bound at that position.
 */
package com.zenmelin.puppr.flow.screens.shop

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.zenmelin.puppr.R
import com.zenmelin.puppr.databinding.ShopCategoryItemBinding
import com.zenmelin.puppr.shop.model.ShopCategory

class ShopCategoryAdapter(val categories: List<ShopCategory>,
                          val onCategorySelected: (ShopCategory) -> Unit) : RecyclerView.Adapter<ShopCategoryViewHolder>() {

    override fun onBindViewHolder(holder: ShopCategoryViewHolder, position: Int) {
        holder.bind(categories[position], onCategorySelected)
    }

    /**
     * The row is inflated against the parent for its layout params but not attached, since
     * RecyclerView adds the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShopCategoryViewHolder =
            ShopCategoryViewHolder(DataBindingUtil.inflate<ShopCategoryItemBinding>(LayoutInflater.from(parent.context),
                    R.layout.shop_category_item, parent, false))

    override fun getItemCount(): Int {
        return categories.size
    }
}
