package com.evnovio.gudariwallet.util

/**
 * When several variants could match, the check order in SendInputDetector.detect decides which one
 * wins.
 */
sealed class SendInputType {
    /** BOLT-11 invoice: starts with "lnbc" after normalization */
    data object Bolt11 : SendInputType()

    /** LNURL bech32 string: starts with "lnurl1" after normalization */
    data object Lnurl : SendInputType()

    /** Lightning Address: alias@domain.tld */
    data object LightningAddress : SendInputType()

    /** BIP-21 URI: starts with "bitcoin:" */
    data object Bip21 : SendInputType()

    /** LUD-17 bare URL: lnurlp:// / lnurlw:// / lnurlc:// */
    data object Lud17Url : SendInputType()

    /**
     * Also returned for keyauth inputs, which detect rejects right after the bitcoin: check.
     */
    data object Unknown : SendInputType()
}
