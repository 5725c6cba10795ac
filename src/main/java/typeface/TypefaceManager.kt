package typeface

import android.graphics.Typeface
import com.scopely.fontain.Fontain
import fonts.FontStyle
import fonts.FontWeight
import fonts.FontWidth

/** Picks a font of the default family, which has one style and one width, by weight. */
object TypefaceManager {
    /**
     * Returns the object itself, so callers can write get().select(...).
     */
    fun get() = this

    /**
     * style and width are accepted but not used. Only the weight reaches Fontain.
     */
    fun select(weight: FontWeight, style: FontStyle, width: FontWidth) = Selection(weight)

    class Selection(private val weight: FontWeight) {
        /** Null before the family is loaded, which leaves text in the system font. */
        fun build(): Typeface? = Fontain.getFont(weight.value)
    }
}
