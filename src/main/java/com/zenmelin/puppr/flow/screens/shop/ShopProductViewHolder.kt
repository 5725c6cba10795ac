package com.zenmelin.puppr.flow.screens.shop

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.DisplayMetrics
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.zenmelin.puppr.databinding.ShopProductsItemBinding
import com.zenmelin.puppr.shop.model.ShopProduct
import com.zenmelin.puppr.utils.DrawableDownloadOnlyCrossFadeFactory
import com.zenmelin.puppr.utils.FirebaseStorageUtils
import com.zenmelin.puppr.utils.GlideApp
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import kotlin.math.roundToInt

class ShopProductViewHolder(val binding: ShopProductsItemBinding) : RecyclerView.ViewHolder(binding.getRoot()) {

    // The image size the layout gives; each bind adjusts it from there, so a rebind doesn't add up
    private val imageWidth = binding.ivProduct.layoutParams.width
    private val imageHeight = binding.ivProduct.layoutParams.height

    // The adjustment that waits for the next layout pass, if a bind left one
    private var pendingResize: View.OnLayoutChangeListener? = null

    /**
     * Scales by the screen's physical horizontal dpi (xdpi) over the 160 dpi baseline, not by the
     * density bucket. For example, at xdpi 320, 10 dp becomes 20 px.
     */
    private fun convertDpToPx(context: Context, dp: Int): Int {
        return (dp * (context.resources.displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT)).roundToInt()
    }

    fun bind(product: ShopProduct) {
        binding.product = product

        binding.btnBuy.setOnClickListener {
            // These products skip the store app and open purchaseUrl as is. No
            // ActivityNotFoundException is caught on this path.
            if (product.hideStoreName) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(product.purchaseUrl))
                binding.root.context.startActivity(intent)
                return@setOnClickListener
            }

            try {
                // Try to open the Amazon app
                val intent = Intent(Intent.ACTION_VIEW,
                        Uri.parse("com.amazon.mobile.shopping.web://${product.purchaseUrl.replace("https://", "")}"))
                binding.root.context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // If the app is not installed, open it in a browser
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(product.purchaseUrl))
                binding.root.context.startActivity(intent)
            }
        }

        // A zero value clears the padding that a recycled row may still have.
        if (product.horizontalPadding > 0) {
            binding.ivProduct.setPadding(product.horizontalPadding, 0, product.horizontalPadding, 0)
        } else {
            binding.ivProduct.setPadding(0, 0, 0, 0)
        }

        // A blank URL means the image comes from the storage reference instead.
        if (product.imageUrl.isNotBlank()) {
            GlideApp.with(binding.root.context)
                    .load(product.imageUrl)
                    .transition(DrawableTransitionOptions.with(DrawableDownloadOnlyCrossFadeFactory()))
                    .fitCenter()
                    .into(binding.ivProduct)
        } else {
            FirebaseStorageUtils.loadImage(binding.ivProduct, product.imageStorageReference)
        }

        // The image view can have the padding and height increase per each individual item,
        // so get the image view dimensions and adjust the view accordingly; an adjustment that an
        // earlier bind left waiting is dropped.
        pendingResize?.let { binding.ivProduct.removeOnLayoutChangeListener(it) }
        if (ViewCompat.isLaidOut(binding.ivProduct) && binding.ivProduct.isLayoutRequested == false) {
            var layoutParams = binding.ivProduct.layoutParams as FrameLayout.LayoutParams
            // For example, 8 dp of padding at xdpi 320 is 16 px per side, so the width shrinks by
            // 32 px.
            layoutParams.width = imageWidth - convertDpToPx(binding.root.context, product.horizontalPadding) * 2
            layoutParams.height = imageHeight + convertDpToPx(binding.root.context, product.heightIncrease)
            layoutParams.height -= convertDpToPx(binding.root.context, product.verticalPadding) * 2
            binding.ivProduct.layoutParams = layoutParams
            binding.ivProduct.requestLayout()
        } else {
            binding.ivProduct.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removed first so this runs once, and the requestLayout below does not
                    // trigger it again.
                    v.removeOnLayoutChangeListener(this)

                    var layoutParams = binding.ivProduct.layoutParams as FrameLayout.LayoutParams
                    layoutParams.width = imageWidth - convertDpToPx(binding.root.context, product.horizontalPadding) * 2
                    layoutParams.height = imageHeight + convertDpToPx(binding.root.context, product.heightIncrease)
                    layoutParams.height -= convertDpToPx(binding.root.context, product.verticalPadding) * 2
                    binding.ivProduct.layoutParams = layoutParams
                    binding.ivProduct.requestLayout()
                }
            }.also { pendingResize = it })
        }
    }

}
