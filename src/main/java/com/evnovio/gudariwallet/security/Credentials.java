package com.evnovio.gudariwallet.security;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class Credentials extends GeneratedMessageLite<
        Credentials, Credentials.Builder> implements
        CredentialsOrBuilder {
    private Credentials() {
        baseUrl_ = "";
        invoiceKey_ = "";
        adminKey_ = "";
    }
    public static final int BASE_URL_FIELD_NUMBER = 1;
    private String baseUrl_;
    @Override
    public String getBaseUrl() {
        return baseUrl_;
    }
    @Override
    public ByteString
            getBaseUrlBytes() {
        return ByteString.copyFromUtf8(baseUrl_);
    }
    private void setBaseUrl(
            String value) {
        value.getClass();
        baseUrl_ = value;
    }
    private void clearBaseUrl() {
        baseUrl_ = getDefaultInstance().getBaseUrl();
    }
    private void setBaseUrlBytes(
            ByteString value) {
        checkByteStringIsUtf8(value);
        baseUrl_ = value.toStringUtf8();
    }
    public static final int INVOICE_KEY_FIELD_NUMBER = 2;
    private String invoiceKey_;
    @Override
    public String getInvoiceKey() {
        return invoiceKey_;
    }
    @Override
    public ByteString
            getInvoiceKeyBytes() {
        return ByteString.copyFromUtf8(invoiceKey_);
    }
    private void setInvoiceKey(
            String value) {
        value.getClass();
        invoiceKey_ = value;
    }
    private void clearInvoiceKey() {
        invoiceKey_ = getDefaultInstance().getInvoiceKey();
    }
    private void setInvoiceKeyBytes(
            ByteString value) {
        checkByteStringIsUtf8(value);
        invoiceKey_ = value.toStringUtf8();
    }
    public static final int ADMIN_KEY_FIELD_NUMBER = 3;
    private String adminKey_;
    @Override
    public String getAdminKey() {
        return adminKey_;
    }
    @Override
    public ByteString
            getAdminKeyBytes() {
        return ByteString.copyFromUtf8(adminKey_);
    }
    private void setAdminKey(
            String value) {
        value.getClass();
        adminKey_ = value;
    }
    private void clearAdminKey() {
        adminKey_ = getDefaultInstance().getAdminKey();
    }
    private void setAdminKeyBytes(
            ByteString value) {
        checkByteStringIsUtf8(value);
        adminKey_ = value.toStringUtf8();
    }
    public static final int IS_ONBOARDED_FIELD_NUMBER = 4;
    private boolean isOnboarded_;
    @Override
    public boolean getIsOnboarded() {
        return isOnboarded_;
    }
    private void setIsOnboarded(boolean value) {
        isOnboarded_ = value;
    }
    private void clearIsOnboarded() {
        isOnboarded_ = false;
    }
    public static Credentials parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static Credentials parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Credentials parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static Credentials parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Credentials parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static Credentials parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Credentials parseFrom(InputStream input)
            throws IOException {
        return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static Credentials parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Credentials parseDelimitedFrom(InputStream input)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static Credentials parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseDelimitedFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Credentials parseFrom(
            CodedInputStream input)
            throws IOException {
        return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static Credentials parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(Credentials prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    Credentials, Builder> implements
            CredentialsOrBuilder {
        // Construct using Credentials.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }
        @Override
        public String getBaseUrl() {
            return instance.getBaseUrl();
        }
        @Override
        public ByteString
                getBaseUrlBytes() {
            return instance.getBaseUrlBytes();
        }
        public Builder setBaseUrl(
                String value) {
            copyOnWrite();
            instance.setBaseUrl(value);
            return this;
        }
        public Builder clearBaseUrl() {
            copyOnWrite();
            instance.clearBaseUrl();
            return this;
        }
        public Builder setBaseUrlBytes(
                ByteString value) {
            copyOnWrite();
            instance.setBaseUrlBytes(value);
            return this;
        }
        @Override
        public String getInvoiceKey() {
            return instance.getInvoiceKey();
        }
        @Override
        public ByteString
                getInvoiceKeyBytes() {
            return instance.getInvoiceKeyBytes();
        }
        public Builder setInvoiceKey(
                String value) {
            copyOnWrite();
            instance.setInvoiceKey(value);
            return this;
        }
        public Builder clearInvoiceKey() {
            copyOnWrite();
            instance.clearInvoiceKey();
            return this;
        }
        public Builder setInvoiceKeyBytes(
                ByteString value) {
            copyOnWrite();
            instance.setInvoiceKeyBytes(value);
            return this;
        }
        @Override
        public String getAdminKey() {
            return instance.getAdminKey();
        }
        @Override
        public ByteString
                getAdminKeyBytes() {
            return instance.getAdminKeyBytes();
        }
        public Builder setAdminKey(
                String value) {
            copyOnWrite();
            instance.setAdminKey(value);
            return this;
        }
        public Builder clearAdminKey() {
            copyOnWrite();
            instance.clearAdminKey();
            return this;
        }
        public Builder setAdminKeyBytes(
                ByteString value) {
            copyOnWrite();
            instance.setAdminKeyBytes(value);
            return this;
        }
        @Override
        public boolean getIsOnboarded() {
            return instance.getIsOnboarded();
        }
        public Builder setIsOnboarded(boolean value) {
            copyOnWrite();
            instance.setIsOnboarded(value);
            return this;
        }
        public Builder clearIsOnboarded() {
            copyOnWrite();
            instance.clearIsOnboarded();
            return this;
        }
    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new Credentials();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "baseUrl_",
                        "invoiceKey_",
                        "adminKey_",
                        "isOnboarded_",
                };
                String info =
                        "\u0000\u0004\u0000\u0000\u0001\u0004\u0004\u0000\u0000\u0000" +
                                "\u0001\u0208" +
                                "\u0002\u0208" +
                                "\u0003\u0208" +
                                "\u0004\u0007" +
                                "";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<Credentials> parser = PARSER;
                if (parser == null) {
                    synchronized (Credentials.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<Credentials>(
                                            DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                return (byte) 1;
            }
            case SET_MEMOIZED_IS_INITIALIZED: {
                return null;
            }
        }
        throw new UnsupportedOperationException();
    }

    // @@protoc_insertion_point(class_scope:com.evnovio.gudariwallet.security.Credentials)
    private static final Credentials DEFAULT_INSTANCE;
    static {
        // New instances are implicitly immutable so no need to make
        // immutable.
        DEFAULT_INSTANCE = new Credentials();
        GeneratedMessageLite.registerDefaultInstance(
                Credentials.class, DEFAULT_INSTANCE);
    }

    public static Credentials getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<Credentials> PARSER;

    public static com.google.protobuf.Parser<Credentials> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
