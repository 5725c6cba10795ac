/*
 * Shows a puppr's round profile photo and an edit control, and opens EditPupprFragment when either
 * is tapped. setPuppr sets up both click listeners and then resolves the photo: an empty URL gives
 * the default drawable, and a URL already in AppState.cache is used directly. Otherwise the
 * storage download URL is fetched asynchronously, shown and cached. loadPhoto is the single path
 * into Glide for all three cases.
 */
package com.zenmelin.puppr.flow.screens.profile

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.activities.MainActivity
import com.zenmelin.puppr.data.Puppr
import com.zenmelin.puppr.flow.screens.EditPupprFragment
import app.state.AppState
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import app.helpers.FillSpaceTransformation
import app.helpers.dpToPx
import app.helpers.findAppCompatActivity
import app.helpers.getColorCompat
import app.helpers.photoStorageReference
import com.bumptech.glide.request.RequestOptions

class ProfileHeaderView: LinearLayout {
    lateinit var imageView: ImageView
    lateinit var editInfo: View

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    /**
     * The lateinit views are assigned only here, so setPuppr and loadPhoto must not run before
     * inflation finishes; the default drawable stays until a photo loads.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        imageView = findViewById(R.id.image)
        editInfo = findViewById(R.id.edit_info)

        imageView.setImageResource(R.drawable.ic_puppie)
    }

    /**
     * Both listeners capture the puppr passed here, which may be null and is then stored in the
     * arguments as null. The host activity must be a MainActivity or the cast throws on tap.
     */
    fun setPuppr(puppr: Puppr?) {
        val openPupprFromEditInfo = fun(view: View) {
            val fragment = EditPupprFragment()
            val args = Bundle()
            args.putParcelable(EditPupprFragment.pupprArgKey, puppr)
            fragment.arguments = args
            (this@ProfileHeaderView.findAppCompatActivity() as MainActivity).showFragment(fragment)
        }
        editInfo.setOnClickListener(openPupprFromEditInfo)

        val openPupprFromImage = fun(view: View) {
            val fragment = EditPupprFragment()
            val args = Bundle()
            args.putParcelable(EditPupprFragment.pupprArgKey, puppr)
            fragment.arguments = args
            (this@ProfileHeaderView.findAppCompatActivity() as MainActivity).showFragment(fragment)
        }
        imageView.setOnClickListener(openPupprFromImage)

        val photoURL = puppr?.photoURL
        if (photoURL.isNullOrEmpty()) {
            loadPhoto(null)
        } else if (AppState.cache.containsKey(puppr?.key)) {
            loadPhoto(AppState.cache[puppr?.key] as String?)
        } else if (puppr != null) {
            // With no storage reference nothing is loaded, and the default image from
            // onFinishInflate stays.
            puppr.photoStorageReference?.downloadUrl?.addOnCompleteListener { task ->
                try {
                    // Reading the result of a failed task throws, and the catch logs it without
                    // changing the image. On success the URL is cached under the puppr key, so the
                    // next bind skips the download.
                    if (task.result != null) {
                        this.loadPhoto(task.result.toString())
                        // Remember the resolved download URL for this puppr
                        AppState.cache[puppr.key!!] = task.result.toString()
                    }
                } catch (e: Exception) {
                    e.message?.let { Log.d("FIREBASE_STORAGE_DEBUG", it) }
                }
            }
        }
    }

    fun loadPhoto(path: String?) {
        var builder = Glide.with(context).let {
            if (path == null) it.load(R.drawable.ic_puppie) else it.load(path)
        }
        // Glide applies the transformations in order, the colour fill with a zero-dp value first
        // and the circle crop second; the placeholder shows while the request is pending.
        builder = builder.apply(
            RequestOptions().placeholder(R.drawable.ic_puppie).transform(
                FillSpaceTransformation(
                    context.dpToPx(0F).toFloat(),
                    color = context.getColorCompat(R.color.seafoam_light)
                ),
                CircleCrop(),
            )
        )
        builder.into(imageView)
    }
}
