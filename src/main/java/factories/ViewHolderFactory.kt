package factories

typealias ViewHolderFactory<M, V> = app.adapter.model.ViewHolderFactory<M, V>
