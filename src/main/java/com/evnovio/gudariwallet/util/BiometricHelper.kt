/*
 * Finds the hosting FragmentActivity for a Context, checks whether strong biometrics or the device
 * credential can be used, and shows a BiometricPrompt that accepts either. prompt needs a
 * FragmentActivity, which resolveActivity can extract from a wrapped Context. canAuthenticate and
 * prompt use the same authenticator set, so a true check matches what the prompt will accept.
 */
package com.evnovio.gudariwallet.util

import android.content.Context
import android.content.ContextWrapper
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import timber.log.Timber

object BiometricHelper {

    private const val TAG = "BiometricHelper"

    /**
     * Walks the baseContext chain through each ContextWrapper and returns null once it reaches a
     * non-wrapper without finding a FragmentActivity.
     */
    fun resolveActivity(context: Context): FragmentActivity? {
        var ctx = context
        while (ctx is ContextWrapper) {
            if (ctx is FragmentActivity) return ctx
            ctx = ctx.baseContext
        }
        return null
    }

    /**
     * Any status other than BIOMETRIC_SUCCESS, such as no enrolled credential, yields false.
     */
    fun canAuthenticate(context: Context): Boolean =
        BiometricManager.from(context).canAuthenticate(
            BiometricManager.Authenticators.BIOMETRIC_STRONG or
            BiometricManager.Authenticators.DEVICE_CREDENTIAL
        ) == BiometricManager.BIOMETRIC_SUCCESS

    fun prompt(
        activity: FragmentActivity,
        title: String = "Confirm Payment",
        subtitle: String,
        onSuccess: () -> Unit,
        onError: (Int, CharSequence) -> Unit = { _, _ -> },
    ) {
        // The main executor makes onSuccess and onError run on the main thread.
        val executor = ContextCompat.getMainExecutor(activity)
        val biometricPrompt = BiometricPrompt(
            activity, executor,
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) = onSuccess()
                override fun onAuthenticationError(code: Int, msg: CharSequence) {
                    // User cancel and the negative button end silently, so onError is only called
                    // for real failures; failed attempts are not overridden and leave the prompt
                    // open.
                    if (code == BiometricPrompt.ERROR_USER_CANCELED ||
                        code == BiometricPrompt.ERROR_NEGATIVE_BUTTON) return
                    Timber.e("Biometric error $code: $msg")
                    onError(code, msg)
                }
            }
        )
        val info = BiometricPrompt.PromptInfo.Builder()
            .setTitle(title)
            .setSubtitle(subtitle)
            .setAllowedAuthenticators(
                BiometricManager.Authenticators.BIOMETRIC_STRONG or
                BiometricManager.Authenticators.DEVICE_CREDENTIAL
            )
            .build()
        biometricPrompt.authenticate(info)
    }
}
