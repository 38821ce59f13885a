package com.evnovio.gudariwallet.security

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.Serializer
import com.google.crypto.tink.StreamingAead
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Tink-encrypted Proto DataStore serializer for [Credentials].
 *
 * Plaintext format:  protobuf-lite binary
 * On-disk format:    Tink StreamingAead ciphertext
 *                    The StreamingAead implementation manages its own internal
 *                    segment format and authentication tags.
 *
 * readFrom  → Timber.d on success · Timber.e + CorruptionException on failure
 * writeTo   → Timber.d on success · Timber.e + rethrow on failure
 */
class CredentialsSerializer(
    private val streamingAead: StreamingAead
) : Serializer<Credentials> {

    /**
     * DataStore returns this when the file does not exist yet, so a first launch reads isOnboarded
     * false.
     */
    override val defaultValue: Credentials = Credentials.getDefaultInstance()

    private val TAG = "CredentialsSerializer"

    /**
     * Reads and writes must use the same AAD; changing it makes every existing file fail
     * authentication and be reset to defaults by the corruption handler.
     */
    companion object {
        // Associated data ties the ciphertext to a specific use-case so it cannot
        // be replayed in another context.
        private val AAD = "credentials_store".toByteArray(Charsets.UTF_8)
    }

    override suspend fun readFrom(input: InputStream): Credentials {
        return withContext(Dispatchers.IO) {
            try {
                // Decrypt on-the-fly while the protobuf parser reads from the stream
                val decryptingStream = streamingAead.newDecryptingStream(input, AAD)
                // Parsing reads the decrypting stream to its end, so an authentication failure on
                // any segment surfaces as an exception here.
                val credentials = Credentials.parseFrom(decryptingStream)
                Timber.d("Credentials decrypted successfully — isOnboarded: ${credentials.isOnboarded}")
                credentials
            } catch (e: Exception) {
                Timber.e("Decryption failed — DataStore may be corrupt or key rotated", e)
                // Every failure, including a lost key, is turned into CorruptionException because
                // that is what makes DataStore run ReplaceFileCorruptionHandler.
                throw CorruptionException("Cannot read/decrypt credentials DataStore", e)
            }
        }
    }

    override suspend fun writeTo(t: Credentials, output: OutputStream) {
        withContext(Dispatchers.IO) {
            try {
                // The StreamingAead writes the header, encrypts on-the-fly, and writes to 'output'.
                val encryptingStream = streamingAead.newEncryptingStream(output, AAD)

                // writeTo writes the protobuf fields into the encrypting stream
                t.writeTo(encryptingStream)

                // CRITICAL: close the stream to write the final segment with its authentication tag.
                encryptingStream.close()

                // Logs only whether each field is non-blank, never the values.
                Timber.d(
                    "Credentials encrypted and written — " +
                            "isOnboarded: ${t.isOnboarded}, " +
                            "hasInvoiceKey: ${t.invoiceKey.isNotBlank()}, " +
                            "hasAdminKey: ${t.adminKey.isNotBlank()}, " +
                            "hasBaseUrl: ${t.baseUrl.isNotBlank()}"
                )
            } catch (e: Exception) {
                Timber.e("Encryption/write failed", e)
                // Rethrown unchanged so the DataStore update fails and the previous file stays in
                // place.
                throw e
            }
        }
    }
}
