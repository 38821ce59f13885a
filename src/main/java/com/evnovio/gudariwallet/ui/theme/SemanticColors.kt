package com.evnovio.gudariwallet.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * Semantic colour roles that go beyond the Material 3 palette.
 *
 * Each role has an accent colour, a container background colour and an
 * "on container" colour for text and icons drawn on that container.
 */
data class SemanticColors(
    val success: Color,
    val successContainer: Color,
    val onSuccessContainer: Color,
    val warning: Color,
    val warningContainer: Color,
    val onWarningContainer: Color,
    val error: Color,
    val errorContainer: Color,
    val onErrorContainer: Color,
)

/** Light-mode semantic colours. */
val LightSemanticColors = SemanticColors(
    success = Color(0xFF2E7D32),
    successContainer = Color(0xFFC8E6C9),
    onSuccessContainer = Color(0xFF1B5E20),
    warning = Color(0xFF92400E),
    warningContainer = Color(0xFFFFF3E0),
    onWarningContainer = Color(0xFF4E2600),
    error = Color(0xFFBA1A1A),
    errorContainer = Color(0xFFFFDAD6),
    onErrorContainer = Color(0xFF410002),
)

/** Dark-mode semantic colours. */
val DarkSemanticColors = SemanticColors(
    success = Color(0xFFA5D6A7),
    successContainer = Color(0xFF1B5E20),
    onSuccessContainer = Color(0xFFC8E6C9),
    warning = Color(0xFFFFB74D),
    warningContainer = Color(0xFF4E2600),
    onWarningContainer = Color(0xFFFFE0B2),
    error = Color(0xFFFFB4AB),
    errorContainer = Color(0xFF410002),
    onErrorContainer = Color(0xFFFFDAD6),
)

/**
 * Defaults to the light palette, so a read with no provider above it gets light colours instead of
 * failing. Reads are not tracked individually: providing a new value recomposes the whole subtree
 * under the provider, which suits values that change rarely.
 */
val LocalSemanticColors = staticCompositionLocalOf { LightSemanticColors }

/** Access the app-wide [SemanticColors] via `semanticColors().success` etc. */
@Composable
fun semanticColors(): SemanticColors = LocalSemanticColors.current
