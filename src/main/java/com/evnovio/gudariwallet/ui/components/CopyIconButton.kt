/*
 * An icon button that puts value on the clipboard as plain text under the given clip label. The
 * Compose clipboard write is a suspend call, so each click launches it in a scope tied to the
 * button's composition. size sets the touch target and iconSize the glyph, and the content
 * description comes from the shared strings.
 */
package com.evnovio.gudariwallet.ui.components

import android.content.ClipData
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.evnovio.gudariwallet.LocalAppStrings
import kotlinx.coroutines.launch

/**
 * Copies [value] to the clipboard under the clip [label], as the QR card's copy button does.
 */
@Composable
fun CopyIconButton(label: String, value: String, size: Dp = 36.dp, iconSize: Dp = 18.dp) {
    val clipboard = LocalClipboard.current
    // Cancelled when the button leaves composition, which also ends a copy still in progress.
    val scope = rememberCoroutineScope()
    IconButton(
        onClick = { scope.launch { clipboard.setClipEntry(ClipEntry(ClipData.newPlainText(label, value))) } },
        modifier = Modifier.size(size),
    ) {
        Icon(
            Icons.Filled.ContentCopy,
            contentDescription = LocalAppStrings.current.qrCopy,
            modifier = Modifier.size(iconSize),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
