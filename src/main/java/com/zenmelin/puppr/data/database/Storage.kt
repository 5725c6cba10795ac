/*
 * Callback-based contract for saving a bitmap under a name and deleting by name.
 */
package com.zenmelin.puppr.data.database

import android.graphics.Bitmap
import android.net.Uri

interface Storage {
    fun saveImage(name: String, bitmap: Bitmap, onSaved: (Uri) -> Unit = {}, onError: () -> Unit = {})

    fun deleteImage(name: String, onSuccess: () -> Unit = {}, onError: () -> Unit = {})
}
