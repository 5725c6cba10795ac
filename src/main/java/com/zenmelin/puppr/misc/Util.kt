/*
 * Extension helpers for Android views, contexts, text fields, spans and the Puppr model, most of
 * them independent one-line wrappers. The main path is the phrase family: TextView.phrase and the
 * resource-id Context.phrase both end in the String-template Context.phrase, which fills a Phrase
 * template with the dog's name, gendered pronouns and word swaps. Those phrase calls read shared
 * AppState: currentPuppr is the default dog, and isAprilFools() picks the alternate vocabulary.
 */
package com.zenmelin.puppr.misc

import android.content.Context
import android.content.ContextWrapper
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.CharacterStyle
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.zenmelin.puppr.R
import app.state.AppState
import com.zenmelin.puppr.data.Puppr
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.scopely.fontain.transformationmethods.CapsTransformationMethod
import com.squareup.phrase.Phrase

/**
 * Walks down the wrapper chain through baseContext until an AppCompatActivity turns up; returns
 * null once a context that is not a ContextWrapper is reached first.
 */
inline fun View.activity(): AppCompatActivity? {
    var context = context

    while (context is ContextWrapper) {
        if (context is AppCompatActivity)
            return context

        context = context.baseContext
    }

    return null
}

inline fun View.setBackgroundCompat(drawable: Drawable) {
    ViewCompat.setBackground(this, drawable)
}


inline fun CharSequence.caps(capsTransformationMethod: CapsTransformationMethod) =
    capsTransformationMethod.getTransformation(this, null)

fun Context.color(@ColorRes resId: Int) = ContextCompat.getColor(this, resId)

/**
 * The first child must be a BottomNavigationMenuView and every menu child a
 * BottomNavigationItemView, or the casts throw outside the try block.
 */
fun BottomNavigationView.disableShiftMode() {
    val menuView = getChildAt(0) as BottomNavigationMenuView

    try {
        // Reaches the private mShiftingMode field by reflection and forces it false; a missing
        // field is logged instead of thrown.
        val shiftingMode = menuView::class.java.getDeclaredField("mShiftingMode")

        shiftingMode.setAccessible(true)
        shiftingMode.setBoolean(menuView, false)
        shiftingMode.setAccessible(false)

        // After the field changes, each item is also set to non-shifting and given back the
        // checked state from its menu data; itemData must be non-null here.
        for (i in 0 until menuView.childCount) {
            val item = menuView.getChildAt(i) as BottomNavigationItemView
            item.setShifting(false)
            item.setChecked(item.itemData!!.isChecked)
        }
    } catch (exception: NoSuchFieldException) {
        Log.e("Puppr", "Unable to get shift mode field", exception)
    } catch (exception: IllegalStateException) {
        Log.e("Puppr", "Unable to change value of shift mode", exception)
    }
}

fun Context.drawable(@DrawableRes resId: Int) = ContextCompat.getDrawable(this, resId)

/**
 * Only empty text falls back to the string resource, so text that is only spaces is returned as it
 * is.
 */
inline fun EditText.getOrElse(@StringRes orElse: Int) =
    if (text.isNotEmpty()) text else context.getString(orElse)

/**
 * Same emptiness rule as getOrElse, but falls back to the field's hint.
 */
inline fun EditText.getOrHint() = if (text.isNotEmpty()) text else hint

inline fun EditText.getOrNull() = if (text.isNotEmpty()) text else null

inline fun View.hideKeyboard() {
    val keyboard = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    keyboard.hideSoftInputFromWindow(this.windowToken, 0)
}

/**
 * Null or empty photoURL yields null without touching Firebase; otherwise the URL is turned into a
 * storage reference.
 */
inline fun Puppr.imageStorageReference(): StorageReference? =
        if (!photoURL.isNullOrEmpty()) {
            FirebaseStorage.getInstance().getReferenceFromUrl(photoURL!!)
        } else {
            null
        }

inline fun Boolean.toInt(): Int = if (this) 1 else 0

/**
 * Resolves the string resource, then delegates to the String overload, where id is the template
 * text itself.
 */
inline fun Context.phrase(
    @StringRes id: Int,
    puppr: Puppr? = AppState.currentPuppr,
    params: Map<String, String>? = null,
    idParams: Map<String, Int>? = null
): CharSequence =
    phrase(this.getString(id), puppr, params, idParams)

inline fun Context.phrase(
    id: String,
    puppr: Puppr? = AppState.currentPuppr,
    params: Map<String, String>? = null,
    idParams: Map<String, Int>? = null
): CharSequence {
    val aprilFools = AppState.isAprilFools()

    // With no puppr, male pronouns are used.
    val male = puppr?.isMale ?: true

    val puppr_name = puppr?.name

    // A null or blank name such as "  " falls back to the your_dog string, or your_doggo on April
    // Fools.
    val name = if (puppr_name.isNullOrBlank()) {
        if (aprilFools) {
            this.getString(R.string.your_doggo)
        } else {
            this.getString(R.string.your_dog)
        }
    } else {
        puppr_name
    }

    // The same name is offered under both the "name" and "Name" keys.
    val names = mapOf(
        Pair("name", name),
        Pair("Name", name)
    )

    // Each key maps to a string resource picked by gender or the April Fools flag, resolved at the
    // put step; a female puppr turns gender_his_capital into R.string.her_cap.
    val resIdPairs = mapOf(
        Pair("gender_his", if (male) { R.string.his } else { R.string.her }),
        Pair("gender_he", if (male) { R.string.he } else { R.string.she }),
        Pair("gender_him", if (male) { R.string.him } else { R.string.her }),
        Pair("gender_himself", if (male) { R.string.himself } else { R.string.herself }),
        Pair("gender_his_capital", if (male) { R.string.his_cap } else { R.string.her_cap }),
        Pair("gender_he_capital", if (male) { R.string.he_cap } else { R.string.she_cap }),
        Pair("gender_him_capital", if (male) { R.string.him_cap } else { R.string.her_cap }),
        Pair("gender_himself_capital", if (male) { R.string.himself_cap } else { R.string.herself_cap }),
        Pair("touch", if (aprilFools) { R.string.boop } else { R.string.touch }),
        Pair("touches", if (aprilFools) { R.string.boops } else { R.string.touches }),
        Pair("nose", if (aprilFools) { R.string.snoot } else { R.string.nose }),
        Pair("very", if (aprilFools) { R.string.heckin } else { R.string.very }),
        Pair("speak", if (aprilFools) { R.string.bork } else { R.string.speak }),
        Pair("bark", if (!aprilFools) { R.string.bark } else { R.string.bork })
    )

    val formating = Phrase.from(id)

    // Puts run in this order, so caller params, then idParams, replace built-in values for the
    // same key; putOptional skips keys the template does not use.
    names.forEach { formating.putOptional(it.key, it.value) }
    resIdPairs.forEach { formating.putOptional(it.key, this.getString(it.value)) }
    params?.forEach { formating.putOptional(it.key, it.value) }
    idParams?.forEach { formating.putOptional(it.key, this.getString(it.value)) }

    return formating.format()
}

inline fun TextView.phrase(
    @StringRes id: Int,
    puppr: Puppr? = AppState.currentPuppr,
    params: Map<String, String>? = null,
    idParams: Map<String, Int>? = null
) {
    this.text = context.phrase(id, puppr, params, idParams)
}

inline fun TextView.phrase(
    id: String,
    puppr: Puppr? = AppState.currentPuppr,
    params: Map<String, String>? = null,
    idParams: Map<String, Int>? = null
) {
    this.text = context.phrase(id, puppr, params, idParams)
}

/**
 * Converts dp to pixels with the display density and truncates: 10dp at density 2.625 gives 26.25,
 * returned as 26.
 */
inline fun Context.pixels(dp: Float): Int {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.resources.displayMetrics).toInt()
}

/**
 * Covers the whole string and returns the same instance for chaining; the inclusive default lets
 * the span grow over text inserted at either end.
 */
inline fun SpannableString.span(span: CharacterStyle, mode: Int = Spanned.SPAN_INCLUSIVE_INCLUSIVE): SpannableString {
    setSpan(span, 0, this.length, mode)
    return this
}

/**
 * Wraps any text so span can be called on it.
 */
inline fun CharSequence.spannable() = SpannableString(this)

/**
 * Defaults to the long toast duration, as does the resource overload below.
 */
inline fun Context.toast(string: String, length: Int = Toast.LENGTH_LONG) {
    Toast.makeText(this, string, length).show()
}

inline fun Context.toast(@StringRes resId: Int, length: Int = Toast.LENGTH_LONG) {
    Toast.makeText(this, resId, length).show()
}
