/*
 * Adapts MaterialPreferences' text input to the app's own dialogs. Subclasses implement
 * showInputDialog, and an edit-text request reaches it with the preference key as the type. The
 * entered text is forwarded to the library's listener, and other input kinds keep the standard
 * module's dialogs.
 */
package dialogs

import android.content.Context
import com.yarolegovich.mp.io.StandardUserInputModule
import com.yarolegovich.mp.io.UserInputModule

/**
 * The preference screens' input module (MaterialPreferences' StandardUserInputModule) whose
 * dialogs are chosen by the preference's key, passed on as the type.
 */
abstract class BaseDialog(context: Context) : StandardUserInputModule(context), InputDialogs {

    abstract fun showInputDialog(
        type: String?,
        title: CharSequence?,
        defaultText: CharSequence?,
        listener: InputDialogs.OnInputListener
    )

    override fun showEditTextInput(
        key: String?,
        title: CharSequence?,
        defaultValue: CharSequence?,
        listener: UserInputModule.Listener<String>
    ) = showInputDialog(key, title, defaultValue) { listener.onInput(it) }
}
