/*
 * Reads the URL text from a string resource and starts an ACTION_VIEW intent, so whichever app
 * handles that URL opens it.
 */
package app.helpers

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.annotation.StringRes

object UrlLauncher {
    /** Opens the URL held by the string resource in the browser. */
    fun openUrl(context: Context, @StringRes urlId: Int) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(urlId))))
    }
}
