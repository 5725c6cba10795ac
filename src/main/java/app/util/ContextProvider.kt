package app.util

typealias ContextProvider = com.facebook.FacebookSdk
