/*
 * Runs the dog editor through a DogOwner fixture on Robolectric. The tests cover adding a dog,
 * renaming and deleting one, picking a cropped photo that is uploaded, read back after a restart
 * and then removed, and an upload that fails. Each test saves dogs with owner.save before
 * owner.openMain. It then clicks views and calls idle() or idleUntil before asserting on
 * AppState.pupprs, AppState.currentPuppr and the current fragment. Shared helpers reach the
 * editor, confirm the latest dialog and look up a dog by name, and tearDown closes the owner after
 * every test.
 */
package com.zenmelin.puppr.flow.screens

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.state.AppState
import com.canhub.cropper.CropImage
import com.canhub.cropper.CropImageActivity
import com.google.firebase.storage.FirebaseStorage
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.activities.MainActivity
import com.zenmelin.puppr.data.Puppr
import com.zenmelin.puppr.flow.screens.DogOwner.Companion.idle
import com.zenmelin.puppr.flow.screens.DogOwner.Companion.idleUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class EditPupprFragmentTest {
    private val owner by lazy { DogOwner() }

    @After
    fun tearDown() = owner.close()

    /**
     * Casts the current fragment, so it throws ClassCastException unless the editor is already
     * showing; callers must navigate to it first.
     */
    private fun editor(main: MainActivity) = (main.getCurrentFragment() as EditPupprFragment).editPupprView

    /** The profile header's "edit" for the current dog. */
    private fun editCurrentDog(main: MainActivity): EditPupprView {
        // Clicks the edit control of whatever fragment is current, so the profile must be showing;
        // the !! fails the test when no fragment is current.
        main.getCurrentFragment()!!.requireView().findViewById<View>(R.id.edit_info).performClick()
        idle()
        return editor(main)
    }

    /**
     * Assumes the latest dialog is an AlertDialog and is the one the previous action opened, so
     * call it right after that action.
     */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /**
     * single throws when no dog or more than one dog has the name, so names within one test must
     * be unique.
     */
    private fun dog(name: String) = AppState.pupprs.single { it.name == name }

    @Test
    fun addsADogWithANameAndGender() {
        owner.save(Puppr("Rex", true))
        val main = owner.openMain()
        // With only Rex saved, item 1 of the picker leads to an empty editor whose delete button
        // is hidden, so whatever gets saved here is a new dog and Rex stays.
        main.spinner.setSelection(1)
        idle()
        val editor = editor(main)
        assertEquals(View.GONE, editor.findViewById<View>(R.id.delete).visibility)

        editor.findViewById<View>(R.id.save).performClick()
        idle()
        // Saving with an empty name raises a "Name missing" alert and adds nothing, so the list
        // still holds only Rex.
        assertEquals("Name missing", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        assertEquals(1, AppState.pupprs.size)

        editor.editText.setText("Luna")
        editor.findViewById<View>(R.id.female).performClick()
        editor.findViewById<View>(R.id.save).performClick()
        idle()

        val luna = dog("Luna")
        assertEquals(false, luna.isMale)
        // The new dog becomes the current one, and the screen returns to the profile.
        assertEquals(luna.key, AppState.currentPuppr!!.key)
        assertTrue(main.getCurrentFragment() is ProfileFragment)
        assertEquals("Luna", DogOwner.texts(main.spinner).single())
    }

    @Test
    fun editsAndRemovesADogButNeverTheLastOne() {
        owner.save(Puppr("Rex", true))
        owner.save(Puppr("Bella", false))
        AppState.setCurrentPuppr(dog("Rex"))
        val main = owner.openMain()
        // The key is read before editing, so the rename can be shown to keep the same record
        // rather than add a new one.
        val key = dog("Rex").key

        var editor = editCurrentDog(main)
        assertEquals("Rex", editor.editText.text.toString())
        editor.editText.setText("Rexy")
        editor.findViewById<View>(R.id.female).performClick()
        editor.findViewById<View>(R.id.save).performClick()
        idle()
        assertEquals(key, dog("Rexy").key)
        assertEquals(false, dog("Rexy").isMale)

        editor = editCurrentDog(main)
        editor.findViewById<View>(R.id.delete).performClick()
        idle()
        // Delete only asks first; Rexy is gone only after the confirm, leaving Bella as the
        // current dog.
        confirm()
        assertEquals(listOf("Bella"), AppState.pupprs.map { it.name })
        assertTrue(main.getCurrentFragment() is ProfileFragment)

        editor = editCurrentDog(main)
        assertEquals("Bella", editor.editText.text.toString())
        // With one dog left the delete button is hidden, so the last dog can never be removed.
        assertEquals(View.GONE, editor.findViewById<View>(R.id.delete).visibility)
    }

    /** Changes the dog's photo as a person does: the change-photo dialog, the cropper, its cropped image. */
    private fun pickPhoto(main: MainActivity, editor: EditPupprView) {
        // The photo control opens a dialog, and confirming it starts the cropper for a result.
        editor.changePhotoView.performClick()
        idle()
        confirm()
        // The cropper is only recorded by the shadow and never runs, so the test answers in its
        // place.
        val crop = shadowOf(main).nextStartedActivityForResult
        assertEquals(CropImageActivity::class.java.name, crop.intent.component!!.className)
        val file = File(main.cacheDir, "cropped.png")
        // A 40 by 40 RGB PNG in the cache stands in as the cropped image, and the whole 40 by 40
        // rect is given as the crop area.
        ImageIO.write(BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", file)
        val whole = Rect(0, 0, 40, 40)
        val result = CropImage.ActivityResult(Uri.fromFile(file), Uri.fromFile(file), null, FloatArray(8), whole, 0, whole, 1)
        // Delivers RESULT_OK with the result under CROP_IMAGE_EXTRA_RESULT, as the cropper would,
        // and the file is named as both original and cropped image.
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, result))
        idle()
        assertEquals(Uri.fromFile(file), editor.uri)
    }

    @Test
    fun aPickedPhotoIsUploadedShownAgainAfterARestartAndRemoved() {
        owner.save(Puppr("Rex", true))
        val main = owner.openMain()
        val editor = editCurrentDog(main)
        // What is entered before the photo is picked stays
        editor.editText.setText("Rexy")
        editor.findViewById<View>(R.id.female).performClick()
        pickPhoto(main, editor)

        editor.findViewById<View>(R.id.save).performClick()
        // The upload finishes later, so the test waits for the profile to return instead of
        // calling idle() once.
        idleUntil { main.getCurrentFragment() is ProfileFragment }
        assertEquals(false, dog("Rexy").isMale)
        val url = dog("Rexy").photoURL!!
        assertTrue(url, url.startsWith("gs://"))

        // The next start: a new process has no download URLs in memory and reads the dogs from the database
        owner.close()
        AppState.cache.clear()
        AppState.onAuthChanged()
        val restarted = owner.openMain()
        val key = dog("Rexy").key
        // Waits until the cache holds an entry under the dog's key, which happens only once the
        // header has fetched the photo.
        idleUntil { AppState.cache.containsKey(key) }
        // The header loads the photo from the stored object's download URL
        val stored = File(Uri.parse(AppState.cache[key] as String).path!!)
        // The cached value is a file Uri string, and a non-empty file there shows the bytes were
        // downloaded.
        assertTrue(stored.length() > 0)

        // A long press on the photo removes it
        editCurrentDog(restarted).imageView.performLongClick()
        idle()
        confirm()
        assertNull(dog("Rexy").photoURL)
        // Removing the photo clears photoURL and also deletes the downloaded file.
        assertTrue(!stored.exists())
    }

    @Test
    fun aFailedUploadIsReportedAndTheDogKeepsItsName() {
        val rex = owner.save(Puppr("Rex", true))
        // Storage refuses the upload: an object already lies where the dog's photo folder would be
        FirebaseStorage.getInstance().reference.child("dogs").child(AppState.auth.getId()!!).child(rex.key!!).putBytes(byteArrayOf(1))
        val main = owner.openMain()
        val editor = editCurrentDog(main)
        pickPhoto(main, editor)
        editor.editText.setText("Max")

        editor.findViewById<View>(R.id.save).performClick()
        // The failure is reported asynchronously, so the test waits for a toast to appear.
        idleUntil { ShadowToast.getLatestToast() != null }

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast())
        // The name change is still saved although the photo failed, and photoURL stays null.
        assertEquals("Max", dog("Max").name)
        assertNull(dog("Max").photoURL)
    }
}
