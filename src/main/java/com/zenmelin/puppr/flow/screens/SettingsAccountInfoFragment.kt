/*
 * Shows the account settings layout as a page and keeps the host activity's toolbar titled for it.
 * The title is set when the view is created and again whenever the page becomes visible, so
 * returning to the page restores a title that another page may have replaced.
 */
package com.zenmelin.puppr.flow.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.BaseFragment
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.activities.MainActivity

/**
 * The account screen (e-mail, password, Facebook), opened from settings. SettingsAccountInfoView
 * does the work.
 */
class SettingsAccountInfoFragment : BaseFragment() {

    override fun asFragment() = this

    /**
     * Resets, refreshes and then retitles the toolbar, in that order. The cast requires the host
     * to be MainActivity.
     */
    fun updateToolbarTitle() {
        (activity as MainActivity).resetToolbar()
        (activity as MainActivity).updateToolbar()
        (activity as MainActivity).setToolbarTitle(getString(R.string.ui_settings_account_info))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.settings_account_info, container, false)
        updateToolbarTitle()
        return view
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The activity check skips the toolbar update when the hint arrives before the fragment is
        // attached.
        if (isVisibleToUser && activity != null) {
            updateToolbarTitle()
        }
    }
}
