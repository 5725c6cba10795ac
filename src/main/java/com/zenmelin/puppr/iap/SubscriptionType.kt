/*
 * Maps a stored subscription name to an entry that carries its display string resource.
 */
package com.zenmelin.puppr.iap

import com.zenmelin.dogtrainer.R

enum class SubscriptionType (val resId : Int) {
    LiveChatTrial(R.string.livechat_trial_sub),
    AllAccess(R.string.all_access_sub);

    companion object {
        /**
         * Only the exact text "LiveChatTrial" gives LiveChatTrial; anything else falls back to
         * AllAccess.
         */
        fun fromString(type:String) : SubscriptionType {
            return if(type == "LiveChatTrial")
                LiveChatTrial
            else
                AllAccess
        }
    }
}
