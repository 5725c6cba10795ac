/*
 * Resolves Firebase Storage paths into download URLs, cached video files and Glide image loads. A
 * video counts as fetched once the file <key>.mp4 exists in the app cache directory, and the
 * shared AppState.cache map records URLs and local paths by key. fetchVideo only prefetches, while
 * playVideo reuses the cached file or downloads it and then hands its Uri to the caller.
 */
package com.zenmelin.puppr.utils

import android.content.Context
import android.net.Uri
import android.util.Log
import android.widget.ImageView
import androidx.core.net.toUri
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import app.state.AppState
import com.google.firebase.storage.FirebaseStorage
import java.io.File

class FirebaseStorageUtils {
    companion object {
        fun fetchImageUrl(key: String, path: String) {
            // The entry is filled asynchronously, so two calls made before the first completes
            // both start a request.
            if(AppState.cache.containsKey(key)) return

            // task.result throws when the task failed, so a failed lookup is only logged and the
            // key stays absent.
            FirebaseStorage.getInstance().reference.child(path).downloadUrl.addOnCompleteListener { task ->
                try { if (task.result != null) AppState.cache[key] = task.result.toString() }
                catch (e: Exception) { e.message?.let { Log.d("FIREBASE_STORAGE_DEBUG", it) } }
            }
        }

        fun fetchVideo(context: Context, path: String, key: String) {
            val cacheFile = File(context.cacheDir.path, "$key.mp4")
            // The file name depends only on key, so another path under the same key reuses the old
            // file.
            if(cacheFile.exists()) return

            val localFile = File(context.cacheDir, "$key.mp4")
            Log.d("VIDEO_DEBUG", "Downloading File: $path Saving to ${localFile.absolutePath}")
            val videoRef = FirebaseStorage.getInstance().reference.child(path)
            videoRef.getFile(localFile).addOnSuccessListener {
                AppState.cache[key] = localFile.absolutePath
            }.addOnFailureListener {
                Log.d("VIDEO_DEBUG", "File Download Failed")
                // A partial file would pass the exists() check as a cached video.
                localFile.delete()
            }
        }

        fun loadImage(target: ImageView, path: String, downscale: Boolean = true) {
            // Downscaled loads request a 400 by 200 size, while the other branch lets Glide size
            // the image to the view.
            if(downscale) {
                GlideApp.with(target.context)
                    .load(FirebaseStorage.getInstance().reference.child(path))
                    .transition(DrawableTransitionOptions.with(DrawableDownloadOnlyCrossFadeFactory()))
                    .override(400, 200)
                    .into(target)
            } else {
                GlideApp.with(target.context)
                    .load(FirebaseStorage.getInstance().reference.child(path))
                    .transition(DrawableTransitionOptions.with(DrawableDownloadOnlyCrossFadeFactory()))
                    .into(target)
            }
        }

        fun playVideo(
            context: Context,
            onComplete: (uri: Uri) -> Unit = {},
            path: String,
            key: String
        ) {
            Log.d("VIDEO_DEBUG", "PLAY FILE WITH KEY: $key")
            val localFile = File(context.cacheDir, "$key.mp4")
            val cacheFile = File(context.cacheDir.path, "$key.mp4")

            // A cached file goes to onComplete synchronously, and AppState.cache is left
            // unchanged.
            if(cacheFile.exists()) {
                Log.d("VIDEO_DEBUG", "Playing cached file: ${cacheFile.toUri()}")
                onComplete.invoke(cacheFile.toUri())
                return
            }

            val videoRef = FirebaseStorage.getInstance().reference.child(path)

            // onComplete runs only on success; on failure the caller gets no callback and the
            // partial file is removed.
            videoRef.getFile(localFile).addOnSuccessListener {
                Log.d("VIDEO_DEBUG", "Downloading File: $path Saving to ${localFile.absolutePath}")
                AppState.cache[key] = localFile.absolutePath
                onComplete.invoke(localFile.toUri())
            }.addOnFailureListener {
                Log.d("VIDEO_DEBUG", "File Download Failed")
                localFile.delete()
            }
        }
    }
}
