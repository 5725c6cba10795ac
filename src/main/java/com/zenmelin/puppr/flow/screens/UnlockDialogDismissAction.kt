/*
 * Closes the unlock dialog, then lets the hosting MainActivity handle the unlock request through
 * onUnlockRequested.
 */
package com.zenmelin.puppr.flow.screens

import androidx.appcompat.app.AlertDialog
import com.zenmelin.puppr.activities.MainActivity

class UnlockDialogDismissAction(private val dialog: AlertDialog, private val fragment: LessonListFragment): () -> Unit {
    override fun invoke() {
        dialog.dismiss()
        (fragment.activity as MainActivity).onUnlockRequested()
    }
}
