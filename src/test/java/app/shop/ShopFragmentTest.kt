/*
 * Walks the shop tab of MainActivity from categories to subcategories to products, and checks what
 * each screen shows and what the buy button starts. ShopTab builds the activity with Play services
 * and a browser registered, selects tab index 2, then finds rows by their visible text and idles
 * the main looper after each click. Because activity checking is on, a buy intent succeeds only
 * when some registered app handles its scheme. Texts are gathered only from shown TextViews, so
 * hidden views such as the disclaimer drop out.
 */
package app.shop

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.storage.FirebaseStorage
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.Device
import com.zenmelin.puppr.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class ShopFragmentTest {

    @Test
    fun shopTabLeadsToABuyIntent() {
        val shop = ShopTab()
        // The top screen lists the categories.
        assertTrue(shop.texts().containsAll(listOf("Training", "Toys", "Walking")))

        shop.open("Training")
        assertTrue(shop.texts().containsAll(listOf("Clickers", "Treat Pouches")))

        shop.open("Clickers")
        val shown = shop.texts()
        assertTrue(shown.toString(), shown.containsAll(listOf("A clicker marks the exact moment your dog gets it right.",
            "Box Clicker", "Loud and clear, with a wrist strap", "Button Clicker", shop.app.getString(R.string.shop_disclaimer))))
        // Each row has exactly one direct ImageView child, and it is visible only for Box Clicker.
        assertTrue(shop.favouriteMark("Box Clicker").isShown)
        assertFalse(shop.favouriteMark("Button Clicker").isShown)

        shop.buy("Box Clicker")
        val started = shadowOf(shop.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        // With no store app registered, the buy link is plain https and the browser handles it.
        assertEquals("https://www.amazon.com/dp/B000TEST01", started.dataString)
    }

    @Test
    fun disclaimerHiddenWhereTheSubcategorySaysSo() {
        val shop = ShopTab()
        shop.open("Training", "Treat Pouches")
        val shown = shop.texts()
        assertTrue(shown.toString(), shown.containsAll(listOf("Keep rewards close at hand during every session.", "Clip-on Pouch")))
        // Treat Pouches hides the disclaimer, and texts skips hidden views, so the disclaimer is
        // absent.
        assertFalse(shown.contains(shop.app.getString(R.string.shop_disclaimer)))
    }
}

/**
 * MainActivity started on a device with Play services and a browser, showing the shop tab; what a person sees and taps.
 * Starting an intent that no installed app handles fails, as on a device.
 */
internal class ShopTab {
    val app = RuntimeEnvironment.getApplication()!!
    val activity: MainActivity

    init {
        Device.installPlayServices(app)
        installApp("com.android.browser", "https")
        // Turned on before the activity is built, so every start the activity makes is checked.
        shadowOf(app).checkActivities(true)
        // setup() runs the activity through create, start and resume.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // The looper is idled after select() so the shop fragment is on screen before any lookup.
        activity.findViewById<TabLayout>(R.id.tab_bar).getTabAt(2)!!.select()
        idle()
    }

    /**
     * Runs every task queued on the main looper. Most steps call it so posted UI work completes.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Registers an app whose activity opens VIEW intents of the scheme (the device's part). */
    fun installApp(packageName: String, scheme: String) {
        // The activity name comes from the package, so each registered app gets its own component.
        val component = ComponentName(packageName, "$packageName.Main")
        val packageManager = shadowOf(app.packageManager)
        // IfNotPresent lets installApp run twice for one package without adding a second entry.
        packageManager.addActivityIfNotPresent(component)
        packageManager.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_VIEW).apply {
            // The DEFAULT category is required for an activity to match implicit intents passed to
            // startActivity.
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme(scheme)
        })
    }

    /** Puts a picture into the storage (the stand-in for the app's Firebase Storage). */
    fun storePicture(path: String, bytes: ByteArray) {
        FirebaseStorage.getInstance().reference.child(path).putBytes(bytes)
        // Idling lets the upload task complete before the caller opens a screen that reads the
        // picture.
        idle()
    }

    /** Lets the pictures load (Glide works on its own threads) and the screen settle. */
    fun waitForPictures() = repeat(40) {
        idle()
        Thread.sleep(50)
    }

    /** Taps the rows with these texts, one screen after another. */
    fun open(vararg rows: String) = rows.forEach {
        // Each tap is followed by an idle, so the next text is searched on the new screen.
        row(it).performClick()
        idle()
    }

    /**
     * Does not idle, so the intent it starts is read straight from the application's shadow.
     */
    fun buy(product: String) = row(product).findViewById<View>(R.id.btn_buy).performClick()

    fun productImage(product: String): ImageView = row(product).findViewById(R.id.iv_product)

    fun favouriteMark(product: String): ImageView =
        (row(product) as ViewGroup).let { row -> (0 until row.childCount).map { row.getChildAt(it) }.filterIsInstance<ImageView>().single() }

    fun list(): RecyclerView = screen().findViewById(R.id.rv_products)

    /**
     * Always the fragment MainActivity currently shows, so every lookup follows navigation.
     */
    fun screen(): View = activity.getCurrentFragment()!!.requireView()

    /**
     * Depth-first over the view tree in child order, keeping only shown TextViews; other views add
     * nothing.
     */
    fun texts(view: View = screen()): List<String> = when (view) {
        is TextView -> if (view.isShown) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The list row on the current screen that shows the text. */
    fun row(text: String): View {
        // Depth-first search that returns the first TextView whose whole text equals the one asked
        // for.
        fun find(v: View): View? = when {
            v is TextView && v.text.toString() == text -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        // On a miss, the error lists the screen's visible texts.
        var found: View = find(screen()) ?: throw AssertionError("No \"$text\" in ${texts()}")
        // Climbs from the matched TextView to the RecyclerView's direct child, which is the whole
        // row. The text must lie inside a RecyclerView, or the cast fails once the climb leaves
        // the view tree.
        while (found.parent !is RecyclerView) found = found.parent as View
        return found
    }
}
