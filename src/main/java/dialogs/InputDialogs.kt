package dialogs

import com.yarolegovich.mp.io.UserInputModule

/**
 * How a preference asks the user for a new value (MaterialPreferences' UserInputModule).
 */
interface InputDialogs : UserInputModule {
    /** Hears the value the user entered. */
    fun interface OnInputListener : UserInputModule.Listener<String>
}
