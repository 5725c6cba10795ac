/*
 * The only font style the typeface lookups take. TypefaceManager ignores it.
 */
package fonts

enum class FontStyle {
    NORMAL
}
