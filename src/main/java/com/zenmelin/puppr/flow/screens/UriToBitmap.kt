/*
 * Loads the URI through Glide as a bitmap sized to 300 by 300 and passes it to the callback. Only
 * onResourceReady is overridden, so the callback runs only when loading succeeds.
 */
package com.zenmelin.puppr.flow.screens

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

fun Uri.toBitmap(context: Context, callback: (Bitmap) -> Unit) {
    Glide
            .with(context)
            .asBitmap()
            .load(this)
            .into(object : SimpleTarget<Bitmap>(300, 300) {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    callback(resource)
                }
            })
}
