/*
 * A span that replaces the typeface of the text it covers with the font of one weight.
 */
package spans

import android.text.TextPaint
import android.text.style.MetricAffectingSpan
import com.scopely.fontain.Fontain
import fonts.FontWeight

/** Sets the text it covers in the default font family's font of the given weight. */
class FontSpan(private val weight: FontWeight) : MetricAffectingSpan() {
    /**
     * Drawing and measuring set the same typeface, so text is measured at the width it is drawn
     * with. If Fontain has no font for the weight, the paint keeps its typeface.
     */
    override fun updateDrawState(paint: TextPaint) {
        Fontain.getFont(weight.value)?.let { paint.typeface = it }
    }

    override fun updateMeasureState(paint: TextPaint) {
        Fontain.getFont(weight.value)?.let { paint.typeface = it }
    }
}
