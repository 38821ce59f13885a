/*
 * Copies the given pubkey string to the clipboard as plain text labelled "node_id", from inside a
 * coroutine.
 */
package com.evnovio.gudariwallet.ui.history

import android.content.ClipData
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.Clipboard

internal suspend fun copyNodeId(clipboard: Clipboard, pubkey: String) {
    clipboard.setClipEntry(ClipEntry(ClipData.newPlainText("node_id", pubkey)))
}
