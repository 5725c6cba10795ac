/*
 * Wraps one root fragment in a child container and stacks further fragments over it through the
 * child fragment manager. newInstance stores the root, and onCreateView installs it without a back
 * stack entry, so back navigation only pops fragments added later. addFragment clears the current
 * top's visibility hint before pushing a new one. popFragment clears every stacked entry and marks
 * the root visible again, and setUserVisibleHint forwards visibility to whichever child is on top.
 * Every mutating method does nothing until the fragment is added.
 */
package com.zenmelin.puppr.flow

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.zenmelin.puppr.R

/**
 * A wrapper fragment used to host other fragments in the view pager
 */

class HostFragment : BackStackFragment() {

    /** The top level fragment displayed by the HostFragment. */

    var fragment: Fragment? = null
        /**
         * The root can only be assigned through newInstance.
         */
        private set

    fun addFragment(fragment: Fragment, addToBackstack: Boolean) {

        if (!isAdded) {
            return
        }

        if (addToBackstack) {
            val currentFragment = topFragment()
            // Only the newly added fragment should report itself visible while it covers the
            // previous top.
            currentFragment?.userVisibleHint = false

            childFragmentManager
                .beginTransaction()
                .add(R.id.hosted_fragment, fragment)
                .addToBackStack(null)
                .commit()
        } else {
            childFragmentManager
                .beginTransaction()
                .add(R.id.hosted_fragment, fragment)
                .commit()
        }
    }

    override fun getRootFragment(): Fragment? = fragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.host_fragment, container, false)

        val fragment = fragment

        if (fragment != null) {
            // With no back stack entry, back presses never remove the root, and each view creation
            // installs the root again.
            replaceFragment(fragment, false)
        }

        return view
    }

    fun popFragment() {
        if (!isAdded) {
            return
        }

        val fm = childFragmentManager
        if (fm.backStackEntryCount > 0) {
            // Entry 0 is the oldest, so popping it inclusively removes every entry: with three
            // stacked fragments, all three go and only the root remains.
            val entry = fm.getBackStackEntryAt(0)
            fm.popBackStackImmediate(entry.id, FragmentManager.POP_BACK_STACK_INCLUSIVE)

            val replacementFragment = fragment

            if (replacementFragment != null) {
                // The root's hint may have been set to false by addFragment, so it is restored
                // here.
                replacementFragment.userVisibleHint = true
            }
        }
    }



    fun replaceFragment(fragment: Fragment, addToBackstack: Boolean) {
        if (!isAdded) {
            return
        }

        if (addToBackstack) {
            childFragmentManager
                .beginTransaction()
                .replace(R.id.hosted_fragment, fragment)
                .addToBackStack(null)
                .commit()
        } else {
            childFragmentManager
                .beginTransaction()
                .replace(R.id.hosted_fragment, fragment)
                .commit()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // topFragment falls back to the root when no children exist.
        val topFragment = topFragment()
        if (topFragment != null) {
            topFragment.userVisibleHint = isVisibleToUser
        }
    }

    companion object {
        /**  Creates a wrapper fragment that hosts a fragment, with inner fragments  */
        fun newInstance(fragment: Fragment): HostFragment {
            val f = HostFragment()
            f.fragment = fragment
            return f
        }
    }
}
