/*
 * Top-level functions that expose app.helpers extensions under other names. Each one delegates
 * directly and adds no logic.
 */
package helpers

import android.content.Context
import android.view.View
import android.widget.EditText
import app.helpers.appCompatActivity
import app.helpers.textOrNull
import app.helpers.showToast as showToastRes

fun findAppCompatActivity(view: View) = view.appCompatActivity

fun EditText.getTextOrNull() = textOrNull

fun Context.showToast(resId: Int) = showToastRes(resId)
