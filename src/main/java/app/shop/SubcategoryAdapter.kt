/*
 * Binds a fixed list of ShopSubcategory values to data-bound rows. onCreateViewHolder inflates
 * shop_category_item through DataBindingUtil and gives each holder the selection callback, and
 * onBindViewHolder has the holder bind the subcategory at that position.
 */
package app.shop

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.databinding.CategoryBindingBase
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.shop.model.ShopSubcategory

/**
 * One row per subcategory. Tapping a row hands its subcategory to onSubcategorySelected.
 */
class SubcategoryAdapter(
    private val subcategories: List<ShopSubcategory>,
    private val onSubcategorySelected: (ShopSubcategory) -> Unit
) : RecyclerView.Adapter<SubcategoryViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubcategoryViewHolder {
        // attachToRoot is false because RecyclerView attaches each row view itself.
        val binding = DataBindingUtil.inflate<CategoryBindingBase>(
            LayoutInflater.from(parent.context),
            R.layout.shop_category_item,
            parent,
            false
        )
        // Each holder gets the callback, so row clicks reach the fragment that built the adapter.
        return SubcategoryViewHolder(binding, onSubcategorySelected)
    }

    override fun onBindViewHolder(holder: SubcategoryViewHolder, position: Int) {
        // RecyclerView asks only for positions below getItemCount, the list's size, so indexing
        // the list directly stays in range.
        holder.bind(subcategories[position])
    }

    /**
     * The count follows the list passed in; nothing in this adapter changes that list or calls a
     * notify method.
     */
    override fun getItemCount(): Int = subcategories.size
}
