/*
 * Glide transition factory that shows images from the memory cache or data disk cache at once and
 * cross-fades those from any other source.
 */
package com.zenmelin.puppr.utils

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.request.transition.DrawableCrossFadeTransition
import com.bumptech.glide.request.transition.NoTransition
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.request.transition.TransitionFactory

class DrawableDownloadOnlyCrossFadeFactory : TransitionFactory<Drawable> {
    /**
     * One shared 300 ms fade; true turns on cross-fading, so the previous drawable fades out as
     * the new one fades in.
     */
    private val resourceTransition = DrawableCrossFadeTransition(300, true)
    override fun build(
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Transition<Drawable> =
        if (dataSource == DataSource.MEMORY_CACHE || dataSource == DataSource.DATA_DISK_CACHE) NoTransition.get() else resourceTransition
}
