/*
 * Provides the entry points to the DSL. credentials starts from an empty builder. copy starts from
 * this message's toBuilder, applies the block, and returns a new message, leaving the receiver
 * unchanged.
 */
@file:JvmName("CredentialsKtKt")
package com.evnovio.gudariwallet.security

@kotlin.jvm.JvmName("-initializecredentials")
public inline fun credentials(block: com.evnovio.gudariwallet.security.CredentialsKt.Dsl.() -> kotlin.Unit): com.evnovio.gudariwallet.security.Credentials =
  com.evnovio.gudariwallet.security.CredentialsKt.Dsl._create(com.evnovio.gudariwallet.security.Credentials.newBuilder()).apply { block() }._build()
@kotlin.jvm.JvmSynthetic
public inline fun com.evnovio.gudariwallet.security.Credentials.copy(block: com.evnovio.gudariwallet.security.CredentialsKt.Dsl.() -> kotlin.Unit): com.evnovio.gudariwallet.security.Credentials =
  com.evnovio.gudariwallet.security.CredentialsKt.Dsl._create(this.toBuilder()).apply { block() }._build()
