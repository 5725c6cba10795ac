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
class CategoryAdapter(
    private val categories: List<ShopSubcategory>,
    private val onSubcategorySelected: (ShopSubcategory) -> Unit
) : RecyclerView.Adapter<CategoryViewHolder2>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder2 {
        // attachToRoot is false because RecyclerView attaches each row view itself.
        val binding = DataBindingUtil.inflate<CategoryBindingBase>(
            LayoutInflater.from(parent.context),
            R.layout.shop_category_item,
            parent,
            false
        )
        // Each holder gets the callback, so row clicks reach the fragment that built the adapter.
        return CategoryViewHolder2(binding, onSubcategorySelected)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder2, position: Int) {
        val category = categories[position]
        holder.bind(category)
    }

    override fun getItemCount(): Int = categories.size
}
