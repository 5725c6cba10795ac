package app.video

typealias VideoStore = media.VideoStore
typealias GlideApp = com.zenmelin.puppr.utils.GlideApp
typealias ImageTransformation = com.zenmelin.puppr.utils.DrawableDownloadOnlyCrossFadeFactory
