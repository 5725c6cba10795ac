/*
 * Each value carries the string resource of its user message, and handleFailure shows that message
 * as a long toast, so any value can be passed where an AuthRepository.Callback is wanted.
 */
package app.callbacks

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import app.auth.AuthRepository
import com.zenmelin.dogtrainer.R

/**
 * Why an account call failed; com.zenmelin.puppr.auth.toReason maps a failed task to one.
 */
enum class AuthError(@StringRes val message: Int) : AuthRepository.Callback {
    TOKEN_ERROR(R.string.error_token),
    NO_ACCOUNT(R.string.error_no_account),
    EMAIL_ALREADY_IN_USE(R.string.error_email_in_use),
    WEAK_PASSWORD(R.string.error_password_too_short),
    INVALID_EMAIL(R.string.error_email_invalid),
    WRONG_PASSWORD(R.string.error_wrong_password),
    REAUTH_IS_REQUIRED(R.string.error_reauth_required),
    UNKNOWN(R.string.unknown_error);

    override fun handleFailure(context: Context) {
        // Toast.makeText takes the resource id directly, so no getString call is needed.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }
}
