/*
 * Kotlin extensions plus a ViewUtils object for Java callers, covering common view tasks: finding
 * the hosting activity, hiding the keyboard, color and drawable lookup, dp conversion, toasts,
 * spans, and filling text templates. formatText reads a string resource and hands it to
 * formatString. formatString replaces placeholders in three passes: the pet's name,
 * resource-backed gendered or playful words, and then caller keywords. The TextView setters and
 * the ViewUtils methods delegate to these extensions, with the current pet from AppState as the
 * default.
 */
package app.helpers

import android.content.Context
import android.content.ContextWrapper
import android.graphics.drawable.Drawable
import android.text.Spanned
import android.text.SpannableString
import android.text.style.CharacterStyle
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
import app.state.AppState
import com.scopely.fontain.transformationmethods.CapsTransformationMethod
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.data.Puppr
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference

/**
 * Walks the ContextWrapper chain through baseContext until it finds an AppCompatActivity; returns
 * null once the chain reaches a context that is not a wrapper.
 */
val View.appCompatActivity: AppCompatActivity?
    get() {
        var context = context

        while (context is ContextWrapper) {
            if (context is AppCompatActivity) {
                return context
            }

            context = context.baseContext
        }

        return null
    }

fun CharSequence.applyCapsTransformation(
    capsTransformationMethod: CapsTransformationMethod
): CharSequence {
    return capsTransformationMethod.getTransformation(this, null)
}

fun Context.getColorCompat(@ColorRes id: Int) = ContextCompat.getColor(this, id)
fun Context.getDrawableCompat(@DrawableRes id: Int) = ContextCompat.getDrawable(this, id)

val EditText.textOrNull: CharSequence?
    get() {
        // Empty text yields null instead of an empty Editable, so callers can apply defaults with
        // the elvis operator.
        return text.takeIf { it.isNotEmpty() }
    }

fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(windowToken, 0)
}

val Puppr.photoStorageReference: StorageReference?
    get() {
        // A null or empty URL returns null before Firebase is asked to parse it.
        if (photoURL.isNullOrEmpty()) return null
        return FirebaseStorage.getInstance().getReferenceFromUrl(
            photoURL
        )
    }

fun Context.formatText(
    @StringRes id: Int,
    puppr: Puppr? = AppState.currentPuppr,
    customKeywords: Map<String, String>? = null
): CharSequence {
    // The resource is resolved first, and the template then follows the same path as raw strings.
    val string = getString(id)
    return formatString(string, puppr, customKeywords)
}

fun Context.formatString(
    string: String,
    puppr: Puppr? = AppState.currentPuppr,
    customKeywords: Map<String, String>? = null,
): CharSequence {
    var result = string
    // doge is read once here, while the name fallback below checks AppState.isAprilFools() again
    // on its own.
    val doge = AppState.isAprilFools()
    // With no pet, the male word forms are used.
    val isMale = puppr?.isMale ?: true

    // keywords that don't rely on pre-determined translations
    // pull the name directly from puppr
    val dynamicKeywords = mapOf(
        "{name}" to if (puppr?.name.isNullOrBlank()) {
            // A blank or missing name falls back to a stock phrase, picked by the April Fools
            // flag.
            if (AppState.isAprilFools()) {
                getString(R.string.your_doggo)
            } else {
                getString(R.string.your_dog)
            }
        } else {
            puppr?.name
        },
        "{Name}" to if (puppr?.name.isNullOrBlank()) {
            // {Name} gets the same value as {name}, with no capitalisation applied.
            if (AppState.isAprilFools()) {
                getString(R.string.your_doggo)
            } else {
                getString(R.string.your_dog)
            }
        } else {
            puppr?.name
        }
    )

    // keywords that *do* rely on pre-determined translations
    // translation key is determined by isMale and doge status
    val staticKeywords = mapOf(
        "{gender_his}" to if (isMale) R.string.his else R.string.her,
        "{gender_he}" to if (isMale) R.string.he else R.string.she,
        "{gender_him}" to if (isMale) R.string.him else R.string.her,
        "{gender_himself}" to if (isMale) R.string.himself else R.string.herself,
        "{gender_his_capital}" to if (isMale) R.string.his_cap else R.string.her_cap,
        "{gender_His}" to if (isMale) R.string.his_cap else R.string.her_cap,
        "{gender_he_capital}" to if (isMale) R.string.he_cap else R.string.she_cap,
        "{gender_He}" to if (isMale) R.string.he_cap else R.string.she_cap,
        "{gender_him_capital}" to if (isMale) R.string.him_cap else R.string.her_cap,
        "{gender_Him}" to if (isMale) R.string.him_cap else R.string.her_cap,
        "{gender_himself_capital}" to if (isMale) R.string.himself_cap else R.string.herself_cap,
        "{gender_Himself}" to if (isMale) R.string.himself_cap else R.string.herself_cap,

        "{gender-his}" to if (isMale) R.string.his else R.string.her,
        "{gender-he}" to if (isMale) R.string.he else R.string.she,
        "{gender-him}" to if (isMale) R.string.him else R.string.her,
        "{gender-himself}" to if (isMale) R.string.himself else R.string.herself,
        "{gender-his_capital}" to if (isMale) R.string.his_cap else R.string.her_cap,
        "{gender-His}" to if (isMale) R.string.his_cap else R.string.her_cap,
        "{gender-he_capital}" to if (isMale) R.string.he_cap else R.string.she_cap,
        "{gender-He}" to if (isMale) R.string.he_cap else R.string.she_cap,
        "{gender-him_capital}" to if (isMale) R.string.him_cap else R.string.her_cap,
        "{gender-Him}" to if (isMale) R.string.him_cap else R.string.her_cap,
        "{gender-himself_capital}" to if (isMale) R.string.himself_cap else R.string.herself_cap,
        "{gender-Himself}" to if (isMale) R.string.himself_cap else R.string.herself_cap,

        "{touch}" to if (doge) R.string.boop else R.string.touch,
        "{touches}" to if (doge) R.string.boops else R.string.touches,
        "{nose}" to if (doge) R.string.snoot else R.string.nose,
        "{very}" to if (doge) R.string.heckin else R.string.very,
        "{speak}" to if (doge) R.string.bork else R.string.speak,
        "{bark}" to if (doge) R.string.bork else R.string.bark
    )

    // Replacement is case-sensitive. The name pass runs first, so a name that itself contains a
    // term like {gender_he} is rewritten by the next pass. For example, "{name} wants {gender_his}
    // ball" with a female pet named Bo becomes "Bo wants " + R.string.her + " ball".
    dynamicKeywords.forEach { (term, replacement) ->
        result = result.replace(
            term,
            replacement ?: "",
            false
        )
    }
    // getString runs for every static term on every call, even when the term is absent from the
    // text.
    staticKeywords.forEach { (term, replacement) ->
        result = result.replace(
            term,
            getString(replacement),
            false
        )
    }

    // allow custom keywords
    customKeywords?.forEach { (term, replacement) ->
        result = result.replace(
            term,
            replacement,
            false
        )
    }

    // Custom keywords run last, so a custom entry for a built-in term such as {name} finds nothing
    // left to replace, but it can match text inserted by the earlier passes.
    return result
}

fun TextView.setFormattedText(
    @StringRes id: Int,
    puppr: Puppr? = AppState.currentPuppr,
    customKeywords: Map<String, String>? = null
) {
    text = context.formatText(id, puppr, customKeywords)
}

fun TextView.setFormattedString(
    id: String,
    puppr: Puppr? = AppState.currentPuppr,
    customKeywords: Map<String, String>? = null
) {
    text = context.formatString(id, puppr, customKeywords)
}

/**
 * For example, 8dp at density 2.0 gives 16.0; toInt truncates, so fractional pixel results round
 * toward zero.
 */
fun Context.dpToPx(dp: Float) =
    TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp,
        resources.displayMetrics
    ).toInt()


/** [SpannableString] extensions */
typealias Span = CharacterStyle

fun SpannableString.applySpan(
    span: Span,
    flags: Int = Spanned.SPAN_INCLUSIVE_INCLUSIVE
): SpannableString {
    // The span covers the whole text from 0 to length, and the same instance is returned so calls
    // can be chained.
    setSpan(span, 0, length, flags)
    return this
}

fun CharSequence.toSpannableString() = SpannableString(this)


/** [Boolean] extension */
typealias SwitchIntDef = Int
/**
 * ON and OFF are the only values booleanToInt returns.
 */
const val ON: SwitchIntDef = 1
const val OFF: SwitchIntDef = 0

fun Boolean.booleanToInt(): SwitchIntDef {
    return when (this) {
        true -> ON
        false -> OFF
    }
}

/** [Toast] extensions */
fun Context.showToast(resId: Int, length: Int = Toast.LENGTH_LONG) {
    Toast.makeText(this, resId, length).show()
}

fun Context.showToastText(text: String, length: Int = Toast.LENGTH_LONG) {
    Toast.makeText(this, text, length).show()
}

/** Call forms used by callers of the functions above */
fun View.findAppCompatActivity() = appCompatActivity

@JvmName("getTextOrNullOf")
fun EditText.getTextOrNull() = textOrNull

/**
 * Uses the current pet and no custom keywords.
 */
fun TextView.setDescription(@StringRes id: Int) = setFormattedText(id)

fun setFormattedText(textView: TextView, text: String, puppr: Puppr? = AppState.currentPuppr) =
    textView.setFormattedString(text, puppr)

/**
 * Plain-parameter wrappers over the extensions above, so Java code can call them without extension
 * syntax; the defaults mirror those of the extensions.
 */
object ViewUtils {
    fun findAppCompatActivity(view: View) = view.appCompatActivity
    fun getTextOrNull(editText: EditText) = editText.textOrNull
    fun getPhotoStorageReference(puppr: Puppr) = puppr.photoStorageReference
    fun applyCapsTransformation(text: CharSequence, method: CapsTransformationMethod) =
        text.applyCapsTransformation(method)
    fun hideKeyboard(view: View) = view.hideKeyboard()
    fun getColorCompat(context: Context, @ColorRes id: Int) = context.getColorCompat(id)
    fun dpToPx(context: Context, dp: Float) = context.dpToPx(dp)
    fun boolToInt(value: Boolean) = value.booleanToInt()
    fun showToast(context: Context, @StringRes resId: Int) = context.showToast(resId)
    fun showToast(context: Context, text: String) = context.showToastText(text)
    fun formatString(context: Context, string: String) = context.formatString(string)
    fun formatResource(context: Context, @StringRes id: Int, puppr: Puppr? = AppState.currentPuppr) =
        context.formatText(id, puppr)

    /** [map] keys are names, as in "{name}" in the text: "name" to value. */
    fun formatText(context: Context, @StringRes id: Int, puppr: Puppr? = AppState.currentPuppr, map: Map<String, String>? = null) =
        context.formatText(id, puppr, map?.mapKeys { "{${it.key}}" })

    // Despite its name, setText formats too: placeholders in the string are replaced using the
    // current pet.
    fun setText(textView: TextView, text: String) = textView.setFormattedString(text)
    fun setFormattedString(textView: TextView, text: String, puppr: Puppr? = AppState.currentPuppr) =
        textView.setFormattedString(text, puppr)

    /** [lookup] keys are the terms as they stand in the text, "{numerator}" to value. */
    fun setFormattedText(textView: TextView, @StringRes id: Int, puppr: Puppr? = AppState.currentPuppr, lookup: Map<String, String>? = null) =
        textView.setFormattedText(id, puppr, lookup)
}
