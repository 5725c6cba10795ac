/*
 * Shows the shop's categories in a RecyclerView backed by ShopViewModel and keeps the host
 * MainActivity's toolbar in step with this screen. onCreateView inflates the layout, asks the view
 * model to load categories, then attaches an adapter over viewModel.categories whose tap handler
 * opens a CategoryFragment through the activity. The toolbar is refreshed on view creation, on
 * start and when the fragment becomes visible.
 */
package app.shop

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.BaseFragment
import app.databinding.ShopListBindingBase
import app.viewmodel.ShopViewModel
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.activities.MainActivity

class ShopFragment : BaseFragment() {

    lateinit var binding: ShopListBindingBase
    val viewModel: ShopViewModel by viewModels()

    override fun asFragment(): Fragment = this

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.shop_fragment, container, false)
        // Loading runs before setupCategoryList so the adapter is built on viewModel.categories;
        // becoming visible later calls notifyDataSetChanged to redraw the list.
        viewModel.loadCategories()
        setupCategoryList()
        updateToolbar()
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        updateToolbar()
    }

    fun setupCategoryList() {
        binding.productList.layoutManager = LinearLayoutManager(context)
        binding.productList.adapter = ShopCategoryAdapter(viewModel.categories) { category ->
            (activity as MainActivity).showFragment(CategoryFragment.newInstance(category))
        }
    }

    fun updateToolbar(){
        // Returns early when detached, since every later line casts activity to MainActivity.
        if (activity == null){ return }
        (activity as MainActivity).resetToolbar()
        (activity as MainActivity).updateToolbar()
        // The title is set only when MainActivity reports this fragment as current.
        if ((activity as MainActivity).getCurrentFragment() is ShopFragment) {
            (activity as MainActivity).setToolbarTitle(getString(R.string.shop_toolbar_title))
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // Update appearance when ready
        if (isVisibleToUser) {
            //Set toolbar
            if (activity != null) {
                updateToolbar()
                // Refresh category list
                binding.productList.adapter?.notifyDataSetChanged()
            }
        } else {
            if (activity != null){
                (activity as MainActivity).hideMenuItem(R.id.buy)
            }
        }
    }
}
