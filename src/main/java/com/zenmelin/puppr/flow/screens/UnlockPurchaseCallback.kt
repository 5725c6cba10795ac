/*
 * Handles purchase results from the unlock dialog. A successful purchase and an already-owned pack
 * both close the dialog, hide the buy menu item and redraw the lesson list.
 */
package com.zenmelin.puppr.flow.screens

import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.activities.MainActivity
import com.zenmelin.puppr.iap.GoogleIap
import com.zenmelin.puppr.iap.Iap

class UnlockPurchaseCallback(private val dialog: AlertDialog, private val fragment: LessonListFragment): Iap.Callback {
    override fun onAlreadyOwned() {
        dialog.dismiss();
        (fragment.activity as MainActivity).hideMenuItem(R.id.buy)
        fragment.lessonListView.recyclerView.adapter?.notifyDataSetChanged()
    }

    override fun onPurchaseSuccessful() {
        dialog.dismiss();
        (fragment.activity as MainActivity).hideMenuItem(R.id.buy)
        fragment.lessonListView.recyclerView.adapter?.notifyDataSetChanged()
    }

    override fun onPurchasedFailed(responseCode: Int) {
        // Code 1 returns at once and leaves the dialog open. Any other code closes the dialog and
        // shows GoogleIap's message for that code.
        if (responseCode == 1) {
            return;
        } else {
            dialog.dismiss();
            Toast.makeText(fragment.context, GoogleIap.errorString(responseCode), Toast.LENGTH_LONG).show();
        }
    }
}
