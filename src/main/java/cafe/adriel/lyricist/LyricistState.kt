package cafe.adriel.lyricist

/**
 * Holds a language tag together with its strings object, compared by value.
 */
data class LyricistState<T>(
    val languageTag: String,
    val strings: T
)
