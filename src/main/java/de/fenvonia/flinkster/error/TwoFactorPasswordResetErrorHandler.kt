/*
 * Maps the error code of a two-factor password reset to a title and message string resource pair
 * for the caller to show. Any code it does not list goes to the caller's fallback.
 */
package de.fenvonia.flinkster.error

import de.fenvonia.flinkster.R
import de.fenvonia.flinkster.api.hal3.model.HAL3Error

object TwoFactorPasswordResetErrorHandler {
    /**
     * Exactly one callback runs per call. errorCallback receives resource ids, not resolved
     * strings, and fallbackHandler receives the original error unchanged. For example, code 4011
     * yields the 4011 title and message ids, while code 4014 reaches fallbackHandler.
     */
    fun handleError(error: HAL3Error, errorCallback: (titleId: Int, msgId: Int) -> Unit, fallbackHandler: (error: HAL3Error) -> Unit) {
        when (error.errorCode) {
            9 -> {
                errorCallback(R.string.two_factor_pw_reset_9_title, R.string.two_factor_pw_reset_9_message)
            }
            9001 -> {
                errorCallback(R.string.two_factor_pw_reset_9001_title, R.string.two_factor_pw_reset_9001_message)
            }
            9002 -> {
                errorCallback(R.string.two_factor_pw_reset_9002_title, R.string.two_factor_pw_reset_9002_message)
            }
            4010 -> {
                errorCallback(R.string.two_factor_pw_reset_4010_title, R.string.two_factor_pw_reset_4010_message)
            }
            4011 -> {
                errorCallback(R.string.two_factor_pw_reset_4011_title, R.string.two_factor_pw_reset_4011_message)
            }
            4012 -> {
                errorCallback(R.string.two_factor_pw_reset_4012_title, R.string.two_factor_pw_reset_4012_message)
            }
            4013 -> {
                errorCallback(R.string.two_factor_pw_reset_4013_title, R.string.two_factor_pw_reset_4013_message)
            }

            else -> fallbackHandler(error)
        }
    }
}
