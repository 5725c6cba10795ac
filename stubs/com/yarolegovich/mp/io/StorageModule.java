// Stand-in for MaterialPreferences' StorageModule (com.yarolegovich:mp), which no registry here serves: where the preference views read and save their values.
package com.yarolegovich.mp.io;

import android.os.Bundle;

import java.util.Set;

public interface StorageModule {
    void saveBoolean(String key, boolean value);

    void saveString(String key, String value);

    void saveInt(String key, int value);

    void saveStringSet(String key, Set<String> value);

    boolean getBoolean(String key, boolean defaultVal);

    String getString(String key, String defaultVal);

    int getInt(String key, int defaultVal);

    Set<String> getStringSet(String key, Set<String> defaultVal);

    /** For a module that holds values outside its storage; a stored value needs nothing here. */
    default void onSaveInstanceState(Bundle outState) {
    }

    default void onRestoreInstanceState(Bundle savedState) {
    }
}
