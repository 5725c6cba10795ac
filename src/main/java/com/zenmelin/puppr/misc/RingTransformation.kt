/*
 * Glide transformation that strokes a circle of the given width and color over an image, centered
 * in the requested output size. equals, hashCode and updateDiskCacheKey all depend on strokeWidth
 * and color, so Glide's memory and disk caches keep rings with different settings apart.
 */
package com.zenmelin.puppr.misc

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.util.Util
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.security.MessageDigest

class RingTransformation(
        private val strokeWidth: Float,
        val color: Int
) : BitmapTransformation() {
    private val ID = "com.bumptech.glide.transformations.FillSpace"
    private val ID_BYTES = ID.toByteArray(Charset.forName("UTF-8"))

    override fun equals(other: Any?): Boolean {
        return other is RingTransformation && other.strokeWidth == strokeWidth && other.color == color
    }

    override fun hashCode(): Int {
        return Util.hashCode(ID.hashCode(), Util.hashCode(strokeWidth, color))
    }

    /**
     * Draws directly onto toTransform and returns that same bitmap instead of taking one from
     * pool.
     */
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {

        val canvas = Canvas(toTransform)
        val paint = Paint()
        paint.color = color
        paint.strokeWidth = strokeWidth
        paint.style = Paint.Style.STROKE
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        paint.isDither = true
        val x = (outWidth/2).toFloat()
        val y = (outHeight/2).toFloat()
        // Insetting by half the stroke keeps the ring inside the width. For example, outWidth 100
        // with stroke 10 gives center 50 and radius 45, so the outer edge reaches x 0 and 100.
        val radius = x - strokeWidth/2
        canvas.drawCircle(x, y, radius, paint)
        return toTransform
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)
        // The 8 bytes hold a 4-byte int followed by a 4-byte float.
        messageDigest.update(ByteBuffer.allocate(8).putInt(color).putFloat(strokeWidth).array())
    }
}
