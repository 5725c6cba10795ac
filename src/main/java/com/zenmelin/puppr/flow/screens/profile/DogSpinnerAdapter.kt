/*
 * Supplies the dog-picker spinner, where the closed spinner shows only a dog's name and each
 * dropdown row shows a round picture, the name and a tick on the dog whose id matches
 * State.currentPuppr's key. A row's picture comes from State.imageUrlCache when the dog id is
 * already a key there. Otherwise the storage reference's download URL is fetched asynchronously,
 * cached and then loaded with Glide. A DogSpinnerItem built from a null Puppr has no id and
 * renders as the add entry, whose wording depends on whether auth is initialised and not
 * anonymous.
 */
package com.zenmelin.puppr.flow.screens.profile

import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.zenmelin.puppr.R
import com.zenmelin.puppr.State
import com.zenmelin.puppr.data.Puppr
import com.zenmelin.puppr.misc.caps
import com.zenmelin.puppr.misc.imageStorageReference
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.storage.StorageReference
import com.scopely.fontain.transformationmethods.CapsTransformationMethod
import com.scopely.fontain.views.FontTextView

class DogSpinnerAdapter(context: Context?, textViewResourceId: Int, objects: List<DogSpinnerItem?>?) :
    ArrayAdapter<DogSpinnerAdapter.DogSpinnerItem?>(context!!, textViewResourceId, objects!!) {
    /**
     * Dropdown rows go through getCustomView; convertView is not reused, so every row is inflated
     * fresh.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getCustomView(position, parent)
    }

    /**
     * The closed spinner shows only the name; for the add entry dogName is null, so the text is
     * left empty.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.toolbar_item, parent, false)
        val tvName = view.findViewById<View>(R.id.dog_name) as FontTextView
        val pItem = getItem(position)
        tvName.text = pItem?.dogName

        return view
    }

    fun getCustomView(position: Int, parent: ViewGroup): View {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.toolbar_dropdown_item, parent, false)

        val dogPicture = view.findViewById<View>(R.id.dog_picture) as ImageView
        val tvName = view.findViewById<View>(R.id.dog_name) as FontTextView
        val tick = view.findViewById<View>(R.id.tick)
        view.findViewById<View>(R.id.underline)
        val pItem = getItem(position)

        // The colour is set before branching so dog rows and the add entry share it.
        tvName.setTextColor(ContextCompat.getColor(parent.context, R.color.black))
        if (pItem?.dogId != null) {
            tvName?.text = pItem?.dogName

            // The tick marks only the current dog; INVISIBLE rather than GONE keeps its space so
            // names stay aligned across rows.
            if (pItem?.dogId.equals(State.currentPuppr?.key)) {
                tick.visibility = View.VISIBLE
            } else {
                tick.visibility = View.INVISIBLE
            }
            dogPicture.visibility = View.VISIBLE
            // With no picture reference the default picture is shown, cropped to a circle like
            // every other case.
            if (pItem?.dogPictureReference == null) {
                Glide.with(context).load(R.drawable.common_default_profile_pic).apply(RequestOptions().transforms(CircleCrop())).into(dogPicture)
            } else if (State.imageUrlCache.containsKey(pItem?.dogId)) {
                val manager: RequestManager = Glide.with(context)
                (if (State.imageUrlCache.get(pItem?.dogId) == null)
                    manager.load(R.drawable.common_default_profile_pic)
                else
                    manager.load(State.imageUrlCache.get(pItem?.dogId)))
                    .apply(RequestOptions().transforms(CircleCrop()))
                    .into(dogPicture)
            } else {
                // Cache miss: the listener fires after this method has returned and loads into
                // this row's own ImageView, which is never shared because rows are not recycled.
                pItem?.dogPictureReference?.downloadUrl?.addOnCompleteListener(object : OnCompleteListener<Uri?> {
                    override fun onComplete(task: Task<Uri?>) {
                        try {
                            // Only a non-null URL is cached, so a dog with no URL is asked for
                            // again the next time its row is built; reading result of a failed
                            // task throws and lands in the catch below.
                            if (task.result != null) State.imageUrlCache.put(pItem?.dogId!!, task.result.toString())
                            val manager: RequestManager = Glide.with(context)
                            (if (task.result == null)
                                manager.load(R.drawable.common_default_profile_pic)
                            else
                                manager.load(task.result)
                            ).apply(RequestOptions().transforms(CircleCrop())).into(dogPicture)
                        } catch (e: java.lang.Exception) {
                            // Failures are only logged, leaving the ImageView without a picture.
                            e.message?.let {
                                Log.d("FIREBASE_STORAGE_DEBUG", it)
                            }
                        }
                    }
                })
            }
        } else {
            // An item without a dog id is the "add puppr" entry
            dogPicture.visibility = View.GONE
            // Signed-in users see the word-capitalised add text; before auth is initialised or
            // while anonymous, the sign-up text is shown in sentence caps.
            if (State.isAuthInit && !State.auth.isAnonymous()) {
                tvName?.text = "+ " + context.getString(R.string.add_puppr).caps(CapsTransformationMethod.WORD)
            } else {
                tvName?.text = "+ " + context.getString(R.string.add_puppr_signup).caps(CapsTransformationMethod.SENTENCE)
            }
            tick.visibility = View.GONE
        }
        return view
    }

    /**
     * Holds the fields a spinner row needs; a null Puppr produces the add entry, with all three
     * fields null.
     */
    class DogSpinnerItem(puppr: Puppr?) {
        var dogName: String?
        var dogId: String?
        var dogPictureReference: StorageReference?

        init {
            if (puppr == null) {
                dogId = null
                dogName = dogId
                dogPictureReference = null
            } else {
                dogId = puppr.key
                dogPictureReference = puppr.imageStorageReference()

                // A null or blank name becomes "Your Dog", so a real dog row never shows empty
                // text.
                dogName = if (puppr.name == null || puppr.name?.isBlank() == true) "Your Dog" else puppr.name
            }
        }
    }

}
