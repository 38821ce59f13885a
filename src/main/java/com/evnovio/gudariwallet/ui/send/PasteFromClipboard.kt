package com.evnovio.gudariwallet.ui.send

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.Clipboard
import com.evnovio.gudariwallet.ui.WalletViewModel
import com.evnovio.gudariwallet.util.SendInputDetector

/** Lee el portapapeles y, si no está vacío, lo pasa a vm.scan. */
internal suspend fun pasteFromClipboard(
    clipboard: Clipboard,
    vm: WalletViewModel,
    sendStrings: SendStrings,
    input: MutableState<String>,
) {
    // Only the first clip item is read. A missing entry, item or text gives null.
    val clip = clipboard.getClipEntry()?.clipData
        ?.getItemAt(0)?.text?.toString()
    // Null, empty or whitespace-only clipboard text leaves the field unchanged and starts no scan.
    if (!clip.isNullOrBlank()) {
        // The input field shows the normalized text; scan() gets the raw clipboard text.
        val normalized = SendInputDetector.normalize(clip)
        input.value = normalized
        vm.scan(clip, sendStrings)
    }
}
