/*
 * Checks under Robolectric that a FilterableAdapter built from a list shows every item, and that
 * its factory binds each item at its own position. The factory writes a numbered label, so the
 * expected texts prove both the order and the position passed to bind.
 */
package app.adapter

import android.app.Application
import android.widget.FrameLayout
import android.widget.TextView
import app.adapter.model.ViewHolderFactory
import app.adapter.support.ItemViewHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FilterableAdapterTest {
    private val layout = android.R.layout.simple_list_item_1

    /**
     * Every item uses the platform's simple_list_item_1, whose root is a TextView. Both the
     * factory's view type and the cast further down rely on this.
     */
    private val factory = object : ViewHolderFactory<String, TextView>(intArrayOf(layout)) {
        override fun itemType(model: String) = layout
        override fun bind(view: TextView, model: String, position: Int, holder: ItemViewHolder?) {
            view.text = "${position + 1}. $model"
        }
    }

    @Test
    fun everyItemIsShownInItsLayoutAndBoundAtItsPosition() {
        val adapter = FilterableAdapter(listOf("Sit", "Stay", "Come"), factory)
        val parent = FrameLayout(RuntimeEnvironment.getApplication())

        assertEquals(3, adapter.itemCount)
        // Each position gets its own view holder, created for that position's view type and then
        // bound, as RecyclerView would do.
        val texts = (0 until adapter.itemCount).map { position ->
            val holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position))
            adapter.onBindViewHolder(holder, position)
            (holder.itemView as TextView).text.toString()
        }
        // Position 0 must produce "1. Sit", so an off-by-one in the position passed to bind shows
        // up as a mismatch.
        assertEquals(listOf("1. Sit", "2. Stay", "3. Come"), texts)
    }
}
