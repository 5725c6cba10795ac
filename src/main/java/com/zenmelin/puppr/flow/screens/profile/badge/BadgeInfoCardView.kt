/*
 * Card showing a badge's image, title, description and an optional progress line; onFinishInflate
 * looks up the views once and bind fills them.
 */
package com.zenmelin.puppr.flow.screens.profile.badge

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.data.content.Badge
import app.helpers.formatText
import app.helpers.setDescription

class BadgeInfoCardView: LinearLayout {
    lateinit var image: ImageView
    lateinit var title: TextView
    lateinit var body: TextView
    lateinit var progressView: TextView

    constructor(context: Context?, attributeSet: AttributeSet?) : super(context, attributeSet)

    override fun onFinishInflate() {
        super.onFinishInflate()
        image = findViewById(R.id.image)
        title = findViewById(R.id.title)
        body = findViewById(R.id.body)
        progressView = findViewById(R.id.progress)
    }

    /**
     * unlocked chooses which description is shown. A progress of Pair(2, 5) fills {x} with 2 and
     * {y} with 5. With null progress the line becomes INVISIBLE, so it keeps its space, and its
     * old text is left as it was.
     */
    fun bind(badge: Badge, progress: Pair<Int, Int>? = null, unlocked: Boolean = false) {
        image.setImageResource(badge.image)
        title.setText(badge.title)
        body.apply {
            setDescription(
                if (unlocked) badge.description_unlocked else badge.description
            )
        }
        progressView.visibility = if (progress != null) View.VISIBLE else View.INVISIBLE
        progress?.let {
            progressView.text = context.formatText(R.string.progress_x_of_y, customKeywords = mapOf("{x}" to it.first.toString(), "{y}" to it.second.toString()))
        }
    }
}
