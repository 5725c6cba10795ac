// Stand-in for Adapper's SelectionManager (com.scopely:adapper), which no registry here serves: the type of the list's selection handed to each bind (ListAdapper keeps none).
package com.scopely.adapper.interfaces;

public interface SelectionManager<T> {
}
