/*
 * Cycles a subtitle through a string-array resource inside an inflated data-binding card, fading
 * each text out and the next one in. Every constructor calls init, which inflates the layout,
 * loads the texts, shows the first one and builds the runnable for one round. startTextAnimation
 * posts that runnable after 1500 ms, and each round posts itself again once its fade-in ends.
 * stopTextAnimation drops a pending round and sets a flag that makes any later round do nothing,
 * which ends the loop.
 */
package com.zenmelin.puppr.iap.ui

import android.animation.Animator
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import com.zenmelin.dogtrainer.R
import app.databinding.TextCardBindingBase

class IapSubscriptionLiveChatView : FrameLayout {
    var binding: TextCardBindingBase? = null
    lateinit var texts: Array<String>
    var currentText = 0

    /**
     * Rounds run on the looper of the thread that constructs the view.
     */
    var textAnimateHandler: Handler = Handler()
    var textAnimateRunnable: Runnable? = null
    /**
     * Checked at the start of every round, so a round posted before a stop ends without animating.
     */
    var animStopped = false

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init()
    }

    private fun init() {
        val b = DataBindingUtil.inflate<TextCardBindingBase>(
            LayoutInflater.from(context),
            R.layout.iap_subscribe_livechat_layout,
            null,
            false
        )
        binding = b
        addView(b.root)
        // The array needs at least one entry, since the texts[0] read below would throw on an
        // empty one.
        texts = resources.getStringArray(R.array.iap_subscriptions_live_chat_texts)
        currentText = 0

        b.subtitle2Text.text = texts[0]

        // Fades the current text out, swaps in the next one, fades it back in and schedules the next round
        textAnimateRunnable = Runnable {
            binding?.let {
                if (!animStopped) {
                    // The index wraps around: with three texts it goes 1, 2, then 3 resets to 0.
                    ++currentText
                    if (currentText >= texts.size) currentText = 0

                    it.subtitle2Text.animate().alpha(0f).setListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {}

                        override fun onAnimationEnd(animation: Animator) {
                            // The index was advanced before the fade-out started, so the text
                            // changes while it is fully transparent.
                            it.subtitle2Text.text = texts[currentText]
                            it.subtitle2Text.animate().alpha(1f).setListener(object: Animator.AnimatorListener {
                                override fun onAnimationStart(animation: Animator) {}

                                override fun onAnimationEnd(animation: Animator) {
                                    if (textAnimateHandler != null && textAnimateRunnable != null) {
                                        // Rescheduling only after the fade-in ends puts the 1500
                                        // ms pause between full rounds, not from the start of
                                        // each. A round that a start call posted meanwhile is
                                        // replaced, so one loop runs.
                                        textAnimateHandler.removeCallbacks(textAnimateRunnable!!)
                                        textAnimateHandler.postDelayed(textAnimateRunnable!!, 1500L)
                                    }
                                }

                                override fun onAnimationCancel(animation: Animator) {}

                                override fun onAnimationRepeat(animation: Animator) {}
                            })
                        }

                        override fun onAnimationCancel(animation: Animator) {}
                        override fun onAnimationRepeat(animation: Animator) {}
                    }).start()
                }
            }
        }
    }

    /**
     * Removing first leaves at most one pending round, so repeated calls don't start parallel
     * loops.
     */
    fun startTextAnimation() {
        if (textAnimateRunnable != null) textAnimateHandler.removeCallbacks(textAnimateRunnable!!)
        if (textAnimateRunnable != null) textAnimateHandler.postDelayed(textAnimateRunnable!!, 1500L)
        // Cleared before the posted round can run, because the runnable only fires after the 1500
        // ms delay.
        animStopped = false
    }

    /**
     * A round that is already fading still posts one more round, and that round stops at the flag
     * check.
     */
    fun stopTextAnimation() {
        if (textAnimateRunnable != null) textAnimateHandler.removeCallbacks(textAnimateRunnable!!)
        animStopped = true
    }
}
