/*
 * Looks up a `View`'s current touch listener through reflection, giving null when none is set or
 * when the lookup fails.
 */
package com.zenmelin.puppr.flow.screens

import android.util.Log
import android.view.View

// View has no public getter for its touch listener, so it is read from the private ListenerInfo via reflection.
internal fun View.getOnTouchListener(): View.OnTouchListener? {
    try {
        val viewClass = Class.forName("android.view.View")
        val lInfo = viewClass.getDeclaredField("mListenerInfo")
        lInfo.isAccessible = true
        // `mListenerInfo` stays null until a listener of any kind has been set, and in that case
        // the function falls through and returns null.
        val li = lInfo.get(this)
        val lClass = Class.forName("android.view.View${'$'}ListenerInfo")
        val mOnTouchListener = lClass.getDeclaredField("mOnTouchListener")
        li?.let {
            mOnTouchListener.isAccessible = true
            return mOnTouchListener.get(it) as View.OnTouchListener?
        }
    } catch (nse: NoSuchFieldException) {
        Log.e("Reflection", "No Such Field.")
    } catch (iae: IllegalAccessException) {
        Log.e("Reflection", "Illegal Access.")
    } catch (cnfe: ClassNotFoundException) {
        Log.e("Reflection", "Class Not Found.")
    }
    return null
}
