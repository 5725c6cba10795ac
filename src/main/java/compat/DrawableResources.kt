package compat

typealias DrawableResources = androidx.core.content.ContextCompat
