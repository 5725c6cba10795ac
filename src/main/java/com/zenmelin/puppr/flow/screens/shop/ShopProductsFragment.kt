/*
 * Shows the products of one subcategory passed in as a serialized argument. newInstance stores the
 * subcategory in the arguments. onCreateView inflates the layout, then setup reads the subcategory
 * back, writes its keys onto each product and hands the list to a ShopProductAdapter. setupToolbar
 * runs at creation, at every start and whenever the fragment becomes visible to the user, and it
 * sets the title only while a fragment of this type is the activity's current one.
 */
package com.zenmelin.puppr.flow.screens.shop

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.zenmelin.puppr.R
import com.zenmelin.puppr.activities.MainActivity
import com.zenmelin.puppr.databinding.ShopProductsFragmentBinding
import com.zenmelin.puppr.flow.BackStackFragment
import com.zenmelin.puppr.shop.model.ShopSubcategory

class ShopProductsFragment : BackStackFragment() {

    companion object {
        /**
         * newInstance and setup must use this same key, or setup finds nothing and binds no list.
         */
        private const val SUBCATEGORY = "subcategory"

        fun newInstance(subcategory: ShopSubcategory): ShopProductsFragment {
            val fragment = ShopProductsFragment()
            fragment.arguments = bundleOf(SUBCATEGORY to subcategory)

            return fragment
        }
    }

    override fun getRootFragment(): Fragment = this

    lateinit var binding: ShopProductsFragmentBinding
    /**
     * Filled by setup from the subcategory name; it stays empty if the arguments lack the key.
     */
    var title = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.shop_products_fragment, container, false)

        // setup writes to binding, so it must come after the inflate above.
        setup()
        setupToolbar()
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        setupToolbar()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (isVisibleToUser && activity != null) {
            setupToolbar()
        }
    }

    fun setup() {
        // With no arguments or no key, nothing is bound and the list stays empty.
        arguments?.takeIf { it.containsKey(SUBCATEGORY) }?.apply {
            val subcategory = getSerializable(SUBCATEGORY) as ShopSubcategory
            title = subcategory.name

            // Products are changed in place, before the adapter sees them, so each one carries
            // both keys of the subcategory it was shown under.
            for (product in subcategory.products) {
                product.categoryKey = subcategory.categoryKey
                product.subCategoryKey = subcategory.key
            }

            binding.subcategory = subcategory
            binding.rvProducts.layoutManager = LinearLayoutManager(context)
            binding.rvProducts.adapter = ShopProductAdapter(subcategory.products)
        }
    }

    fun setupToolbar() {
        // Before attach there is no activity; the casts below assume the host is a MainActivity.
        if (activity == null) {
            return
        }

        (activity as MainActivity).updateToolbar()
        (activity as MainActivity).resetToolbar()

        val currentTopFragment = (activity as MainActivity).getCurrentFragment()
        // The check is by type, so a different fragment on top means no title is set here.
        if (currentTopFragment is ShopProductsFragment) {
            (activity as MainActivity).setToolbarTitle(title)
        }
    }

}
