/*
 * Draws a solid band of `color`, `topOffset` pixels tall, above each item that `isFirstItem` does
 * not flag. `getItemOffsets` reserves the gap and `onDraw` paints into it. Both methods run the
 * same `isFirstItem` check, so the painted bands line up with the reserved space.
 */
package app.recycler.edge

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.recycler.edge.FirstItemChecks.isFirstItem

open class ColorDividerDecoration(
    private val topOffset: Int,
    private val color: Int
) : RecyclerView.ItemDecoration() {

    /**
     * A scratch rect that `onDraw` reuses for every child, so drawing allocates nothing. It holds
     * the child's bounds including its decorations and margins.
     */
    private val decoratedBounds = Rect()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        if (isFirstItem(parent, view)) return
        // Pushes the item down to leave the gap above it. For example, `topOffset` 2 starts each
        // non-first item 2 px lower.
        outRect.top = topOffset
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        canvas.save()
        val left: Int
        val right: Int
        // With clipping to padding, bands span only the padded width, and the canvas is clipped so
        // nothing paints into the padding.
        if (parent.clipToPadding) {
            left = parent.paddingLeft
            right = parent.width - parent.paddingRight
            canvas.clipRect(
                left, parent.paddingTop, right,
                parent.height - parent.paddingBottom
            )
        } else {
            left = 0
            right = parent.width
        }
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            if (isFirstItem(parent, child)) continue
            parent.getDecoratedBoundsWithMargins(child, decoratedBounds)
            // Adding `translationY` makes the band follow the item while it animates. For example,
            // a top of 100 with `translationY` 4.6 gives a band from 105 to 105 + `topOffset`.
            val top = (decoratedBounds.top + Math.round(child.translationY))
            val bottom = top + topOffset
            // The save and restore around each child keep one child's clip from narrowing the next
            // child's band.
            canvas.save()
            val params = child.layoutParams as ViewGroup.MarginLayoutParams
            // The band starts at the child's left margin. The cast needs the child's layout params
            // to be `MarginLayoutParams`.
            canvas.clipRect(left + params.leftMargin, top, right, bottom)
            canvas.drawColor(color)
            canvas.restore()
        }
        canvas.restore()
    }
}
