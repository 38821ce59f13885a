package com.evnovio.gudariwallet.ui.onboarding

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentPaste
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Composable slot value; screen readers announce its content description.
 */
private val pasteServerUrlIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.ContentPaste,
        contentDescription = "Paste server URL",
    )
}
