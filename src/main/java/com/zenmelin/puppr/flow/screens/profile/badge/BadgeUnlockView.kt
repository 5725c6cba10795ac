/*
 * Celebration screen that pages through newly unlocked badges under a headline while tinted bone
 * particles fall from the top. onFinishInflate prerenders the particle bitmaps and attaches the
 * emitter to a ParticleDrawable shown in an ImageView. showUnlockedBadges sets the pager and
 * headline. onLayout places the emitter line and starts it whenever the bounds change, which
 * relies on onFinishInflate having set emitter first.
 */
package com.zenmelin.puppr.flow.screens.profile.badge

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.PorterDuff
import android.text.style.RelativeSizeSpan
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.data.content.Badge
import app.helpers.applySpan
import app.helpers.formatText
import app.helpers.getColorCompat
import app.helpers.getDrawableCompat
import app.helpers.toSpannableString
import com.squareup.phrase.Phrase
import fonts.FontWeight
import particles.Constant
import particles.Emitter
import particles.ParticleBitmaps
import particles.ParticleDrawable
import particles.RandomRange
import spans.FontSpan

class BadgeUnlockView: RelativeLayout {
    lateinit var pager: ViewPager
    lateinit var bone: TextView
    lateinit var emitter: Emitter
    /**
     * Pixels-per-metre scale shared by the particle drawable and the emitter line in onLayout,
     * which divides pixel positions by it.
     */
    val ppm = 300F

    constructor(context: Context?, attributeSet: AttributeSet?) : super(context, attributeSet)

    override fun onFinishInflate() {
        super.onFinishInflate()
        pager = findViewById(R.id.view_pager)
        bone = findViewById(R.id.bone)

        // One particle bitmap per bone drawable, scale and tint colour
        val drawables = listOf(
            R.drawable.bone_3x,
            R.drawable.bone_4x,
            R.drawable.bone_5x
        ).mapNotNull { context.getDrawableCompat(it) }
        // Builds every drawable × scale × colour combination, so three bones, three scales and
        // five colours give 45 bitmaps when all drawables resolve. For example, a 90×60 px
        // drawable at scale 0.66 becomes 59×39, because the products are truncated.
        val boneImages = drawables.map { drawable ->
            val scales = listOf(1F, 0.66F, 0.33F)
            scales.map { scale ->
                val colors = listOf(R.color.badge_particle_color_1, R.color.badge_particle_color_2,
                    R.color.badge_particle_color_3, R.color.badge_particle_color_4, R.color.badge_particle_color_5)
                colors.map { color ->
                    val w = (drawable.intrinsicWidth * scale).toInt()
                    val h = (drawable.intrinsicHeight * scale).toInt()
                    val bitmap = Bitmap.createBitmap(w, h,  Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(bitmap);
                    // The same drawable object is reused for every bitmap, so its bounds and tint
                    // must be set right before each draw; each bitmap keeps the tint in effect at
                    // that moment.
                    drawable.setBounds(0, 0, w, h);
                    drawable.setColorFilter(context.getColorCompat(color), PorterDuff.Mode.SRC_ATOP)
                    drawable.draw(canvas);
                    bitmap
                }
            }.flatten()
        }.flatten()
        emitter = Emitter(ParticleBitmaps(boneImages))
                .setAngle(RandomRange(-1.9634954084936207, -1.1780972450961724))
                .setSpeed(RandomRange(0.0, 1.0))
                .setAcceleration(Constant(1.5))
        val module = ParticleDrawable()
                .setLifetime(7000)
                .setPixelsPerMetre(ppm)
                .setMaxParticles(600)
        findViewById<ImageView>(R.id.particles).apply { setImageDrawable(module) }
        emitter.attachTo(module)
    }

    fun showUnlockedBadges(badges: List<Badge>) {
        pager.adapter = BadgeUnlockPager(badges)

        // One badge gets the singular title and message. Any other count, including zero, uses the
        // plural pair with the count filled in, so three badges give {number} = 3.
        val title = if (badges.size == 1) context.getString(R.string.yipee_excl) else context.getString(R.string.pawsome_excl)
        val body = if (badges.size == 1) context.getString(R.string.this_badge_is_yours) else context.formatText(R.string.youve_earned_x_badges, customKeywords = mapOf("{number}" to badges.size.toString()))

        // The title goes on the first line, 1.8 times larger and ultra bold, and the body goes on
        // the second line.
        val spanner = Phrase.from("{a}\n{b}")
                .put("a", title.toSpannableString().applySpan(RelativeSizeSpan(1.8F)).applySpan(FontSpan(FontWeight.ULTRA_BOLD)))
                .put("b", body)
                .format()
        bone.setText(spanner)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (changed) {
            val topLeft = PointF(0F, 0F)
            // The line runs along the top from 0 to right divided by ppm, so a right of 900 px
            // ends at 3. This only runs when the bounds change, so the emitter restarts once per
            // new layout.
            val bottomRight = PointF(right / ppm, 0F)
            emitter.setLine(topLeft, bottomRight)
            emitter.start(55, 0)
        }
    }
}
