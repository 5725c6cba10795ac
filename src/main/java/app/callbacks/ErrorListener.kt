/*
 * Failures arrive as an AuthError, which a listener can show through handleFailure.
 */
package app.callbacks

/**
 * Hears when an account call starts and when it fails.
 */
interface ErrorListener {
    fun onStart()
    fun onError(error: AuthError)
}
