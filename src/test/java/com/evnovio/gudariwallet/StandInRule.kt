package com.evnovio.gudariwallet

import com.evnovio.gudariwallet.api.NodeAliasClient
import com.evnovio.gudariwallet.data.db.AppDatabase
import com.evnovio.gudariwallet.security.CredentialsDataStore
import com.evnovio.gudariwallet.security.EncryptedSecretStore
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import stub.lnbits.LnbitsStub

/**
 * For tests through MainActivity (put it outside the compose rule): starts the LNbits stand-in,
 * points the node-alias services at it and, with [onboarded], saves Alice's credentials as
 * onboarding does. It first forgets the process-wide singletons (database, credentials and
 * preference stores) that an earlier test of the same Robolectric sandbox left on its own files.
 */
class StandInRule(private val onboarded: Boolean = false) : ExternalResource() {
    lateinit var stub: LnbitsStub
    val alice: LnbitsStub.Wallet get() = stub.wallet("Alice")
    val bob: LnbitsStub.Wallet get() = stub.wallet("Bob")

    override fun before() {
        forget(AppDatabase::class.java, "INSTANCE")
        forget(CredentialsDataStore::class.java, "instance")
        listOf("BalancePrefsStoreKt", "FiatDataStoreKt", "HistoricalSyncStoreKt", "LightningAddressStoreKt").forEach { file ->
            Class.forName("com.evnovio.gudariwallet.data.$file").declaredFields
                .filter { it.name.endsWith("\$delegate") }
                .forEach { field -> field.isAccessible = true; forget(field.get(null), "INSTANCE") }
        }
        stub = LnbitsStub.start(0)
        NodeAliasClient.mempoolBaseUrl = stub.baseUrl()
        NodeAliasClient.oneMlBaseUrl = stub.baseUrl()
        if (onboarded) runBlocking {
            EncryptedSecretStore(RuntimeEnvironment.getApplication()).run {
                saveCredentials(stub.baseUrl(), alice.invoiceKey, alice.adminKey)
                setOnboarded()
            }
        }
    }

    override fun after() = stub.stop()

    private fun forget(owner: Any, name: String) {
        val type = owner as? Class<*> ?: owner.javaClass
        type.getDeclaredField(name).apply { isAccessible = true }.set(owner.takeUnless { it is Class<*> }, null)
    }
}
