/*
 * Registers Firebase UI's image loader with Glide, so that a StorageReference can be passed to a
 * load call and read as an InputStream.
 */
package com.zenmelin.puppr.utils

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule
import com.firebase.ui.storage.images.FirebaseImageLoader
import com.google.firebase.storage.StorageReference
import java.io.InputStream

/**
 * The app's Glide module (GlideApp's source): images kept in Firebase Storage load from their StorageReference.
 */
@GlideModule
class PupprGlideModule : AppGlideModule() {
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // append places this loader after Glide's built-in ones, so loading of other model types
        // is unaffected.
        registry.append(StorageReference::class.java, InputStream::class.java, FirebaseImageLoader.Factory())
    }
}
