package com.evnovio.gudariwallet.security;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Read side shared by Credentials and its Builder, so code can read either. Unset strings read as
 * empty, unset flag as false. Field numbers 1 to 4 are wire tags; renumbering breaks reading
 * earlier-serialized bytes.
 */
public interface CredentialsOrBuilder extends
        // @@protoc_insertion_point(interface_extends:com.evnovio.gudariwallet.security.Credentials)
        MessageLiteOrBuilder {

    /**
     * <code>string base_url = 1;</code>
     * @return The baseUrl.
     */
    String getBaseUrl();
    /**
     * <code>string base_url = 1;</code>
     * @return The bytes for baseUrl.
     */
    ByteString
            getBaseUrlBytes();

    /**
     * <code>string invoice_key = 2;</code>
     * @return The invoiceKey.
     */
    String getInvoiceKey();
    /**
     * <code>string invoice_key = 2;</code>
     * @return The bytes for invoiceKey.
     */
    ByteString
            getInvoiceKeyBytes();

    /**
     * <code>string admin_key = 3;</code>
     * @return The adminKey.
     */
    String getAdminKey();
    /**
     * <code>string admin_key = 3;</code>
     * @return The bytes for adminKey.
     */
    ByteString
            getAdminKeyBytes();

    /**
     * <code>bool is_onboarded = 4;</code>
     * @return The isOnboarded.
     */
    boolean getIsOnboarded();
}
