/*
 * Exposes a builder-backed DSL for Credentials: each property getter and setter forwards straight
 * to the wrapped Credentials.Builder, and each clear function resets that field. _create wraps a
 * builder, the caller's block mutates it, and _build returns the message, so all edits must happen
 * before _build.
 */
package com.evnovio.gudariwallet.security

object CredentialsKt {
  @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.google.protobuf.kotlin.ProtoDslMarker
  class Dsl private constructor(
    private val _builder: com.evnovio.gudariwallet.security.Credentials.Builder
  ) {
    /**
     * Marked PublishedApi so the public inline credentials and copy functions can call _create and
     * _build from inlined caller code, while the private constructor blocks direct construction.
     */
    companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: com.evnovio.gudariwallet.security.Credentials.Builder): Dsl = Dsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): com.evnovio.gudariwallet.security.Credentials = _builder.build()

    public var baseUrl: kotlin.String
      @JvmName("getBaseUrl")
      get() = _builder.getBaseUrl()
      @JvmName("setBaseUrl")
      set(value) {
        _builder.setBaseUrl(value)
      }
    public fun clearBaseUrl() {
      _builder.clearBaseUrl()
    }

    public var invoiceKey: kotlin.String
      @JvmName("getInvoiceKey")
      get() = _builder.getInvoiceKey()
      @JvmName("setInvoiceKey")
      set(value) {
        _builder.setInvoiceKey(value)
      }
    public fun clearInvoiceKey() {
      _builder.clearInvoiceKey()
    }

    public var adminKey: kotlin.String
      @JvmName("getAdminKey")
      get() = _builder.getAdminKey()
      @JvmName("setAdminKey")
      set(value) {
        _builder.setAdminKey(value)
      }
    public fun clearAdminKey() {
      _builder.clearAdminKey()
    }

    public var isOnboarded: kotlin.Boolean
      @JvmName("getIsOnboarded")
      get() = _builder.getIsOnboarded()
      @JvmName("setIsOnboarded")
      set(value) {
        _builder.setIsOnboarded(value)
      }
    /**
     * Like the other clear functions, this resets the field to its protobuf default, which here is
     * false.
     */
    public fun clearIsOnboarded() {
      _builder.clearIsOnboarded()
    }
  }
}
