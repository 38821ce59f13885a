package com.evnovio.gudariwallet.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions

/** QR scanner that opens the zxing camera activity. Calls [onScanned] with the raw QR string,
 *  or [onDismiss] when nothing was scanned. */
@Composable
fun QrScannerScreen(onScanned: (String) -> Unit, onDismiss: () -> Unit) {
    val launcher = rememberLauncherForActivityResult(ScanContract()) { result ->
        val contents = result.contents
        // Null contents means the scan was cancelled or produced nothing, so dismiss.
        if (contents != null) onScanned(contents) else onDismiss()
    }
    // Keyed on Unit, so the scanner launches once on entering composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        launcher.launch(
            ScanOptions().apply {
                setDesiredBarcodeFormats(ScanOptions.QR_CODE)
                setPrompt("")
                setBeepEnabled(false)
                setOrientationLocked(true)
            }
        )
    }
}
