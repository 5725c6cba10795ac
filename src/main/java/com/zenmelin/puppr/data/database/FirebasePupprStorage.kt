/*
 * Uploads and deletes dog photos in Firebase Storage under a per-user folder and reports each
 * result through callbacks. saveImage encodes a bitmap as JPEG, uploads it under dogs/uid/key, and
 * returns the reference's own address as a Uri. deleteImage resolves such an address back to a
 * reference and deletes it.
 */
package com.zenmelin.puppr.data.database

import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import java.io.ByteArrayOutputStream

class FirebasePupprStorage(uid: String,
                           val firebaseStorage: FirebaseStorage = FirebaseStorage.getInstance()) : com.zenmelin.puppr.data.database.Storage {
    /**
     * Every upload path starts here, fixed by the uid given at construction.
     */
    val dogs: StorageReference = firebaseStorage.reference.child("dogs").child(uid)

    override fun deleteImage(url: String,
                             onComplete: () -> Unit,
                             onFailed: () -> Unit) {
        Log.d("Shamu", url)
        firebaseStorage.getReferenceFromUrl(url)
        .delete()
        .addOnCompleteListener { task ->
            if (task.isSuccessful) {
                onComplete()
            } else {
                onFailed()
            }
        }
    }

    override fun saveImage(key: String,
                           bitmap: Bitmap,
                           onComplete: (Uri) -> Unit,
                           onFailed: () -> Unit) {
        // Saves for one key made in different milliseconds land in separate files.
        val photoRef: StorageReference = dogs.child(key)
                .child(System.currentTimeMillis().toString() + ".jpg")

        val baos = ByteArrayOutputStream()
        // The whole image is encoded into memory at full quality before upload.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)

        photoRef.putBytes(baos.toByteArray())
                .addOnCompleteListener { task ->
                    if (!task.isSuccessful) return@addOnCompleteListener onFailed()
                    // The Uri holds the reference's string form, not a download URL.
                    onComplete(Uri.parse(photoRef.toString()))
                }
    }
}
