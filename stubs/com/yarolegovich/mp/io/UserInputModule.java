// Stand-in for MaterialPreferences' UserInputModule (com.yarolegovich:mp), which no registry here serves: how a preference asks the user for a new value.
package com.yarolegovich.mp.io;

/**
 * Declares only text input; the library's interface also asks for single-choice, multi-choice and
 * colour input.
 */
public interface UserInputModule {
    void showEditTextInput(String key, CharSequence title, CharSequence defaultValue, Listener<String> listener);

    interface Listener<T> {
        void onInput(T value);
    }
}
