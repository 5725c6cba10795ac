/*
 * Adapts ViewHolderFactory to two hooks: itemType asks getItemLayout, and bind goes to
 * setViewData. The constructor registers only the one layout passed in.
 */
package factories

import android.view.View
import app.adapter.support.ItemViewHolder

/**
 * A factory for one layout, whose rows are set up by [setViewData].
 */
abstract class SingleLayoutViewHolderFactory<V : View, M>(layout: Int) :
    app.adapter.model.ViewHolderFactory<M, V>(intArrayOf(layout)) {

    abstract fun getItemLayout(item: M?): Int

    abstract fun setViewData(view: V?, item: M?, position: Int, viewHolder: ItemViewHolder?)

    override fun itemType(model: M) = getItemLayout(model)

    override fun bind(view: V, model: M, position: Int, holder: ItemViewHolder?) =
        setViewData(view, model, position, holder)
}
