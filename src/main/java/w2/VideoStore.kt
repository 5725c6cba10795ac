package w2

typealias VideoStore = media.VideoStore
typealias VideoPlayback = com.zenmelin.puppr.utils.ViewWithVideo
