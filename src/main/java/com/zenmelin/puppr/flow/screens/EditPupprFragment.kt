/*
 * Shows a form for adding a new puppr or editing one passed in the fragment arguments, and lets
 * the user replace its photo. onCreateView casts the inflated layout to EditPupprView, hooks both
 * photo views to a confirmation dialog, binds the argument puppr (or null when adding) and sets
 * the toolbar title. Choosing Change launches a square oval crop. A successful crop rebinds the
 * form and loads the cropped image as a 300×300 circle. The puppr field is set only in loadPuppr,
 * and the title and dialog read it.
 */
package com.zenmelin.puppr.flow.screens

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import app.helpers.FillSpaceTransformation
import app.helpers.applyCapsTransformation
import app.helpers.formatText
import app.helpers.getColorCompat
import app.helpers.hideKeyboard
import app.base.BaseFragment
import com.bumptech.glide.Glide
import com.canhub.cropper.CropImageView
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.activities.MainActivity
import com.zenmelin.puppr.data.Puppr
import crop.CropContract
import crop.options
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.scopely.fontain.transformationmethods.CapsTransformationMethod
import com.bumptech.glide.request.RequestOptions

class EditPupprFragment : BaseFragment() {

    private var puppr: Puppr? = null

    lateinit var editPupprView: EditPupprView

    /**
     * The launcher is registered as a property initializer, so it exists before the fragment
     * starts, as registerForActivityResult requires. A failed or cancelled crop leaves the form
     * untouched.
     */
    private val imageCropLauncher = registerForActivityResult(CropContract()) { result ->
        if (result.isSuccessful) {
            // The cropped uri is stored on the view before rebinding with the same puppr; the name
            // and gender entered so far stay.
            editPupprView.uri = result.uriContent
            val name = editPupprView.editText.text.toString()
            val gender = editPupprView.genderGroup.checkedRadioButtonId
            editPupprView.bind(puppr)
            editPupprView.editText.setText(name)
            editPupprView.genderGroup.check(gender)
            val context: Context = requireContext()
            // Glide requests the image at 300×300 and applies FillSpaceTransformation (10f,
            // seafoam) before CircleCrop, in the order listed.
            Glide.with(context)
                .load(result.uriContent)
                .apply(
                    RequestOptions.overrideOf(300, 300)
                )
                .apply(
                    RequestOptions()
                        .transform(
                            FillSpaceTransformation(10f, context.getColorCompat(R.color.seafoam_light)),
                            CircleCrop()
                        )
                )
                .into(editPupprView.imageView)
        }
    }

    override fun asFragment() = this

    /**
     * Title example: with a puppr in the arguments it reads edit_info, with none it reads
     * add_puppr. The casts assume the host activity is MainActivity.
     */
    fun updateToolbarTitle() {
        (activity as MainActivity).resetToolbar()

        (activity as MainActivity).updateToolbar()
        (activity as MainActivity).setToolbarTitle(
            if (null != puppr) getString(R.string.edit_info) else getString(R.string.add_puppr)
        )
    }


    /**
     * The possibly null puppr is formatted into the message. The dialog's cancel button does
     * nothing beyond dismissing.
     */
    private fun showChangePhotoDialog(puppr: Puppr?) {
        AlertDialog.Builder(requireContext())
            .setTitle(requireContext().getString(R.string.change_photo).applyCapsTransformation(CapsTransformationMethod.WORD))
            .setMessage(requireContext().formatText(R.string.msg_change_photo, puppr))
            .setPositiveButton(R.string.change) { _, _ -> imageCropLauncher.launch(
                options {
                    // A 1:1 ratio with an oval shape yields a circular crop, matching the circle
                    // the result is shown in.
                    setGuidelines(CropImageView.Guidelines.ON)
                    setAspectRatio(1, 1)
                    setCropShape(CropImageView.CropShape.OVAL)
                }
            )}
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * Must run before loadPuppr or any dialog, because editPupprView is lateinit and reading it
     * earlier throws.
     */
    fun bindEditPupprView(view: View) {
        editPupprView = view as EditPupprView

        editPupprView.changePhotoView.setOnClickListener { showChangePhotoDialog(puppr) }
        editPupprView.imageView.setOnClickListener { showChangePhotoDialog(puppr) }
    }

    fun loadPuppr() {
        if (arguments != null) {
            // A bundle without this key also yields null here, so the form then binds as for
            // adding.
            puppr = arguments?.getParcelable(pupprArgKey)
            editPupprView.bind(puppr)
        } else {
            editPupprView.bind(null)
        }
        editPupprView.setBackgroundResource(R.drawable.background)
        // A clickable view consumes the touches it receives instead of letting them fall through.
        editPupprView.isClickable = true
    }

    // region BaseFragment overrides

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.edit_puppr, container, false)
        bindEditPupprView(view)
        loadPuppr()
        updateToolbarTitle()
        return view
    }

    /**
     * When the page becomes visible the toolbar title is refreshed. When it is hidden the keyboard
     * opened for the name field is closed.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            if (activity != null) {
                updateToolbarTitle()
            }
        } else if (activity != null) {
            editPupprView.editText.hideKeyboard()
        }
    }
    // endregion

    companion object {
        /**
         * The tag is the same string as the argument key.
         */
        val tag: String
            get() = pupprArgKey

        val pupprArgKey = ".pupprScreenPuppr"
    }
}
