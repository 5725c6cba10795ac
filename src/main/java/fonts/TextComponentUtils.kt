/*
 * Shared text constants. FAT stands for FontWeight.BLACK, whose value is 900.
 */
package fonts

object TextComponentUtils {
    /** The weight of the heaviest text. */
    val FAT = FontWeight.BLACK
}
