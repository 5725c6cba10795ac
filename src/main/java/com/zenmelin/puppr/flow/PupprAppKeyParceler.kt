package com.zenmelin.puppr.flow

import android.os.Parcelable

import flow.KeyParceler

/**
 * Keys are Parcelable themselves, so they are passed through unchanged.
 */

class PupprAppKeyParceler : KeyParceler {

    override fun toParcelable(key: Any): Parcelable {
        // A non-Parcelable key throws ClassCastException.
        return key as Parcelable
    }

    override fun toKey(parcelable: Parcelable): Any {
        return parcelable
    }
}
