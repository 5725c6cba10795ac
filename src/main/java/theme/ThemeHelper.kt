/*
 * Theme-named aliases for ViewStyling: defaultTheme gives its default style, and attach applies a
 * style to a view tree.
 */
package theme

import android.graphics.Typeface
import android.view.View
import styling.ViewStyling

object ThemeHelper {
    fun defaultTheme() = ViewStyling.defaultStyle()

    fun attach(view: View, theme: (Typeface?) -> Typeface?) = ViewStyling.applyStyle(view, theme)
}
