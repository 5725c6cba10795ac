/*
 * Feeds a fixed list of shop products to a RecyclerView, one row per product. Each row inflates
 * shop_products_item and hands its binding to a ProductViewHolder.
 */
package app.shop

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ShopProductBindingBase
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.shop.model.ShopProduct

class ProductAdapter(private val products: List<ShopProduct>) :
    RecyclerView.Adapter<ProductViewHolder>() {

    override fun onBindViewHolder(
        holder: ProductViewHolder,
        position: Int
    ) {
        // Position indexes straight into the list, which is never changed here, so it stays within
        // getItemCount.
        holder.bind(products[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        val binding = DataBindingUtil.inflate<ShopProductBindingBase>(
            LayoutInflater.from(parent.context),
            R.layout.shop_products_item,
            parent,
            false
        )
        return ProductViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return products.size
    }
}
