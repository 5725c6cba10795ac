/*
 * A Glide bitmap transformation that draws a ring of the given stroke width and color onto the
 * image. The ring is inset so the stroke stays within the bitmap's width. The disk cache key,
 * equals and hashCode all combine the fixed id with color and strokeWidth, so a cached result is
 * reused only for identical ring settings.
 */
package app.helpers

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.util.Util
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.security.MessageDigest

class FillSpaceTransformation(
    private val strokeWidth: Float,
    private val color: Int
) : BitmapTransformation() {

    private val id = "com.bumptech.glide.transformations.FillSpace"
    private val idBytes = id.toByteArray(Charset.forName("UTF-8"))
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(idBytes)
        // 8 bytes: 4 for the int color and 4 for the float stroke width, written in that order.
        val buffer = ByteBuffer.allocate(8)
            .putInt(color)
            .putFloat(strokeWidth)
        messageDigest.update(buffer.array())
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, width: Int, height: Int): Bitmap? {
        // Draws into the incoming bitmap and returns that same bitmap, without taking one from the
        // pool. Canvas requires this bitmap to be mutable.
        val canvas = Canvas(toTransform)
        val paint = Paint().apply {
            color = this@FillSpaceTransformation.color
            strokeWidth = this@FillSpaceTransformation.strokeWidth
            style = Paint.Style.STROKE
            isAntiAlias = true
            isFilterBitmap = true
            isDither = true
        }
        // A stroke is centred on its path, so the radius is reduced by half the stroke. Example:
        // width 100 and stroke 8 give centre 50 and radius 46, and the ring's outer edge meets x =
        // 0 and x = 100. Odd sizes are halved with integer division first.
        canvas.drawCircle(
            (width / 2).toFloat(),
            (height / 2).toFloat(),
            (width / 2).toFloat() - strokeWidth / 2,
            paint
        )
        return toTransform
    }

    override fun equals(other: Any?) =
        other is FillSpaceTransformation && other.strokeWidth == strokeWidth && other.color == color

    override fun hashCode() = Util.hashCode(id.hashCode(), Util.hashCode(strokeWidth, color))
}
