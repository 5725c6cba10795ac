// Stand-in for Adapper's ListAdapper (com.scopely:adapper), which no registry here serves: a RecyclerView adapter over a list, with views from a ViewProviderImpl.
package com.scopely.adapper.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.scopely.adapper.impls.ViewProviderImpl;

import java.util.List;

public class ListAdapper<T, V extends View> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<T> list;
    private final ViewProviderImpl<T, V> viewProvider;

    public ListAdapper(List<T> list, ViewProviderImpl<T, V> viewProvider) {
        this.list = list;
        this.viewProvider = viewProvider;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return viewProvider.getViewType(list.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(viewProvider.create(parent, viewType)) {
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // this list has no selection
        viewProvider.bind((V) holder.itemView, list.get(position), position, null);
    }
}
