package storage

typealias PreferenceStorage = com.yarolegovich.mp.io.StorageModule
