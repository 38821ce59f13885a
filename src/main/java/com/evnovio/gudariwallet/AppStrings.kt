/*
 * Wires the app's three translations into Lyricist for Compose screens and offers a lookup for
 * code outside composition. ProvideAppStrings remembers a Lyricist over appStrings and binds its
 * strings to LocalAppStrings. Composables then read them through the strings property.
 */
package com.evnovio.gudariwallet

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.intl.Locale

import cafe.adriel.lyricist.Lyricist
import cafe.adriel.lyricist.ProvideStrings
import cafe.adriel.lyricist.rememberStrings

import com.evnovio.gudariwallet.i18n.AppStrings
import com.evnovio.gudariwallet.i18n.enStrings
import com.evnovio.gudariwallet.i18n.esStrings
import com.evnovio.gudariwallet.i18n.euStrings

/**
 * Keyed by language. Through Lyricist a regional tag such as "es-ES" falls back to its language
 * ("es"), and a tag with no match to English; getLocaleAppStrings matches the whole tag only.
 */
val appStrings: Map<String, AppStrings> = mapOf(
    "eu" to euStrings,
    "es" to esStrings,
    "en" to enStrings
)

/**
 * Static local: a new value recomposes the whole provided subtree, and readers with no
 * ProvideAppStrings above them get English.
 */
val LocalAppStrings = staticCompositionLocalOf { enStrings }

/**
 * Readable only from composable code, since the getter reads the composition local.
 */
val strings: AppStrings
    @Composable
    @ReadOnlyComposable
    inline get() = LocalAppStrings.current

@Composable
fun rememberAppStrings(
    defaultLanguageTag: String = "en",
    currentLanguageTag: String = Locale.current.toLanguageTag()
): Lyricist<AppStrings> {
    return rememberStrings(
        translations = appStrings,
        defaultLanguageTag = defaultLanguageTag,
        currentLanguageTag = currentLanguageTag
    )
}

@Composable
fun ProvideAppStrings(
    lyricist: Lyricist<AppStrings> = rememberAppStrings(),
    content: @Composable () -> Unit
) {
    ProvideStrings(
        lyricist = lyricist,
        provider = LocalAppStrings,
        content = content
    )
}

/**
 * Not composable, so it can be called outside composition; a tag of "eu-ES" returns enStrings.
 */
fun getLocaleAppStrings(locale: Locale = Locale.current): AppStrings {
    return appStrings.getOrElse(locale.toLanguageTag()) { enStrings }
}
