/*
 * Lists the subcategories of one category passed in as a serialized argument, and tapping a row
 * shows a ShopProductsFragment for that subcategory through the host activity. newInstance stores
 * the category, and onCreateView inflates the layout before setup reads it back and builds the
 * adapter. The toolbar is refreshed at creation, at start and on becoming visible, and the title
 * is set only while a fragment of this type is on top.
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
import com.zenmelin.puppr.databinding.ShopFragmentBinding
import com.zenmelin.puppr.flow.BackStackFragment
import com.zenmelin.puppr.shop.model.ShopCategory

class ShopSubcategoryFragment : BackStackFragment() {

    companion object {
        /**
         * newInstance and setup must share this key.
         */
        private const val CATEGORY = "category"

        fun newInstance(category: ShopCategory): ShopSubcategoryFragment {
            val fragment = ShopSubcategoryFragment()
            fragment.arguments = bundleOf(CATEGORY to category)

            return fragment
        }
    }

    override fun getRootFragment(): Fragment = this

    lateinit var binding: ShopFragmentBinding
    /**
     * Set by setup from the category name and empty until then.
     */
    var title = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.shop_fragment, container, false)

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

        // Besides the toolbar, every row is bound again; the safe call skips this if no adapter
        // was set.
        if (isVisibleToUser && activity != null) {
            setupToolbar()
            binding.rvShop.adapter?.notifyDataSetChanged()
        }
    }

    fun setup() {
        arguments?.takeIf { it.containsKey(CATEGORY) }?.apply {
            val category = getSerializable(CATEGORY) as ShopCategory
            title = category.name

            // The key is written in place, so ShopProductsFragment can later copy it onto each
            // product.
            for (subcategory in category.subcategories) {
                subcategory.categoryKey = category.key
            }

            binding.rvShop.layoutManager = LinearLayoutManager(context)
            // The tap callback casts the activity at click time and builds a new products fragment
            // for the tapped subcategory.
            binding.rvShop.adapter = ShopSubcategoryAdapter(category.subcategories) {
                (activity as MainActivity).showFragment(ShopProductsFragment.newInstance(it))
            }
        }
    }

    fun setupToolbar() {
        // Without an activity nothing is updated; the casts below assume a MainActivity host.
        if (activity == null) {
            return
        }

        (activity as MainActivity).updateToolbar()
        (activity as MainActivity).resetToolbar()

        val currentTopFragment = (activity as MainActivity).getCurrentFragment()
        // Matched by type; if another kind of fragment is on top, no title is set here.
        if (currentTopFragment is ShopSubcategoryFragment) {
            (activity as MainActivity).setToolbarTitle(title)
        }
    }

}
