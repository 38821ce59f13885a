/*
 * Stores the wallet's base URL, invoice key, admin key and onboarding flag as one Credentials
 * record in a Proto DataStore. Readers either watch the whole record through the credentials flow
 * or take a one-time snapshot of a single field. Writers rebuild the current record through
 * updateData, so any field not passed in keeps its stored value.
 */
package com.evnovio.gudariwallet.security

import android.content.Context
import androidx.datastore.core.DataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import timber.log.Timber

/**
 * SecretStore implementation backed by Jetpack DataStore (Proto).
 */
class EncryptedSecretStore(
    context: Context
) : SecretStore {

    private val TAG = "EncryptedSecretStore"

    private val dataStore: DataStore<Credentials> = CredentialsDataStore.getInstance(context)

    override val credentials: Flow<Credentials> get() = dataStore.data

    /**
     * Each getter returns the first value the data flow emits, which is the stored snapshot at
     * call time. It suspends until DataStore has read its file.
     */
    override suspend fun invoiceKey(): String {
        return dataStore.data.map { it.invoiceKey }.first()
    }

    override suspend fun adminKey(): String {
        return dataStore.data.map { it.adminKey }.first()
    }

    override suspend fun baseUrl(): String {
        return dataStore.data.map { it.baseUrl }.first()
    }

    override suspend fun isOnboarded(): Boolean {
        return dataStore.data.map { it.isOnboarded }.first()
    }

    override suspend fun saveCredentials(baseUrl: String, invoiceKey: String, adminKey: String) {
        // Only the lengths of the values are logged, never the values themselves.
        Timber.i("Saving credentials — baseUrl length: ${baseUrl.length}, invoiceKey length: ${invoiceKey.length}, adminKey length: ${adminKey.length}")
        // updateData applies this transform as one atomic read-modify-write, so all three fields
        // land together.
        dataStore.updateData { current: Credentials ->
            current.toBuilder()
                .setBaseUrl(baseUrl)
                .setInvoiceKey(invoiceKey)
                .setAdminKey(adminKey)
                .build()
        }
        Timber.i("Credentials saved and DataStore updated")
    }

    /**
     * Building from current keeps the other fields. For example, after
     * saveCredentials("u","i","a"), calling saveBaseUrl("v") still leaves invoice key "i" and
     * admin key "a".
     */
    override suspend fun saveBaseUrl(baseUrl: String) {
        dataStore.updateData { current: Credentials ->
            current.toBuilder()
                .setBaseUrl(baseUrl)
                .build()
        }
        Timber.i("BaseUrl saved and DataStore updated")
    }

    override suspend fun saveInvoiceKey(invoiceKey: String) {
        dataStore.updateData { current: Credentials ->
            current.toBuilder()
                .setInvoiceKey(invoiceKey)
                .build()
        }
        Timber.i("InvoiceKey saved and DataStore updated")
    }

    override suspend fun saveAdminKey(adminKey: String) {
        dataStore.updateData { current: Credentials ->
            current.toBuilder()
                .setAdminKey(adminKey)
                .build()
        }
        Timber.i("AdminKey saved and DataStore updated")
    }

    /**
     * This only ever sets the flag to true, and no method in this class clears it.
     */
    override suspend fun setOnboarded() {
        dataStore.updateData { current: Credentials ->
            current.toBuilder()
                .setIsOnboarded(true)
                .build()
        }
    }
}
