package com.evnovio.gudariwallet.security

import kotlinx.coroutines.flow.Flow

/**
 * Abstraction over credential persistence.
 *
 * All reads are suspending functions.
 * Each field has its own setter; [saveCredentials] stores the three
 * connection fields together.
 *
 * [credentials] is the reactive entry point. Observers receive the full
 * [Credentials] snapshot and decide for themselves which fields they care about.
 */
interface SecretStore {

    /**
     * Observe the full decrypted [Credentials] as a [Flow].
     *
     * Use this where you need reactive updates instead of the individual
     * suspend getters.
     */
    val credentials: Flow<Credentials>

    /** Persist the base URL, invoice key and admin key. */
    suspend fun saveCredentials(baseUrl: String, invoiceKey: String, adminKey: String)

    /** Persist or overwrite the base URL only. */
    suspend fun saveBaseUrl(baseUrl: String)

    /** Persist or overwrite the invoice key only. */
    suspend fun saveInvoiceKey(invoiceKey: String)

    /** Persist or overwrite the admin key only. */
    suspend fun saveAdminKey(adminKey: String)

    /**
     * Mark first-launch onboarding as complete.
     * Separated from [saveCredentials] so importers that don't use
     * the onboarding flow don't need to call this.
     */
    suspend fun setOnboarded()

    // ── Getters ───────────────────────────────────────────────────────────────

    suspend fun baseUrl(): String
    /**
     * Each getter returns a single field once; collect credentials instead when changes must be
     * observed.
     */
    suspend fun invoiceKey(): String
    suspend fun adminKey(): String

    /**
     * Returns true if onboarding has been completed at least once.
     * Lives inside the encrypted store alongside credentials — same threat model.
     */
    suspend fun isOnboarded(): Boolean
}
