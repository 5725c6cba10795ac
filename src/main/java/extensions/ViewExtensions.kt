package extensions

import android.view.View
import app.helpers.appCompatActivity

fun View.findAppCompatActivity() = appCompatActivity
