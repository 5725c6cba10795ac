/*
 * Feeds a list of subcategories to a RecyclerView, one ShopSubcategoryViewHolder per row built
 * from the shop_category_item layout. Every holder gets the same selection callback at creation,
 * and each bind passes the holder the item at that row's position.
 */
package com.zenmelin.puppr.flow.screens.shop

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.zenmelin.puppr.R
import com.zenmelin.puppr.databinding.ShopCategoryItemBinding
import com.zenmelin.puppr.shop.model.ShopSubcategory

class ShopSubcategoryAdapter(val subcategories: List<ShopSubcategory>,
                             val onSubcategorySelected: (subcategory: ShopSubcategory) -> Unit) : RecyclerView.Adapter<ShopSubcategoryViewHolder>() {

    override fun getItemCount(): Int = subcategories.size

    override fun onBindViewHolder(holder: ShopSubcategoryViewHolder, position: Int) {
        holder.bind(subcategories[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShopSubcategoryViewHolder {
        // attachToRoot is false because RecyclerView adds the row view itself.
        val binding = DataBindingUtil.inflate<ShopCategoryItemBinding>(LayoutInflater.from(parent.context), R.layout.shop_category_item, parent, false);

        return ShopSubcategoryViewHolder(binding, onSubcategorySelected)
    }

}
