/*
 * Binds each product to a data-bound row. Every row uses the shop_products_item layout, since no
 * view types are declared, and the row count always equals the list size.
 */
package com.zenmelin.puppr.flow.screens.shop

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.zenmelin.puppr.R
import com.zenmelin.puppr.databinding.ShopProductsItemBinding
import com.zenmelin.puppr.shop.model.ShopProduct

/**
 * Shows one row per product, in list order.
 */
class ShopProductAdapter(val products: List<ShopProduct>) : RecyclerView.Adapter<ShopProductViewHolder>() {

    override fun onBindViewHolder(holder: ShopProductViewHolder, position: Int) {
        // Position indexes the list directly, so the list must not change size without the adapter
        // being notified.
        holder.bind(products[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShopProductViewHolder {
        return ShopProductViewHolder(
                DataBindingUtil.inflate<ShopProductsItemBinding>(LayoutInflater.from(parent.context),
                        R.layout.shop_products_item, parent, false))
    }

    override fun getItemCount(): Int {
        return products.size
    }
}
