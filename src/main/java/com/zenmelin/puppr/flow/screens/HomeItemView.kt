/*
 * Builds a home-screen card for a lesson pack, showing its title and a grey-tinted image, with an
 * optional purple triangle badge in the bottom-right corner. Inflation must finish before bind,
 * because onFinishInflate looks up the text and image children that bind writes into.
 * onSizeChanged rebuilds the badge path and its gradient paint from the current size. dispatchDraw
 * paints that path over the children whenever the new flag is set.
 */
package com.zenmelin.puppr.flow.screens

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Color.parseColor
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.Shader
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.data.content.LessonPack
import app.helpers.ViewUtils
import typeface.TypefaceManager
import fonts.FontStyle
import fonts.FontWidth
import fonts.TextComponentUtils
import media.VideoStore

class HomeItemView @JvmOverloads constructor(context: Context?, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    val path = Path()
    val paint = Paint()
    var imageView: ImageView? = null
    var textView: TextView? = null
    /**
     * Written only by bind; dispatchDraw reads it on each draw to decide whether the badge is
     * painted.
     */
    var new: Boolean = false

    val textPath = Path()
    val textPaint = Paint()
    var newX = 0f
    var newY = 0f

    /**
     * Title and image go to the children found in onFinishInflate, and nothing happens for a child
     * that was not found.
     */
    fun bind(pack: LessonPack, isNew: Boolean) {
        textView?.text = pack.title
        imageView?.let { VideoStore.loadImage(it, pack.imagePath) }
        this.new = isNew
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        textView = findViewById(R.id.text)
        imageView = findViewById(R.id.image)
        // MULTIPLY with grey scales every colour channel down, which darkens the image so the
        // title stays readable.
        imageView?.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Example: a 200x102 view gives itemWidth 200, itemHeight 100 and newHeight 50, so the
        // triangle's lower edge sits 2px above the bottom of the view.
        val itemHeight = height.toFloat() - 2
        val itemWidth = width.toFloat() - 0
        val newHeight = itemHeight / 2

        path.reset()
        // The right-angled triangle runs (200,50) → (200,100) → (150,100) in the example above, so
        // its legs are half the item height.
        path.moveTo(itemWidth, itemHeight - newHeight)
        path.lineTo(itemWidth, itemHeight)
        path.lineTo(itemWidth - newHeight, itemHeight)
        path.close()

        textPath.reset()
        textPath.moveTo(itemWidth - (newHeight * 0.6f), itemHeight)
        textPath.lineTo(itemWidth, itemHeight - (newHeight * 0.6f))

        // In the example the gradient runs from (175,75) to (200,100), and CLAMP holds the end
        // colours beyond those points.
        val shader = LinearGradient(
                itemWidth - (newHeight / 2), // Start x
                itemHeight - (newHeight / 2), // Start y
                itemWidth, // End x
                itemHeight, // End y
                parseColor("#a359fd"),
                parseColor("#7b52f7"),
                Shader.TileMode.CLAMP)
        paint.shader = shader
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL


        // Draw the text centered on the square
        textPaint.color = ViewUtils.getColorCompat(context, R.color.white)
        textPaint.isAntiAlias = true
        textPaint.style = Paint.Style.FILL
        textPaint.textAlign = Paint.Align.CENTER
        val density = resources.displayMetrics.density
        // Text size scales with the badge, so newHeight 50 gives 10px.
        textPaint.textSize = newHeight / 5

        // Typeface from the font manager
        textPaint.typeface = TypefaceManager.get().select(TextComponentUtils.FAT, FontStyle.NORMAL, FontWidth.NORMAL).build()
        // The shadow offsets are scaled by density so they keep the same physical size across
        // screens.
        textPaint.setShadowLayer(1 * density, -2 * density, 2 * density, parseColor("#5a20d3"))

        // Set the text position on the square/triangle
        newX = itemWidth - (newHeight * 0.3f)
        newY = itemHeight - (newHeight * 0.3f)
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // The "new" badge: the corner triangle laid out in onSizeChanged, over the image and title.
        if (new) {
            canvas.drawPath(path, paint)
        }
    }

    fun setLocked(locked: Boolean) {
        textView?.let {
            // A resource id of 0 clears the drawable, so an unlocked card loses any lock icon left
            // from an earlier setLocked call.
            val lockIconDrawable = if (locked) R.drawable.lock else 0
            // The lock icon goes in the bottom slot, under the title text.
            it.setCompoundDrawablesWithIntrinsicBounds(0,0,0, lockIconDrawable)
        }
    }
}
