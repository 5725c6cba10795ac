// Stand-in for Adapper's ViewProviderImpl (com.scopely:adapper), which no registry here serves: inflates one layout per item and binds the item to it.
package com.scopely.adapper.impls;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.scopely.adapper.interfaces.SelectionManager;

public abstract class ViewProviderImpl<T, V extends View> {
    private final int layout;

    public ViewProviderImpl(int layout) {
        this.layout = layout;
    }

    public int getViewType(T model) {
        return layout;
    }

    public View create(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    public abstract void bind(V view, T model, int position, SelectionManager<?> selectionManager);
}
