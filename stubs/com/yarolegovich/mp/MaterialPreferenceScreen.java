// Stand-in for MaterialPreferences' MaterialPreferenceScreen (com.yarolegovich:mp), which no registry here serves: a vertical list of preference views that share one storage and one input module.
package com.yarolegovich.mp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.yarolegovich.mp.io.StorageModule;
import com.yarolegovich.mp.io.UserInputModule;

import java.util.ArrayList;
import java.util.List;

public class MaterialPreferenceScreen extends LinearLayout {
    public MaterialPreferenceScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Every preference view inside the screen reads and saves through the module from now on. */
    public void setStorageModule(StorageModule storageModule) {
        for (MaterialPreferenceView preference : preferences(this, new ArrayList<>())) {
            preference.setStorageModule(storageModule);
        }
    }

    public void setUserInputModule(UserInputModule userInputModule) {
        for (MaterialPreferenceView preference : preferences(this, new ArrayList<>())) {
            preference.setUserInputModule(userInputModule);
        }
    }

    private static List<MaterialPreferenceView> preferences(ViewGroup group, List<MaterialPreferenceView> found) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof MaterialPreferenceView) {
                found.add((MaterialPreferenceView) child);
            } else if (child instanceof ViewGroup) {
                preferences((ViewGroup) child, found);
            }
        }
        return found;
    }
}
