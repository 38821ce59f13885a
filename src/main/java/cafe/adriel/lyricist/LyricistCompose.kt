/*
 * Keeps one Lyricist per default tag, updates its language on each recomposition, and provides its
 * current strings to a composition local; rememberStrings builds the Lyricist that is passed to
 * ProvideStrings.
 */
package cafe.adriel.lyricist

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.text.intl.Locale

@Composable
fun <T : Any> rememberStrings(
    translations: Map<String, T>,
    defaultLanguageTag: String = "en",
    currentLanguageTag: String = Locale.current.toLanguageTag()
): Lyricist<T> {
    val lyricist = remember(defaultLanguageTag) {
        Lyricist(defaultLanguageTag, translations)
    }
    // Runs on every recomposition, so a new locale tag reaches the remembered instance.
    lyricist.languageTag = currentLanguageTag
    return lyricist
}

@Composable
fun <T : Any> ProvideStrings(
    lyricist: Lyricist<T>,
    provider: ProvidableCompositionLocal<T>,
    content: @Composable () -> Unit
) {
    // Each new state re-provides its strings to content.
    val state by lyricist.state.collectAsState()
    CompositionLocalProvider(provider provides state.strings, content)
}
