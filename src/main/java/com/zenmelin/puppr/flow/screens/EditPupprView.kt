/*
 * Provides a form for creating or editing a dog (Puppr): its name, gender and round photo, along
 * with save and remove buttons. onFinishInflate must run first, because it assigns the lateinit
 * views that bind then fills from a Puppr or leaves empty for a new dog. bind also attaches the
 * long-press photo delete, the remove and the save listeners. savePuppr writes the record through
 * AppState. When uri is set, it then loads that image, uploads it, saves the record again with the
 * new URL, deletes the old image and rebinds.
 */
package com.zenmelin.puppr.flow.screens

import android.app.AlertDialog
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions

import app.helpers.ViewUtils
import app.state.AppState

import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.activities.MainActivity
import com.zenmelin.puppr.data.Puppr

import com.scopely.fontain.transformationmethods.CapsTransformationMethod

class EditPupprView (context : Context?, attrs : AttributeSet?) : LinearLayout(context, attrs){
    lateinit var imageView : ImageView
    lateinit var changePhotoView : View
    lateinit var editText : EditText
    lateinit var genderGroup : RadioGroup
    private lateinit var saveButton : View
    private lateinit var removeButton: View
    /**
     * When non-null, savePuppr also loads and uploads this image after the first save; nothing in
     * this class clears it.
     */
    var uri : Uri? = null

    fun bind(puppr : Puppr?) {
        val photoURL = puppr?.photoURL
        // The safe call makes this true for a null puppr too, so a new dog shows the default
        // drawable.
        if(photoURL.isNullOrEmpty()) {
            loadPhoto(null)
        }
        else {
            val key = puppr?.key
            // AppState.cache maps a dog key to its resolved download URL string; a hit skips the
            // asynchronous storage lookup.
            if(AppState.cache.containsKey(key)) {
                loadPhoto(AppState.cache[key] as String?)
            }
            else if (puppr != null) {
                val storageReference = ViewUtils.getPhotoStorageReference(puppr)
                // Reading result from a failed Task throws, so it is read inside the try and only
                // the message is logged; the view keeps its current image.
                storageReference?.downloadUrl?.addOnCompleteListener{
                    try{
                        if (it.result != null) {
                            loadPhoto(it.result.toString())
                            AppState.cache[puppr.key!!] = it.result.toString()
                        }
                    }
                    catch(e : Exception){
                        e.message?.let {
                            m-> Log.d("FIREBASE_STORAGE_DEBUG", m)
                        }
                    }
                }
            }
        }
        // Captures the puppr given to this bind, so saving copies that instance rather than
        // AppState.currentPuppr.
        val onSave = { savePuppr(puppr) }
        imageView.setOnLongClickListener {
            // Returning false leaves the long press unhandled when there is no photo to delete.
            if (puppr?.photoURL == null)
                false
            else {
                // The isFinishing check keeps the dialog from being shown on an activity that is
                // closing.
                if (context != null && ViewUtils.findAppCompatActivity(this)?.isFinishing == false) {
                    androidx.appcompat.app.AlertDialog.Builder(context)
                        .setTitle(
                            ViewUtils.applyCapsTransformation(context.getString(R.string.delete), CapsTransformationMethod.WORD)
                        )
                        .setMessage(ViewUtils.formatResource(context, R.string.msg_delete_photo))
                        .setPositiveButton(R.string.delete) { _, _ ->
                            (ViewUtils.findAppCompatActivity(this) as MainActivity).showProgress(context.getString(R.string.loading))

                            // Save the dog
                            AppState.savePuppr(puppr.copy(photoURL = null), { saved ->
                                // Delete the image, once the dog no longer points to it
                                AppState.deleteImage(puppr.photoURL)
                                // Update the view
                                bind(saved)
                                (ViewUtils.findAppCompatActivity(this) as MainActivity).dismissProgress()
                            }, {
                                // Failure, hide the spinner
                                (ViewUtils.findAppCompatActivity(this) as MainActivity).dismissProgress()
                            })
                        }
                        .setNegativeButton(R.string.cancel, null)
                        .show()
                }
                // The press is consumed even when the dialog was skipped.
                true
            }
        }

        // A new dog defaults to the male button.
        var male = puppr?.isMale ?: true
        editText.setHint(R.string.name)
        if (puppr != null) {
            editText.setText(puppr.name)
        }
        genderGroup.check(if (male) R.id.male else R.id.female)

        // Remove is hidden for a new dog and whenever AppState.pupprs holds at most one dog.
        if (puppr == null || AppState.pupprs.size <= 1) {
            removeButton.visibility = View.GONE
        }
        else {
            removeButton.visibility = View.VISIBLE
            removeButton.setOnClickListener {
                androidx.appcompat.app.AlertDialog.Builder(context)
                    .setTitle(ViewUtils.applyCapsTransformation(context.getString(R.string.remove), CapsTransformationMethod.WORD))
                    .setMessage(ViewUtils.formatResource(context, R.string.msg_delete_puppr, puppr))
                    .setPositiveButton(R.string.remove) { _, _ ->
                        val db = AppState.database
                        // If database is null nothing happens; on success the keyboard is hidden
                        // and the screen is popped.
                        db?.deletePuppr(
                            puppr,
                            {
                                ViewUtils.hideKeyboard(editText)
                                ViewUtils.findAppCompatActivity(this)?.onBackPressed()
                            }
                        )
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .show()
            }
        }

        saveButton.setOnClickListener {
            // isBlank also rejects whitespace-only names such as "  ", which show the popup
            // instead of saving.
            if (editText.text.isBlank()) {
                    AlertDialog.Builder(context)
                        .setTitle(R.string.empty_dog_name_popup_title)
                        .setMessage(R.string.empty_dog_name_popup_message)
                        .setPositiveButton(R.string.ok){ _, _ ->
                            // Do nothing
                        }
                        .show()
            }
            else {
                ViewUtils.hideKeyboard(editText)
                onSave.invoke()
            }

        }
    }

    fun savePuppr(puppr : Puppr?) {
        // Can be null, in which case the Puppr is saved with a null name.
        val name = ViewUtils.getTextOrNull(editText)?.toString()
        // Gender is read from the checked radio button; any id other than male counts as female.
        val male = genderGroup.checkedRadioButtonId == R.id.male

        // Only show the spinner when the photo, the gender or the name changed.
        if (uri != null)
            (ViewUtils.findAppCompatActivity(this) as MainActivity).showProgress(context.getString(R.string.loading))
        else if (male != AppState.currentPuppr?.isMale
                || !name.equals(AppState.currentPuppr?.name)) {
            (ViewUtils.findAppCompatActivity(this) as MainActivity).showProgress(context.getString(R.string.loading))
        }

        // copy keeps the existing key and photoURL; a new Puppr starts from name and gender only,
        // and its key comes back in the saved record.
        val dog = if (puppr != null)
            puppr.copy(name = name, isMale = male)
        else
            Puppr(name, male)

        AppState.savePuppr(dog, { updated ->
            AppState.cache.remove(puppr?.key)
            // Copying uri into a local val allows the null check to smart-cast, e.g. a chosen
            // image goes to the else branch with a non-null Uri.
            when (val photoUri = uri) {
                null -> {
                    // Update the view
                    bind(updated)
                    // With no new photo, the saved record becomes current before the list views
                    // refresh and the screen pops.
                    AppState.setCurrentPuppr(updated)
                    (ViewUtils.findAppCompatActivity(this) as MainActivity).dismissProgress()
                    (ViewUtils.findAppCompatActivity(this) as MainActivity).refreshViews()
                    ViewUtils.findAppCompatActivity(this)?.onBackPressed()
                }
                else -> BitmapLoader.load(photoUri, context, {
                    // Uses the key from the saved record, so a brand-new dog has a key by the time
                    // its image is uploaded.
                    val key = updated.key!!
                    AppState.saveImage(key, it, {
                        // The second save stores the upload result as the photo URL string.
                        AppState.savePuppr(updated.copy(photoURL = it.toString()), {
                            // Delete the previous photo
                            val old = updated.photoURL
                            // updated still carries the URL from before the upload, so the
                            // replaced image is deleted only after the record points to the new
                            // one.
                            if (old != null)
                                AppState.deleteImage(old)

                            // Update the view
                            bind(it)
                            // The record holding the new photo URL becomes current, so later
                            // screens read the new photo.
                            AppState.setCurrentPuppr(it)
                            (ViewUtils.findAppCompatActivity(this) as MainActivity).refreshViews()
                            (ViewUtils.findAppCompatActivity(this) as MainActivity).dismissProgress()
                            ViewUtils.findAppCompatActivity(this)?.onBackPressed()
                        }, {
                            // Failure, hide the spinner
                            (ViewUtils.findAppCompatActivity(this) as MainActivity).dismissProgress()
                            (ViewUtils.findAppCompatActivity(this) as MainActivity).refreshViews()
                            // TODO: Deal with failure
                        })
                    }, {
                        // Failed upload: the dog is saved without the new photo
                        (ViewUtils.findAppCompatActivity(this) as MainActivity).dismissProgress()
                        (ViewUtils.findAppCompatActivity(this) as MainActivity).refreshViews()
                        // At this point the first save has already succeeded, so the dog stays
                        // stored with its previous photo.
                        ViewUtils.showToast(context, R.string.unknown_error)
                    })
                })
            }
        },{
            // Failure, hide the spinner
            (ViewUtils.findAppCompatActivity(this) as MainActivity).dismissProgress()
            // TODO: Deal with failure
        })
    }

    fun loadPhoto(url : String?) {
        // run chooses the model: the default drawable resource for a null url, otherwise the URL.
        // The placeholder shows the default while loading, and CircleCrop clips the image into a
        // circle.
        Glide.with(context)
            .run {
                if (url == null)
                    load(R.drawable.default_dog)
                else
                    load(url)
            }
            .apply(
                RequestOptions()
                    .placeholder(R.drawable.default_dog)
                    .transform(CircleCrop())
            )
            .into(imageView)
    }


    // Find all views
    override fun onFinishInflate() {
        // Each lateinit view is assigned here, so calling bind or loadPhoto before inflation
        // finishes would throw UninitializedPropertyAccessException.
        super.onFinishInflate()
        imageView = findViewById(R.id.image)
        changePhotoView = findViewById(R.id.change_photo)
        editText = findViewById(R.id.edit)
        genderGroup = findViewById(R.id.gender)
        saveButton = findViewById(R.id.save)
        removeButton = findViewById(R.id.delete)

        // Set the default photo
        imageView.setImageResource(R.drawable.default_dog)

    }

}
