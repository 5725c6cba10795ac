/*
 * Reads a new ShopRepository only while categories is empty, so later calls reuse the loaded list
 * and an empty result is read again on the next call.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.zenmelin.puppr.repositories.ShopRepository
import com.zenmelin.puppr.shop.model.ShopCategory

/**
 * The shop's categories, read once from the catalogue that ships with the app.
 */
class ShopViewModel(application: Application) : AndroidViewModel(application) {
    val categories = mutableListOf<ShopCategory>()

    fun loadCategories() {
        if (categories.isEmpty()) {
            categories.addAll(ShopRepository().fetchData(getApplication()))
        }
    }
}
