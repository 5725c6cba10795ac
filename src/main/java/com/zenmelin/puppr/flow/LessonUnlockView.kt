package com.zenmelin.puppr.flow

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.helpers.applyCapsTransformation
import app.state.AppState
import com.scopely.fontain.transformationmethods.CapsTransformationMethod
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.data.Analytics
import com.zenmelin.puppr.data.LessonDataHelper
import com.zenmelin.puppr.data.content.Lesson
import com.zenmelin.puppr.data.content.LessonPack
import com.zenmelin.puppr.iap.Iap
import com.squareup.phrase.Phrase

class LessonUnlockView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    lateinit var singleTitle: TextView
    lateinit var singleDesc: TextView
    lateinit var singleBuy: Button
    lateinit var allTitle: TextView
    lateinit var allDesc: TextView
    lateinit var allBuy: Button
    lateinit var moreButton: Button

    fun bind(lessonPack: LessonPack, lesson: Lesson?, cb: Iap.Callback, onBuy: (() -> Unit)? = null, onMore: (() -> Unit)? = null) {
        // A pack without a sku binds nothing, so the texts and click listeners stay as they were.
        val sku = lessonPack.sku ?: return

        val price = AppState.iap.getPriceString(sku)
        // Until the store price is known, the title shows the pack name alone.
        singleTitle.text = if (price != null) Phrase.from("{first} - {second}").put("first", lessonPack.title).put("second", price).format() else lessonPack.title
        singleDesc.text = Phrase.from("{first}: {second}")
                .put("first", context.getString(R.string.tricks_included).applyCapsTransformation(CapsTransformationMethod.SENTENCE))
                .put("second", lessonPack.lessons!!.map { it.title.applyCapsTransformation(CapsTransformationMethod.WORD) }.reduce { acc, s -> "$acc, $s" })
                .format()

        val allPrice = AppState.iap.getPriceString("com.zenmelin.dogtrainer.allpacks.1799")
        val allTitle = context.getString(R.string.all_lesson_packs)
        this.allTitle.text = if (allPrice != null) Phrase.from("{first} - {second}").put("first", allTitle).put("second", allPrice).format() else allTitle
        // The savings figure needs the all-packs price and every standard pack price already
        // loaded.
        allDesc.text = Phrase.from(resources, R.string.all_lesson_packs_description).put("save", calculateSavingsPercent()).format()

        singleBuy.setOnClickListener(View.OnClickListener { onSingleBuyClicked(lessonPack, lesson, onBuy, cb) })
        allBuy.setOnClickListener(View.OnClickListener { onAllBuyClicked(lessonPack, lesson, onBuy, cb) })
        moreButton.setOnClickListener(View.OnClickListener { onMoreClicked(onMore) })
    }

    private fun onAllBuyClicked(lessonPack: LessonPack, lesson: Lesson?, onBuy: (() -> Unit)?, cb: Iap.Callback) {
        // The all-packs purchase is still logged against the pack and lesson on screen, and onBuy
        // runs before the purchase flow starts.
        Analytics.onBuyClicked(context, lessonPack, lesson)
        onBuy?.invoke()
        AppState.iap.purchase("com.zenmelin.dogtrainer.allpacks.1799", cb)
    }

    private fun onSingleBuyClicked(lessonPack: LessonPack, lesson: Lesson?, onBuy: (() -> Unit)?, cb: Iap.Callback) {
        Analytics.onBuyClicked(context, lessonPack, lesson)
        onBuy?.invoke()
        AppState.iap.purchase(lessonPack.sku!!, cb)
    }

    private fun onMoreClicked(onMore: (() -> Unit)?) {
        onMore?.invoke()
    }

    // Percentage saved by buying all packs at once instead of every standard pack separately.
    fun calculateSavingsPercent(): Int {
        val allPackPrice = AppState.iap.getPriceValue("com.zenmelin.dogtrainer.allpacks.1799")!!
        val singlePackPrice = LessonDataHelper.standardValues()
                .map { it.sku }
                .filter { !it.isNullOrBlank() }
                .map { AppState.iap.getPriceValue(it!!)!! }
                .sum()
        val difference = singlePackPrice - allPackPrice
        // The guard returns 0 when the bundle is not cheaper and keeps the division away from a
        // zero total.
        return if (difference > 0f) (100 * difference / singlePackPrice).toInt() else 0
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        val all = findViewById<View>(R.id.all)
        val single = findViewById<View>(R.id.single)
        val subscription = findViewById<View>(R.id.subscription)

        // Each section reuses the ids title, buy and description, so the lookups are scoped to
        // their container. bind() must run after inflation, or the lateinit fields are unset.
        singleTitle = single.findViewById(R.id.title)
        singleBuy = single.findViewById(R.id.buy)
        singleDesc = single.findViewById(R.id.description)
        allTitle = all.findViewById(R.id.title)
        allBuy = all.findViewById(R.id.buy)
        allDesc = all.findViewById(R.id.description)
        moreButton = subscription.findViewById(R.id.more_button)
    }
}
