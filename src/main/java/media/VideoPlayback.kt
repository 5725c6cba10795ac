package media

typealias VideoPlayback = com.zenmelin.puppr.utils.ViewWithVideo
