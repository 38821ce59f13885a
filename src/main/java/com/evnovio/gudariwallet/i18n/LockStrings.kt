/*
 * Bundles the display texts for the app lock section, the unlock screen and the biometric dialog
 * into one immutable value, with equality and copy generated by the data class.
 */
package com.evnovio.gudariwallet.i18n

data class LockStrings(
    // Sección App Lock
    val appLockTitle: String,
    val appLockDescription: String,
    val appLockToggleLabel: String,
    val appLockToggleEnabled: String,
    val appLockToggleDisabled: String,

    val appName: String,
    val authenticateToContinue: String,
    val unlockButton: String,

    // Diálogo biométrico
    val biometricPromptTitle: String,
    val biometricPromptSubtitle: String
)
