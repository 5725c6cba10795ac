/*
 * Checks InputValidator's answers for the e-mail and password fields: blank and malformed e-mails,
 * the six-character password minimum, and that validate reports an e-mail fault ahead of a
 * password fault.
 */
package app.auth

import app.auth.InputValidator.ValidationResult.EMAIL_EMPTY
import app.auth.InputValidator.ValidationResult.EMAIL_INVALID
import app.auth.InputValidator.ValidationResult.PASSWORD_EMPTY
import app.auth.InputValidator.ValidationResult.PASSWORD_INVALID
import app.auth.InputValidator.ValidationResult.VALID
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InputValidatorTest {
    @Test
    fun anEMailMustBeGivenAndWellFormed() {
        assertEquals(EMAIL_EMPTY, InputValidator.validateEmail(null))
        // Whitespace alone counts as empty, not as invalid.
        assertEquals(EMAIL_EMPTY, InputValidator.validateEmail("  "))
        assertEquals(EMAIL_INVALID, InputValidator.validateEmail("owner"))
        // An @ with nothing after it is still malformed.
        assertEquals(EMAIL_INVALID, InputValidator.validateEmail("owner@"))
        assertEquals(VALID, InputValidator.validateEmail("owner@example.com"))
    }

    @Test
    fun aPasswordNeedsSixCharactersAndTheEMailIsReportedFirst() {
        assertEquals(PASSWORD_EMPTY, InputValidator.validate("owner@example.com", ""))
        // With 12345 failing and 123456 passing, the minimum length is exactly six.
        assertEquals(PASSWORD_INVALID, InputValidator.validate("owner@example.com", "12345"))
        assertEquals(VALID, InputValidator.validate("owner@example.com", "123456"))
        // Both fields are bad here, yet only the e-mail fault is returned.
        assertEquals(EMAIL_INVALID, InputValidator.validate("owner", "1"))
    }
}
