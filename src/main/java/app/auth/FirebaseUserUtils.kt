/*
 * Thin helpers between the account layer and the screens: loadProfile calls back at once, on the
 * caller's thread, with the user's uid, and showBadgeUnlocks hands the badges to BadgeDialogs.
 */
package app.auth

import com.google.firebase.auth.FirebaseUser
import com.zenmelin.puppr.activities.MainActivity
import com.zenmelin.puppr.data.content.Badge
import com.zenmelin.puppr.flow.screens.profile.badge.BadgeDialogs

object FirebaseUserUtils {
    /**
     * Hands over the id under which the user's profile (dogs, packs, badges) is kept.
     */
    fun loadProfile(user: FirebaseUser, onLoaded: (String) -> Unit) {
        onLoaded(user.uid)
    }

    fun showBadgeUnlocks(activity: MainActivity, badges: List<Badge>) {
        BadgeDialogs.showUnlockDialog(activity, badges)
    }
}
