/*
 * Walks a view tree depth-first and maps the current typeface of each TextView through a style
 * function.
 */
package styling

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.scopely.fontain.Fontain

/** Gives the text views of a view hierarchy fonts of a family, for views made in code. */
object ViewStyling {
    /** The default family: a text's bold or regular font. */
    fun defaultStyle(): (Typeface?) -> Typeface? = { Fontain.getFont(it) }

    fun applyStyle(view: View, style: (Typeface?) -> Typeface?) {
        when (view) {
            is TextView -> style(view.typeface)?.let { view.typeface = it }
            is ViewGroup -> for (i in 0 until view.childCount) applyStyle(view.getChildAt(i), style)
        }
    }
}
