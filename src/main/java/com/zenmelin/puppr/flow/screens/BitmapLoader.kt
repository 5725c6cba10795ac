package com.zenmelin.puppr.flow.screens

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

object BitmapLoader {
    /** Loads the image at uri as a 300x300 bitmap; callback runs only on success. */
    fun load(uri: Uri, context: Context, callback: (Bitmap) -> Unit) = uri.toBitmap(context, callback)
}
