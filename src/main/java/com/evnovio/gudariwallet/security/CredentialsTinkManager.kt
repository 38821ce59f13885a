package com.evnovio.gudariwallet.security

import android.content.Context
import com.google.crypto.tink.KeyTemplates
import com.google.crypto.tink.StreamingAead
import com.google.crypto.tink.integration.android.AndroidKeysetManager
import com.google.crypto.tink.streamingaead.StreamingAeadConfig
import timber.log.Timber

/**
 * Initialises and vends the Tink [StreamingAead] primitive used by
 * [CredentialsSerializer] to encrypt and decrypt the credentials DataStore.
 *
 * Security design:
 * - Master key lives inside Android Keystore — it can never be exported
 * - Data-encryption keyset is itself encrypted with the master key via
 * AndroidKeysetManager and persisted in SharedPreferences
 * - Associated data (AAD) binds ciphertext to a specific use-case string,
 * preventing replay attacks against a different file or context
 */
object CredentialsTinkManager {

    private const val TAG = "CredentialsTinkManager"

    // Constants
    private const val KEYSET_PREF_FILE = "credentials_tink_keyset_prefs"
    /**
     * The pref file, pref key and master key URI identify persisted state; renaming any of them
     * loses the existing keyset, so stored credentials can no longer be decrypted and get reset to
     * defaults.
     */
    private const val KEYSET_PREF_KEY = "credentials_tink_keyset"
    private const val MASTER_KEY_URI = "android-keystore://credentials_master_key"
    /**
     * Only used when no keyset is stored yet; changing it does not alter an existing keyset.
     */
    private const val KEY_TEMPLATE = "AES256_GCM_HKDF_4KB"

    /**
     * Runs once, on first access to this object, before getOrCreateStreamingAead, so the
     * StreamingAead key managers are registered before the template is used.
     */
    init {
        // TINK CORE INITIALIZATION
        // This is mandatory to initialize the library (KeyTypes, etc.)
        StreamingAeadConfig.register()
        Timber.d("StreamingAeadConfig registered")
    }

    /**
     * Returns (or creates) the [StreamingAead] primitive bound to the given context.
     *
     * - First call: generates a new keyset from the AES256_GCM_HKDF_4KB template,
     * wraps it with the Android Keystore master key, and stores the encrypted
     * keyset in SharedPreferences.
     * - Subsequent calls: deserialises the persisted, Keystore-encrypted keyset.
     *
     * Thread-safe: the returned StreamingAead instance is immutable and safe to use
     * from multiple coroutines concurrently.
     *
     * @param context Application context (not Activity — avoids context leak)
     */
    fun getOrCreateStreamingAead(context: Context): StreamingAead {
        // Nothing is cached here: each call rebuilds the keyset manager and rereads
        // SharedPreferences, and CredentialsDataStore calls it once per DataStore it creates.
        return try {
            // AndroidKeysetManager handles:
            //   1. Keystore master key creation / retrieval
            //   2. Keyset generation from template
            //   3. dek encryption with master key
            //   4. Persistence in SharedPreferences (already encrypted, safe for SharedPrefs)
            val handle = AndroidKeysetManager.Builder()
                .withSharedPref(context, KEYSET_PREF_KEY, KEYSET_PREF_FILE)
                .withKeyTemplate(KeyTemplates.get(KEY_TEMPLATE))
                .withMasterKeyUri(MASTER_KEY_URI)
                .build()
                .keysetHandle

            // Logs key count and primary key ID only, no key material.
            Timber.i(
                "Keyset loaded — key count: ${handle.size()}, " +
                        "primary key ID: ${handle.primary.id}"
            )
            val aead = handle.getPrimitive(StreamingAead::class.java)
            Timber.i("StreamingAead primitive acquired successfully")
            aead

        } catch (e: Exception) {
            // GeneralSecurityException indicates Keystore is unavailable or keyset corrupted.
            Timber.e("Failed to initialise StreamingAead — Keystore may be unavailable", e)
            // Rethrown so CredentialsDataStore.getInstance fails instead of producing a store that
            // cannot encrypt.
            throw e
        }
    }
}
