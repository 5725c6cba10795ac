package com.zenmelin.puppr.flow

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Base for fragments that host child fragments.
 *
 * onBackPressed first delegates the back press to visible child BackStackFragments and
 * otherwise pops this fragment's own child back stack.
 */

abstract class BackStackFragment : Fragment() {

    /**
     * Always null: the getter has no backing field and cannot be overridden.
     */
    val navTag: String?
        get() = null


    abstract fun getRootFragment(): Fragment?

    fun onBackPressed(): Boolean {
        val fm = childFragmentManager
        // Visible child stacks get the first chance, so the deepest nested stack pops before this
        // one.
        if (handleBackPressed(fm)) {
            return true
        }

        // Only a fragment marked visible pops its own stack, so hidden tabs keep theirs.
        if (userVisibleHint && fm.backStackEntryCount > 0) {
            // popBackStackImmediate throws this after state is saved; the press still counts as
            // handled.
            try {
                fm.popBackStackImmediate()

                // The newly exposed fragment is marked visible again, since addFragment hid it.
                val top = topFragment()
                if (top != null) {
                    top.userVisibleHint = true
                }
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }

            return true
        }

        return false
    }

    /** Gets the top fragment in the child fragment manager, or the root fragment if there is none. */
    fun topFragment(): Fragment? {
        // The last entry in fragments is taken as the top; falls back to rootFragment when
        // detached or empty.
        return if (isAdded && childFragmentManager.fragments != null
            && !childFragmentManager.fragments.isEmpty()
        ) {
            childFragmentManager
                .fragments[childFragmentManager.fragments.size - 1]
        } else getRootFragment()
    }

    companion object {
        /** Dispatches onBackPressed to the visible BackStackFragments of the supplied
         * fragment manager until one of them handles it.  */
        fun handleBackPressed(fm: FragmentManager): Boolean {
            if (fm.fragments != null) {
                // Stops at the first fragment that consumes the press, in fm.fragments order.
                for (frag in fm.fragments) {
                    if (frag != null && frag.isVisible) {
                        if (frag is BackStackFragment) {
                            val handled = frag.onBackPressed()
                            if (handled) {
                                return true
                            }
                        }
                    }
                }
            }
            return false
        }
    }
}
