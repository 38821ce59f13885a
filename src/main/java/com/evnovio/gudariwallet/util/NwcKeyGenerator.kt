package com.evnovio.gudariwallet.util

import java.math.BigInteger
import java.security.SecureRandom
import org.bouncycastle.crypto.ec.CustomNamedCurves

/**
 * Generates the key pair of a new NWC connection on the device, so the private key never comes
 * from the server.
 */
object NwcKeyGenerator {

    private val curve = CustomNamedCurves.getByName("secp256k1")
    private val random = SecureRandom()

    /**
     * A fresh key pair: a private key drawn uniformly from [1, n-1] and its x-only public key (the
     * x coordinate of d·G, as Nostr uses), both left-padded to 32 bytes.
     */
    fun generate(): NwcKeypair {
        var d: BigInteger
        do {
            d = BigInteger(256, random)
        } while (d.signum() == 0 || d >= curve.n)
        val x = curve.g.multiply(d).normalize().affineXCoord.toBigInteger()
        return NwcKeypair(privKeyHex = d.toHex32(), pubKeyHex = x.toHex32())
    }

    private fun BigInteger.toHex32(): String = toString(16).padStart(64, '0')
}
