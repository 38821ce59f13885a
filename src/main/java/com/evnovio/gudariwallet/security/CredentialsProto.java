/*
 * Static-only holder whose extension-registration hook leaves the given registry unchanged.
 */
package com.evnovio.gudariwallet.security;

import com.google.protobuf.ExtensionRegistryLite;

public final class CredentialsProto {
    /**
     * The private constructor blocks instantiation.
     */
    private CredentialsProto() {}
    public static void registerAllExtensions(
            ExtensionRegistryLite registry) {
    }
}
