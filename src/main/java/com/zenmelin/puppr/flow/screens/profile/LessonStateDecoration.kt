/*
 * Draws a solid band of color, dividerHeight pixels tall, above each RecyclerView item except the
 * one at adapter position 0. getItemOffsets reserves that gap by setting outRect.top, and onDraw
 * paints into it, so both rely on the same height and the same isFirst test.
 */
package com.zenmelin.puppr.flow.screens.profile

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

open class LessonStateDecoration(val dividerHeight: Int, val color: Int) : RecyclerView.ItemDecoration() {
    /**
     * Reused for every child on every frame to avoid allocating a Rect in onDraw.
     */
    val mBounds = Rect()
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        // The first item gets no top gap, so no divider appears above the list.
        if (parent.isFirst(view)) {
            return
        }
        outRect.top = dividerHeight
    }

    override fun onDraw(
        c: Canvas, parent: RecyclerView,
        state: RecyclerView.State
    ) {
        c.save()
        val left: Int
        val right: Int
        // With clipToPadding, drawing is confined to the padded area; otherwise dividers span the
        // full width.
        if (parent.clipToPadding) {
            left = parent.paddingLeft
            right = parent.width - parent.paddingRight
            c.clipRect(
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
            if (parent.isFirst(child)) {
                continue
            }
            // These bounds include the decoration offsets, so mBounds.top is the top of the
            // reserved gap; adding translationY keeps the divider moving with animated items.
            parent.getDecoratedBoundsWithMargins(child, mBounds)
            val top: Int = mBounds.top + Math.round(child.translationY)
            val bottom = top + dividerHeight
            c.save()
            val params = child.layoutParams as ViewGroup.MarginLayoutParams
            // The band starts at the child's left margin, e.g. padding 16 plus margin 8 starts it
            // at x 24, and runs to the right edge.
            c.clipRect(left + params.leftMargin, top, right, bottom)
            c.drawColor(color)
            c.restore()
        }
        c.restore()
    }
}

internal fun RecyclerView.isFirst(view: View) = getChildAdapterPosition(view) == 0
