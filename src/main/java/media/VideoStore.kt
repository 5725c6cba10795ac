/*
 * A facade over FirebaseStorageUtils for images and videos. Some operations have two names:
 * fetchVideo calls download, and clearCachedVideo calls clear.
 */
package media

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import com.zenmelin.puppr.utils.FirebaseStorageUtils
import java.io.File

/**
 * Lesson and shop images and lesson videos kept in Firebase Storage.
 */
object VideoStore {
    /** Caches the download URL of the image at path under key. */
    fun save(key: String, path: String) = FirebaseStorageUtils.fetchImageUrl(key, path)

    fun loadImage(target: ImageView, path: String, downscale: Boolean = true) =
        FirebaseStorageUtils.loadImage(target, path, downscale)

    /** Downloads the video at path once into the cache as key.mp4, then hands over its Uri. */
    fun download(context: Context, onComplete: (Uri) -> Unit, path: String, key: String) =
        FirebaseStorageUtils.playVideo(context, onComplete, path, key)

    fun fetchVideo(context: Context, onComplete: (Uri) -> Unit, path: String, key: String) =
        download(context, onComplete, path, key)

    /** Deletes the cached video key.mp4, so the next download fetches it again. */
    fun clear(context: Context, key: String) {
        // delete returns false without throwing when the file is absent, so clearing twice has no
        // effect. The name must match the key.mp4 file that download writes.
        File(context.cacheDir, "$key.mp4").delete()
    }

    fun clearCachedVideo(context: Context, key: String) = clear(context, key)
}
