/*
 * Weights whose value is handed to Fontain to pick a font.
 */
package fonts

/** Font weights on the 100 (thin) to 900 (black) scale. */
enum class FontWeight(val value: Int) {
    ULTRA_BOLD(800),
    BLACK(900)
}
