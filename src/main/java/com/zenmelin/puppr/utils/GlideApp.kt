/*
 * Hands out Glide's request manager for a context, so callers go through this one object.
 */
package com.zenmelin.puppr.utils

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * Entry point of the app's Glide requests.
 */
object GlideApp {
    fun with(context: Context): RequestManager = Glide.with(context)
}
