package com.evnovio.gudariwallet.security

import android.app.Application
import android.content.Context
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

// A plain Application: these tests need none of the app's start-up.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EncryptedSecretStoreTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun forgetDataStore() {
        // The DataStore is a process-wide singleton; an earlier test's one points at that test's
        // files directory, so this test builds its own.
        CredentialsDataStore::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun savedCredentialsAreReadBackByANewStoreAndStoredEncrypted() = runBlocking {
        EncryptedSecretStore(context).apply {
            saveCredentials("http://127.0.0.1:5000", "invoice-key-123", "admin-key-456")
            setOnboarded()
        }

        val again = EncryptedSecretStore(context)
        assertEquals("http://127.0.0.1:5000", again.baseUrl())
        assertEquals("invoice-key-123", again.invoiceKey())
        assertEquals("admin-key-456", again.adminKey())
        assertTrue(again.isOnboarded())

        // On disk only ciphertext, which the persisted keyset decrypts to the same values.
        val file = File(context.filesDir, "datastore/credentials.pb")
        assertFalse(String(file.readBytes(), Charsets.ISO_8859_1).contains("admin-key-456"))
        val serializer = CredentialsSerializer(CredentialsTinkManager.getOrCreateStreamingAead(context))
        val fromDisk = file.inputStream().use { serializer.readFrom(it) }
        assertEquals("admin-key-456", fromDisk.adminKey)
        assertEquals("http://127.0.0.1:5000", fromDisk.baseUrl)
    }
}
