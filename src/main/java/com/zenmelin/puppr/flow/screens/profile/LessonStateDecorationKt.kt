@file:JvmName("LessonStateDecorationKt")

package com.zenmelin.puppr.flow.screens.profile

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * A view being removed reports NO_POSITION, so it never counts as first.
 */
internal fun RecyclerView.isFirst(view: View) = getChildAdapterPosition(view) == 0
