/*
 * Shows one shop category as a list of its subcategories and opens a ProductsFragment for the
 * subcategory that is tapped. newInstance stores the category in the fragment arguments.
 * onCreateView inflates the binding, and loadCategory then reads the category back, stamps its key
 * on each subcategory and fills the list. updateToolbar runs when the view is created, on start
 * and when the page becomes visible, and it sets the title only while the activity reports a
 * CategoryFragment as current.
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
import app.databinding.ShopListBindingBase
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.activities.MainActivity
import com.zenmelin.puppr.shop.model.ShopCategory

class CategoryFragment: BaseFragment() {
    override fun asFragment(): Fragment {
        return this
    }

    companion object {
        /**
         * The argument key must match the one loadCategory looks up, or the screen stays empty.
         */
        fun newInstance(category: ShopCategory): CategoryFragment {
            val fragment = CategoryFragment()
            fragment.arguments = bundleOf(
                "category" to category
            )
            return fragment
        }
    }

    private var title = ""
    lateinit var binding: ShopListBindingBase;

    /**
     * Must run after binding is assigned in onCreateView. With no "category" argument nothing is
     * set, so the title stays empty and the list has no adapter.
     */
    fun loadCategory() {
        this.arguments?.let { arguments ->
            if(arguments.containsKey("category")) {
                val category = arguments.getSerializable("category") as ShopCategory
                title = category.name

                // Each subcategory carries its parent's key so that ProductsFragment can copy it
                // onto every product.
                category.subcategories.forEach { sub ->
                    sub.categoryKey = category.key
                }

                binding.productList.layoutManager = LinearLayoutManager(context)
                // A tap replaces this screen through the host activity, and the cast requires that
                // host to be MainActivity.
                binding.productList.adapter = SubcategoryAdapter(category.subcategories) { subcategory ->
                    (activity as MainActivity).showFragment(ProductsFragment.newInstance(subcategory))
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.shop_fragment, container, false)
        loadCategory()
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

        // The check is by type, not identity, so any CategoryFragment in front gets this
        // fragment's title.
        if ((activity as MainActivity).getCurrentFragment() is CategoryFragment)
            (activity as MainActivity).setToolbarTitle(title)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // When the page is shown, the visible rows are rebound as well as the toolbar refreshed.
        if(isVisibleToUser && activity != null) {
            updateToolbar()
            binding.productList.adapter?.notifyDataSetChanged()
        }
    }
}
