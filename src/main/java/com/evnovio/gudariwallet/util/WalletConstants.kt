package com.evnovio.gudariwallet.util

/**
 * Units follow the suffix: _MS is milliseconds and _S is seconds. Renaming the credential file,
 * preference or keystore names below leaves data stored under the old names unread.
 */
object WalletConstants {
    // === FX rate ===
    const val RATE_TTL_MS = 300_000L // 5 minutes

    // === Balance cache ===
    const val BALANCE_CACHE_TTL_MS = 3_600_000L // 1 hour

    // === Payments cache ===
    const val PAYMENTS_CACHE_TTL_MS = 300_000L // 5 minutes
    /**
     * PAYMENTS_SYNC_CHECKPOINT of 100 equals five pages of this size.
     */
    const val PAYMENTS_PAGE_SIZE = 20
    /** Payments sync checkpoint interval. */
    const val PAYMENTS_SYNC_CHECKPOINT = 100

    // === LNURL cache ===
    /** How long a cached LNURL entry is considered fresh (7 days). */
    const val LNURL_CACHE_TTL_MS = 7 * 24 * 60 * 60 * 1000L

    // === WebSocket ===
    const val WS_MAX_ATTEMPTS = 5
    /**
     * Backoff starts at 1 s, and 16 s is 1 s doubled four times.
     */
    const val WS_INITIAL_BACKOFF_MS = 1_000L
    const val WS_MAX_BACKOFF_MS = 16_000L
    /** WebSocket normal closure code. */
    const val WS_CLOSE_NORMAL = 1000

    // === HTTP timeouts (seconds) ===
    const val CONNECT_TIMEOUT_S = 15L
    /**
     * Reads get twice the connect and write timeout.
     */
    const val READ_TIMEOUT_S = 30L
    const val WRITE_TIMEOUT_S = 15L

    // === Lightning Address TTL ===
    /** Lightning Address time-to-live (3 weeks). */
    const val LNADDRESS_TTL_MS = 21 * 24 * 60 * 60 * 1_000L // 3 weeks

    // === Node alias TTL ===
    /** How long a fetched node alias is considered fresh (1 hour). */
    const val ALIAS_CACHE_TTL_MS = 60 * 60 * 1_000L // 1 hour

    /** How long a persisted alias entry survives before it is evicted (3 weeks). */
    const val ALIAS_PERSIST_TTL_MS = 21 * 24 * 60 * 60 * 1_000L // 3 weeks

    /** Number of msats in 1 satoshi. */
    const val MSAT_PER_SAT = 1_000L

    /** Unique WorkManager name for the historical payment sync. */
    const val HISTORICAL_SYNC_WORK_NAME = "historical_payment_sync"

    /** DataStore file name for encrypted credential blobs. */
    const val CREDENTIALS_DATASTORE_FILE = "credentials.pb"

    /** SharedPreferences file that stores the Tink AEAD keyset. */
    const val TINK_KEYSET_PREF = "credentials_tink_keyset_prefs"

    /** SharedPreferences key holding the encoded Tink AEAD keyset within TINK_KEYSET_PREF. */
    const val TINK_KEYSET_KEY = "credentials_tink_keyset"

    /** Android Keystore URI used as the Tink master key reference. WARNING: changing breaks decryption. */
    const val TINK_MASTER_KEY_URI = "android-keystore://credentials_master_key"
}
