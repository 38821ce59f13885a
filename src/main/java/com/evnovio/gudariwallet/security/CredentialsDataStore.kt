package com.evnovio.gudariwallet.security

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.DataStoreFactory
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Singleton holder that constructs the DataStore with the real, initialised
 * CredentialsSerializer.
 */
object CredentialsDataStore {

    private const val TAG = "CredentialsDataStore"

    /**
     * Volatile so the unlocked first check in getInstance sees an instance fully published by
     * another thread.
     */
    @Volatile
    private var instance: DataStore<Credentials>? = null

    /**
     * Returns (or creates) the Tink-encrypted DataStore singleton.
     *
     * The DataStore is always built from the application context of [context],
     * so its lifecycle matches the application.
     */
    fun getInstance(context: Context): DataStore<Credentials> {
        // Double-checked locking: once built, the lock is skipped; the second check stops two
        // threads from each opening a DataStore on the same file, which DataStore does not allow.
        return instance ?: synchronized(this) {
            instance ?: create(context.applicationContext).also { instance = it }
        }
    }

    private fun create(appContext: Context): DataStore<Credentials> {
        // If key setup throws, also never runs and instance stays null, so a later getInstance
        // call retries.
        val streamingAead = CredentialsTinkManager.getOrCreateStreamingAead(appContext)
        val serializer = CredentialsSerializer(streamingAead)

        return DataStoreFactory.create(
            serializer = serializer,
            corruptionHandler = ReplaceFileCorruptionHandler {
                // On corruption, return default (empty/false) instead of crashing.
                // Log is emitted inside CredentialsSerializer.readFrom before this fires.
                Credentials.getDefaultInstance()
            },
            scope = CoroutineScope(Dispatchers.IO + SupervisorJob()),
            produceFile = { File(appContext.filesDir, "datastore/credentials.pb") }
        )
    }
}
