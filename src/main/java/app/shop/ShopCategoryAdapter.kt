package app.shop

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.databinding.CategoryBindingBase
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.shop.model.ShopCategory

/**
 * Adapter for list of shop categories
 *
 * @param categories The list of categories to display
 * @param onCategorySelected Lambda function to be executed when a category is selected
 */
class ShopCategoryAdapter(private val categories: List<ShopCategory>,
                          private val onCategorySelected: (ShopCategory)->Unit
) : RecyclerView.Adapter<CategoryViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        // attachToRoot is false because RecyclerView attaches item views itself.
        val binding: CategoryBindingBase = DataBindingUtil.inflate(
            LayoutInflater.from(parent.context),
            R.layout.shop_category_item,
            parent,
            false
        )
        return CategoryViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        // Every holder gets the same callback; the holder pairs it with its own category.
        holder.bind(categories[position], onCategorySelected)
    }

    /**
     * The adapter keeps the list it was given, so changes to it appear only after a notify call.
     */
    override fun getItemCount(): Int = categories.size

}
