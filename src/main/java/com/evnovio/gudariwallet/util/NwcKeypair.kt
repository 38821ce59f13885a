package com.evnovio.gudariwallet.util

/**
 * A secp256k1 key pair for one NWC connection, each half as 64 lowercase hex characters: the
 * 32-byte private key (the pairing secret) and the 32-byte x-only public key the server registers.
 */
data class NwcKeypair(
    val privKeyHex: String,
    val pubKeyHex: String,
)
