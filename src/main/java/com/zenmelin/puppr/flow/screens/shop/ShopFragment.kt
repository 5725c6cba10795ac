/*
 * Lists the shop's top-level categories and opens a subcategory fragment for the one tapped. The
 * view model is asked to fetch shop data before the adapter is built on its shopData list. The
 * activity's toolbar is reset in onCreateView, in onStart and whenever the fragment becomes
 * visible. The buy menu item is hidden when the fragment stops being visible.
 */
package com.zenmelin.puppr.flow.screens.shop

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.zenmelin.puppr.R
import com.zenmelin.puppr.activities.MainActivity
import com.zenmelin.puppr.databinding.ShopFragmentBinding
import com.zenmelin.puppr.flow.BackStackFragment
import com.zenmelin.puppr.viewmodels.ShopViewModel

class ShopFragment : BackStackFragment() {
    val viewModel: ShopViewModel by viewModels()
    lateinit var binding: ShopFragmentBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.shop_fragment, container, false)

        viewModel.fetchShopData()

        setup()
        setupToolbar()

        return binding.root
    }

    fun setup() {
        binding.rvShop.layoutManager = LinearLayoutManager(context)
        binding.rvShop.adapter = ShopCategoryAdapter(viewModel.shopData) {
            (activity as MainActivity).showFragment(ShopSubcategoryFragment.newInstance(it))
        }
    }

    fun setupToolbar() {
        activity?.apply {
            (this as MainActivity).updateToolbar()
            resetToolbar()

            // The toolbar belongs to the activity, so the title is set only when this fragment is
            // the current one; otherwise it stays as resetToolbar left it.
            if (getCurrentFragment() is ShopFragment) setToolbarTitle(getString(R.string.shop_toolbar_title))
        } ?: return
    }

    override fun onStart() {
        super.onStart()
        setupToolbar()
    }

    override fun getRootFragment() = this

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            activity?.let {
                setupToolbar()
                // Rebinds every row from the list the adapter holds.
                binding.rvShop.adapter?.notifyDataSetChanged()
            }
        } else {
            activity?.apply {
                (this as MainActivity).hideMenuItem(R.id.buy)
            }
        }
    }
}
