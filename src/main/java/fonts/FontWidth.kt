/*
 * The only font width the typeface lookups take. TypefaceManager ignores it.
 */
package fonts

enum class FontWidth {
    NORMAL
}
