/*
 * Collects initializers, each tying a ViewModel class to its builder lambda, and turns them into
 * an InitializerFactory.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

class ViewModelFactoryBuilder {

    private val initializers = mutableListOf<app.viewmodel.Initializer>()

    fun <T : ViewModel> addInitializer(clazz: KClass<T>, initializer: (CreationExtras) -> T) {
        initializers += app.viewmodel.Initializer(clazz.java, initializer)
    }

    fun build(): ViewModelProvider.Factory {
        // The factory receives a snapshot array, so initializers added after build never reach it.
        return InitializerFactory(*initializers.toTypedArray())
    }
}
