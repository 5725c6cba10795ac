/*
 * Contract for a view hosting a VideoView, exposing its height and vertical position, thumbnail
 * toggling and playback control.
 */
package com.zenmelin.puppr.utils

import android.widget.VideoView

interface ViewWithVideo {
    val videoHeight: Int
    val videoY: Int
    val video: VideoView
    fun hideThumbnail()
    fun showThumbnail()
    fun startVideo()
    fun pauseVideo()
}
