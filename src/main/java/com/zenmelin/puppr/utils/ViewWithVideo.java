/*
 * Contract for views that show a thumbnail until their video plays. Callers use the video's height
 * and Y position together with getTop to place it.
 */
package com.zenmelin.puppr.utils;

import android.widget.VideoView;

/**
 * Implemented by views that swap a thumbnail for playing video.
 */
public interface ViewWithVideo {
    int getVideoHeight();

    int getVideoY();

    VideoView getVideo();

    /** The view's own top, as View gives it. */
    int getTop();

    void showThumbnail();

    void playVideo();

    void pauseVideo();

    /** Stops the video that was playing when another one is played; playVideo resumes it. */
    default void stopVideo() {
        pauseVideo();
    }
}
