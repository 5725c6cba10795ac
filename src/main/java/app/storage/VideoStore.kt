package app.storage

typealias VideoStore = media.VideoStore
