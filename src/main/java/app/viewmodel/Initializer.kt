/*
 * Pairs a ViewModel class with the lambda that builds it from creation extras.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras

class Initializer(
    val clazz: Class<*>,
    val initializer: (CreationExtras) -> ViewModel
)
