/*
 * Declares a payload-free singleton, so every use refers to one shared instance.
 */
package com.zenmelin.puppr.events

object UpdatePacksEvent
