/*
 * Reports one ValidationResult per call, the first check that fails, so each case can get its own
 * message.
 */
package app.auth

import android.util.Patterns

/**
 * Checks the e-mail and password typed into the sign-in and sign-up forms before they reach the
 * account service. A password needs at least 6 characters.
 */
object InputValidator {
    enum class ValidationResult {
        VALID,
        EMAIL_EMPTY,
        EMAIL_INVALID,
        PASSWORD_EMPTY,
        PASSWORD_INVALID
    }

    private const val MIN_PASSWORD_LENGTH = 6

    /**
     * The e-mail is checked first, so a form with both fields wrong reports the e-mail.
     */
    fun validate(email: String?, password: String?): ValidationResult {
        val emailResult = validateEmail(email)
        if (emailResult != ValidationResult.VALID) return emailResult

        return when {
            // Null and empty both give PASSWORD_EMPTY; a password of only spaces is not empty here
            // and is judged by length, unlike the e-mail's blank check.
            password.isNullOrEmpty() -> ValidationResult.PASSWORD_EMPTY
            // With MIN_PASSWORD_LENGTH at 6, "abcde" (5 characters) gives PASSWORD_INVALID and
            // "abcdef" (6) gives VALID.
            password.length < MIN_PASSWORD_LENGTH -> ValidationResult.PASSWORD_INVALID
            else -> ValidationResult.VALID
        }
    }

    fun validateEmail(email: String?): ValidationResult =
        when {
            email.isNullOrBlank() -> ValidationResult.EMAIL_EMPTY
            !Patterns.EMAIL_ADDRESS.matcher(email).matches() -> ValidationResult.EMAIL_INVALID
            else -> ValidationResult.VALID
        }
}
