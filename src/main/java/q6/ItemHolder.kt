package q6

typealias ItemHolder = app.adapter.support.ItemViewHolder
