/*
 * Fills a reused row from one ShopSubcategory: the image comes through VideoStore from the storage
 * reference, the label from the name, and the icon's brightness from the item_overlay colour.
 */
package app.shop

import android.graphics.Color
import androidx.recyclerview.widget.RecyclerView
import app.databinding.CategoryBindingBase
import app.helpers.ViewUtils
import media.VideoStore
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.shop.model.ShopSubcategory

/**
 * Binds one subcategory row: background image, label, dimming and tap callback.
 */
class SubcategoryViewHolder(
    private val binding: CategoryBindingBase,
    private val onSubcategorySelected: (ShopSubcategory) -> Unit
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(subcategory: ShopSubcategory) {
        // A null storage reference skips the image load.
        subcategory.bgImageStorageReference?.let { bgStorageRef ->
            VideoStore.loadImage(binding.icon, bgStorageRef)
        }

        binding.label.text = subcategory.name
        // The brightness is item_overlay's alpha as a fraction, so an alpha of 128 gives about
        // 0.5.
        binding.icon.setBrightness(
            Color.alpha(ViewUtils.getColorCompat(binding.root.context, R.color.item_overlay)).toFloat() / 255
        )
        // The listener is replaced on every bind, so a recycled row reports the subcategory it
        // shows now, not an earlier one.
        binding.root.setOnClickListener {
            onSubcategorySelected(subcategory)
        }
    }
}
