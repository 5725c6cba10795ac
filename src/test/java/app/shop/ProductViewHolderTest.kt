/*
 * Covers a shop product row: where its buy button sends the user, where its picture comes from,
 * and whether its image keeps its size when the row is bound again. It drives the screens through
 * ShopTab from ShopFragmentTest.kt, registering apps for intent schemes and storing pictures
 * before a list loads. Pictures load off the main thread, so every image check first waits with
 * waitForPictures.
 */
package app.shop

import android.content.Intent
import android.net.Uri
import android.util.TypedValue
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.shop.model.ShopProduct
import com.zenmelin.puppr.shop.model.ShopSubcategory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO
import kotlin.math.roundToInt

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class ProductViewHolderTest {

    @Test
    fun buyOpensTheAmazonAppWhenInstalledExceptForStorelessProducts() {
        val shop = ShopTab()
        // Registering an app for the store's own scheme makes the buy tap hand over a link in that
        // scheme instead of https.
        shop.installApp("com.amazon.mShop.android.shopping", "com.amazon.mobile.shopping.web")
        shop.open("Training", "Clickers")
        shop.buy("Box Clicker")
        assertEquals("com.amazon.mobile.shopping.web://www.amazon.com/dp/B000TEST01",
            shadowOf(shop.app).nextStartedActivity.dataString)
        // Exactly one activity is started per tap.
        assertNull(shadowOf(shop.app).nextStartedActivity)

        // Back returns to the Training subcategories, so another subcategory can be opened.
        shop.activity.onBackPressed()
        shop.idle()
        shop.open("Treat Pouches")
        assertTrue(shop.texts().contains(shop.app.getString(R.string.buy)))
        // A storeless product ignores the installed store app and opens its own https link with
        // ACTION_VIEW.
        shop.buy("Clip-on Pouch")
        val started = shadowOf(shop.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://example.com/shop/clip-pouch", started.dataString)
    }

    @Test
    fun pictureComesFromItsUrlOrFromStorage() {
        val shop = ShopTab()
        // The second product has no imageUrl, so its picture can only come from storage at the
        // path stored just above, which follows its category, subcategory and key.
        val file = File(shop.app.filesDir, "web.png").apply { writeBytes(png()) }
        shop.storePicture("shop/toys/fetch/stored.jpg", png())
        val products = listOf(ShopProduct(name = "From the web", key = "Web", imageUrl = Uri.fromFile(file).toString()),
            ShopProduct(name = "From storage", key = "Stored"))
        shop.activity.showFragment(ProductsFragment.newInstance(
            ShopSubcategory(key = "Fetch", name = "Fetch", products = products, categoryKey = "Toys")))
        shop.waitForPictures()

        assertNotNull(shop.productImage("From the web").drawable)
        assertNotNull(shop.productImage("From storage").drawable)
    }

    @Test
    fun recycledRowKeepsItsImageSize() {
        val shop = ShopTab()
        shop.storePicture("shop/training/treatpouches/clippouch.jpg", png())
        shop.open("Training", "Treat Pouches")
        val metrics = shop.app.resources.displayMetrics
        // The expected height is the 120dp image size converted to pixels.
        val size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120f, metrics).toInt()
        // Clip-on Pouch has a horizontal padding of 8, which the image loses on either side.
        val width = size - 2 * (8 * metrics.xdpi / 160).roundToInt()

        // Each change of the list binds the rows' holders again.
        repeat(3) {
            // Waiting on every pass lets each rebind finish and the picture reload before the
            // sizes are read, so a size that drifts after rebinding shows up on the second or
            // third pass.
            shop.waitForPictures()
            val image = shop.productImage("Clip-on Pouch")
            assertEquals(width, image.width)
            assertEquals(size, image.height)
            shop.list().adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * An 8x8 RGB image encoded as PNG with ImageIO gives real image bytes for files and storage.
     */
    private fun png() = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
}
