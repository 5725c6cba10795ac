/*
 * Retrieves the touch listener set on a View by reading private fields of the framework View class
 * through reflection. The public getter only delegates to that lookup.
 */
package com.zenmelin.puppr.flow.screens;

import android.util.Log;
import android.view.View;

import java.lang.reflect.Field;

public abstract class TouchListenerReflector {

    public static final View.OnTouchListener getOnTouchListener(View view) {
        return reflectOnTouchListener(view);
    }

    // Reads View.mListenerInfo.mOnTouchListener through reflection; null when unset or unreadable.
    private static final View.OnTouchListener reflectOnTouchListener(View view) {
        try {
            Class<?> viewClass = Class.forName("android.view.View");
            Field mListenerInfo = viewClass.getDeclaredField("mListenerInfo");
            mListenerInfo.setAccessible(true);
            // The holder object may be null, and that case returns null below without reading the
            // inner field.
            Object listenerObject = mListenerInfo.get(view);

            Class<?> listenerInfoClass = Class.forName("android.view.View$ListenerInfo");
            // The inner field is looked up before the null check, so a missing field is logged
            // even for a view with no holder.
            Field mOnTouchListener = listenerInfoClass.getDeclaredField("mOnTouchListener");
            if (listenerObject != null) {
                mOnTouchListener.setAccessible(true);
                return (View.OnTouchListener) mOnTouchListener.get(listenerObject);
            } else {
                return null;
            }
        } catch (NoSuchFieldException e) {
            Log.e("Reflection", "No Such Field.");
        } catch (IllegalAccessException ex) {
            Log.e("Reflection", "Illegal Access.");
        } catch (ClassNotFoundException ex) {
            Log.e("Reflection", "Class Not Found.");
        }
        return null;
    }
}
