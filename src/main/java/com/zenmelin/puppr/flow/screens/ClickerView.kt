/*
 * Shows a lesson screen that can cover itself with a touch-blocking overlay until the user first
 * releases the activity's clicker view. setupOverlay(true) wraps the clicker's touch listener. On
 * that release it removes the overlay, restores the original listener and shows a close menu item
 * that leaves overlay mode and goes back. restoreClicker keeps the restore step, so detaching
 * before the release also puts the original listener back.
 */
package com.zenmelin.puppr.flow.screens

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.transition.TransitionManager
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.activities.MainActivity
import app.helpers.findAppCompatActivity

class ClickerView(context: Context, attrs: AttributeSet?) : LessonView(context, attrs) {
    // Hands the clicker its own listener back; set while the overlay holds it
    private var restoreClicker: () -> Unit = {}

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Hides the status view inherited from LessonView on this screen.
        status.visibility = View.GONE
    }

    fun setupOverlay(active: Boolean) {
        if (active) {
            // Returning true consumes every touch on the overlay, so the content beneath it
            // receives none.
            findViewById<View>(R.id.overlay).setOnTouchListener { _, _ -> true }
            val clicker = findAppCompatActivity()?.findViewById<View>(R.id.clicker)

            // If the activity has no clicker view, the overlay stays until setupOverlay(false)
            // removes it.
            if (clicker != null) {
                val originalOnTouch = clicker.getOnTouchListener()
                // Leaving the screen before the first release restores it too
                restoreClicker = { clicker.setOnTouchListener(originalOnTouch) }
                // On the first release, drop the overlay and hand the clicker back its original listener
                clicker.setOnTouchListener { v, event ->
                    if (event.action == MotionEvent.ACTION_UP) {
                        TransitionManager.beginDelayedTransition(this)
                        removeView(findViewById(R.id.overlay))
                        clicker.setOnTouchListener(originalOnTouch)
                        (findAppCompatActivity() as MainActivity).showMenuItem(R.id.close) {
                            (findAppCompatActivity() as MainActivity).exitOverlayMode()
                            findAppCompatActivity()?.onBackPressed()
                        }
                    }

                    // Every event, the release included, still reaches the original listener. When
                    // there is none, the event is reported as consumed.
                    originalOnTouch?.onTouch(v, event) ?: true
                }
            }
        } else {
            // Removes the overlay without changing the clicker's listener.
            removeView(findViewById(R.id.overlay))
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        restoreClicker()
    }
}
