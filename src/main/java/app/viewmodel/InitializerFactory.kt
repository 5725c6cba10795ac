/*
 * A ViewModel factory that builds a model by finding the initializer registered for the requested
 * class and calling it with the creation extras.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

class InitializerFactory(vararg initializers: app.viewmodel.Initializer) : ViewModelProvider.Factory {

    private val initializers: Array<out app.viewmodel.Initializer> = initializers

    override fun <T : ViewModel> create(modelClass: Class<T>): T = super.create(modelClass)

    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        var viewModel: T? = null
        // Scans every initializer without stopping, so if several share a class, the last one
        // wins.
        this.initializers.forEach {
            if (it.clazz == modelClass) {
                @Suppress("UNCHECKED_CAST")
                viewModel = (it.initializer(extras) as? T)
            }
        }
        // If no initializer matches the requested class, an IllegalArgumentException naming that
        // class is thrown.
        return viewModel ?: throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
    }
}
