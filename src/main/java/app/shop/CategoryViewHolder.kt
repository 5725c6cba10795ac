package app.shop

import android.graphics.Color
import androidx.recyclerview.widget.RecyclerView
import app.databinding.CategoryBindingBase
import app.helpers.ViewUtils
import media.VideoStore
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.shop.model.ShopCategory

/**
 * ViewHolder for displaying a shop category
 *
 * @param binding The binding for the individual item
 *
 */
class CategoryViewHolder(private val binding: CategoryBindingBase)
    : RecyclerView.ViewHolder(binding.root)
{
    /**
     * Binds the item view with content from provided ShopCategory.
     *
     * @param shopCategory The shop category
     * @param onCategorySelected Lambda to call when a category is selected
     */
    fun bind(shopCategory: ShopCategory, onCategorySelected: (ShopCategory) -> Unit) {
        // Nothing is loaded when the category has no background reference.
        shopCategory.bgImageStorageReference?.let {
            // Load background image
            VideoStore.loadImage(binding.icon, it)
        }
        // Set title
        binding.label.text = shopCategory.name

        // Brightness is the overlay colour's alpha scaled to 0..1; alpha 128 gives about 0.5.
        binding.icon.brightness =
            Color.alpha(ViewUtils.getColorCompat(binding.root.context, R.color.item_overlay)) / 255f

        // Set click callback
        binding.root.setOnClickListener {
            // The listener captures this category, so rebinding the holder replaces it.
            onCategorySelected(shopCategory)
        }
    }

}
