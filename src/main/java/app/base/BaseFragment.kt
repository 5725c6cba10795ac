/*
 * Requires each subclass to name, through asFragment, the Fragment it stands for.
 */
package app.base

import androidx.fragment.app.Fragment

/**
 * Base of the screens that MainActivity shows inside a tab's HostFragment.
 */
abstract class BaseFragment : Fragment() {

    abstract fun asFragment(): Fragment
}
