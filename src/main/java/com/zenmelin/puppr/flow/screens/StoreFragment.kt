/*
 * Inflates the store screen and sets up the hosting MainActivity's toolbar with the shop title
 * whenever this page becomes visible. When hidden, it hides the activity's spinner, detaches its
 * adapter and listener, and hides the settings menu item. Both onCreateView and the visibility
 * callback call setup and then setupToolbar, and the casts mean the host must be a MainActivity.
 */
package com.zenmelin.puppr.flow.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.zenmelin.puppr.R
import com.zenmelin.puppr.activities.MainActivity
import com.zenmelin.puppr.databinding.StoreBinding
import com.zenmelin.puppr.flow.BackStackFragment

class StoreFragment : BackStackFragment() {

    override fun getRootFragment(): Fragment = this

    lateinit var binding: StoreBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The last argument is false because the fragment returns this view for its container to
        // attach.
        binding = DataBindingUtil.inflate(inflater, R.layout.store, container, false)


        setup()
        setupToolbar()

        return binding.root
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // Visibility hints can arrive before the fragment is attached, and setupToolbar's cast
            // would throw on a null activity.
            if (activity != null) {
                setup()
                setupToolbar()
            }
        } else {
            if (activity != null && (activity as MainActivity).spinner != null) {
                (activity as MainActivity).spinner.visibility = View.GONE
                (activity as MainActivity).spinner.adapter = null
                (activity as MainActivity).spinner.onItemSelectedListener = null
                (activity as MainActivity).hideMenuItem(R.id.settings)
            }
        }
    }

    fun setup() {

    }

    fun setupToolbar() {
        (activity as MainActivity).updateToolbar()
        (activity as MainActivity).resetToolbar()
        // The title is set only when the activity reports this store as its current fragment.
        if ((activity as MainActivity).getCurrentFragment() is StoreFragment) {
            (activity as MainActivity).setToolbarTitle(getString(R.string.shop_toolbar_title))
        }
    }
}
