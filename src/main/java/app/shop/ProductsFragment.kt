/*
 * Shows the products of one shop subcategory in a list. newInstance stores the subcategory in the
 * arguments. onCreateView inflates the binding, and loadSubcategory then reads the subcategory
 * back, copies the category and subcategory keys onto each product, binds the subcategory to the
 * layout and attaches a ProductAdapter. updateToolbar runs when the view is created, on start and
 * when the page becomes visible, and it sets the title only while a ProductsFragment is current.
 */
package app.shop

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.BaseFragment
import app.databinding.ShopSubcategoryBindingBase
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.activities.MainActivity
import com.zenmelin.puppr.shop.model.ShopSubcategory

class ProductsFragment: BaseFragment() {
    override fun asFragment(): Fragment {
        return this
    }

    companion object {
        /**
         * The key must match the one loadSubcategory reads.
         */
        fun newInstance(subcategory: ShopSubcategory): ProductsFragment {
            val fragment = ProductsFragment()
            fragment.arguments = bundleOf(
                "subcategory" to subcategory
            )
            return fragment
        }
    }

    private var title = ""
    lateinit var binding: ShopSubcategoryBindingBase;

    /**
     * Must run after binding is assigned. Without a "subcategory" argument, the title stays empty
     * and no adapter is set.
     */
    fun loadSubcategory() {
        this.arguments?.let { arguments ->
            if(arguments.containsKey("subcategory")) {
                val subcategory = arguments.getSerializable("subcategory") as ShopSubcategory
                title = subcategory.name

                subcategory.products.forEach { product ->
                    product.categoryKey = subcategory.categoryKey
                    product.subCategoryKey = subcategory.key
                }

                // The layout reads the subcategory through this binding variable, beside the
                // product list.
                binding.subcategory = subcategory
                binding.productList.layoutManager = LinearLayoutManager(context)
                binding.productList.adapter = ProductAdapter(subcategory.products)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.shop_products_fragment, container, false)
        loadSubcategory()
        updateToolbar()
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        updateToolbar()
    }

    fun updateToolbar() {
        if(activity == null) return

        (activity as MainActivity).updateToolbar()
        (activity as MainActivity).updateToolbar()

        // The check is by type, so any ProductsFragment in front gets this fragment's title.
        if ((activity as MainActivity).getCurrentFragment() is ProductsFragment)
            (activity as MainActivity).setToolbarTitle(title)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Unlike CategoryFragment, only the toolbar is refreshed here; the list is not redrawn.
        if(isVisibleToUser && activity != null) {
            updateToolbar()
        }
    }
}
