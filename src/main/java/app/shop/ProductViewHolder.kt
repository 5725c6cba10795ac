/*
 * Renders one shop product row. It sets the bound product, wires the buy button to open the
 * purchase link, pads and loads the image, and then resizes the image view from the product's
 * padding and height values. The layout size is captured once at construction, and every bind
 * computes the new size from that captured size rather than the current one. When the view has no
 * settled layout, the resize is deferred to a one-shot layout listener, and pendingResize lets a
 * later bind remove a listener that has not fired yet.
 */
package app.shop

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ShopProductBindingBase
import com.zenmelin.puppr.utils.DrawableDownloadOnlyCrossFadeFactory
import com.zenmelin.puppr.utils.GlideApp
import media.VideoStore
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.zenmelin.puppr.shop.model.ShopProduct
import kotlin.math.roundToInt

class ProductViewHolder(val binding: ShopProductBindingBase) : RecyclerView.ViewHolder(binding.root) {

    // The image size the layout gives; each bind sizes the image from it, so a recycled row
    // doesn't shrink again.
    private val imageWidth = binding.productImage.layoutParams.width
    private val imageHeight = binding.productImage.layoutParams.height

    // The resize that waits for the next layout pass, if a bind left one
    private var pendingResize: View.OnLayoutChangeListener? = null

    // Scales a value by the horizontal screen density (160 dpi baseline)
    private fun toPixels(context: Context, padding: Int): Int = (padding * (context.resources.displayMetrics.xdpi / 160)).roundToInt()

    fun bind(product: ShopProduct) {
        binding.product = product
        // The listener captures this bind's product, so a recycled row opens the link of the
        // product it currently shows.
        binding.buyButton.setOnClickListener {
            val openIntent: Intent
            // When hideStoreName is set, the app attempt is skipped and the purchase URL goes to
            // whatever handles ACTION_VIEW.
            if(product.hideStoreName) {
                openIntent = Intent(Intent.ACTION_VIEW, Uri.parse(product.purchaseUrl))
            } else {
                try {
                    // Try the Amazon shopping app first, fall back to the plain URL if it is missing
                    val amazonIntent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("com.amazon.mobile.shopping.web://${product.purchaseUrl.replace("https://", "")}")
                    )
                    binding.root.context.startActivity(amazonIntent)
                    // startActivity throws ActivityNotFoundException when nothing handles the
                    // scheme, which sends control to the catch; on success, the fallback below is
                    // skipped.
                    return@setOnClickListener
                } catch (e: ActivityNotFoundException) {
                    openIntent = Intent(Intent.ACTION_VIEW, Uri.parse(product.purchaseUrl))
                }
            }

            // This launch has no catch, so an ActivityNotFoundException from it propagates out of
            // the click handler.
            binding.root.context.startActivity(openIntent)
        }

        if (product.horizontalPadding > 0) {
            binding.productImage.setPadding(
                product.horizontalPadding,
                0,
                product.horizontalPadding,
                0
            )
        } else {
            // Clears padding that a recycled row may still carry from an earlier product.
            binding.productImage.setPadding(0, 0, 0, 0)
        }

        if (product.imageUrl.isNotBlank()) {
            // Glide fits the image inside the view and uses the cross-fade factory for the
            // transition.
            GlideApp.with(binding.root.context)
                .load(product.imageUrl)
                .transition(DrawableTransitionOptions.with(DrawableDownloadOnlyCrossFadeFactory()))
                .fitCenter()
                .into(binding.productImage)
        } else {
            // A blank imageUrl falls back to the product's storage reference, which is handed to
            // VideoStore.loadImage.
            VideoStore.loadImage(binding.productImage, product.imageStorageReference)
        }

        // Layout params are only adjusted once the view has a settled layout. Otherwise the change
        // waits for the next layout pass; a resize that an earlier bind left waiting is dropped.
        pendingResize?.let { binding.productImage.removeOnLayoutChangeListener(it) }
        if (ViewCompat.isLaidOut(binding.productImage) && !binding.productImage.isLayoutRequested) {
            val params =
                binding.productImage.layoutParams as FrameLayout.LayoutParams
            // Example: with a 300x200 layout size at factor 2, horizontalPadding 10,
            // heightIncrease 5 and verticalPadding 4, the width is 300 − 40 = 260 and the height
            // is 200 + 10 − 16 = 194.
            params.width =
                imageWidth - toPixels(binding.root.context, product.horizontalPadding) * 2
            params.height =
                imageHeight + toPixels(binding.root.context, product.heightIncrease) - toPixels(binding.root.context, product.verticalPadding) * 2
            binding.productImage.layoutParams = params
            binding.productImage.requestLayout()
        } else {
            // The listener is kept in pendingResize so that a rebind before the next layout can
            // remove it, rather than letting it size the row for the old product.
            binding.productImage.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removing itself first makes this run only once, because the requestLayout
                    // below triggers another layout pass that would call it again.
                    view.removeOnLayoutChangeListener(this)

                    val params =
                        binding.productImage.layoutParams as FrameLayout.LayoutParams
                    // This is the same computation as the immediate branch, using the product
                    // captured by this bind.
                    params.width =
                        imageWidth - toPixels(binding.root.context, product.horizontalPadding) * 2
                    params.height =
                        imageHeight + toPixels(binding.root.context, product.heightIncrease) - toPixels(binding.root.context, product.verticalPadding) * 2
                    binding.productImage.layoutParams = params
                    binding.productImage.requestLayout()
                }
            }.also { pendingResize = it })
        }
    }
}
