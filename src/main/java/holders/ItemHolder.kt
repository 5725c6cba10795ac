package holders

typealias ItemHolder = app.adapter.support.ItemViewHolder
typealias ItemViewHolder = app.adapter.support.ItemViewHolder
