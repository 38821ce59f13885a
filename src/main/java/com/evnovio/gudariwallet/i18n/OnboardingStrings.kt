package com.evnovio.gudariwallet.i18n

/**
 * Translations for the onboarding screens.
 */
data class OnboardingStrings(
    // Wallet connection
    val title: String,
    val subtitle: String,
    val serverUrl: String,
    val serverUrlHint: String,
    val invoiceKey: String,
    val invoiceKeySubtitle: String,
    val pasteInvoiceKey: String,
    val adminKey: String,
    val adminKeySubtitle: String,
    val pasteAdminKey: String,
    val showAdminKey: String,
    val hideAdminKey: String,
    val connect: String,
    val fieldsRequired: String,
    val back: String,
    val next: String,
    val done: String,

    // Permissions
    val notificationsTitle: String,
    val notificationsSubtitle: String,
    val notificationsAlreadyGranted: String,
    val allowNotifications: String,
    val notificationsNote: String,
    val notificationsAutoGranted: String,

    val batteryTitle: String,
    val batterySubtitle: String,
    val openSettings: String,
    val batteryNote: String,
    val batteryAlreadyUnrestricted: String,

    // Payment history sync
    val paymentHistory: String,
    val paymentHistorySubtitle: String,
    val syncNow: String,
    val skipForNow: String,
    val syncScheduled: String,
    val continueToApp: String,
    val connecting: String,
    val paymentsFetchedTotal: (fetched: Int, total: Int) -> String,
    val paymentsSynced: (count: Int) -> String,
    val syncComplete: String,
    val syncFailed: String,
    val scheduleForLater: String,
    val scheduleSync: String,
    val schedule: String,
    val cancel: String,
)
