package com.evnovio.gudariwallet.ui.receive

import android.content.ClipData
import android.graphics.Bitmap
import android.graphics.Color
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Nfc
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.WbSunny
import androidx.compose.material.icons.outlined.Nfc
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.evnovio.gudariwallet.LocalAppStrings
import com.evnovio.gudariwallet.util.IntentUtils
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import kotlinx.coroutines.launch

/**
 * Pixel side of the generated bitmap, independent of on-screen size. The image is scaled to fit
 * `qrModifier`, which defaults to 260.dp.
 */
private const val QR_BITMAP_SIZE = 512

/**
 * Card genérico que muestra un QR (generado a partir de [content]) y, debajo,
 * los controles comunes a todas las pantallas "Recibir":
 *  - Compartir el contenido copiado.
 *  - Copiar el contenido al portapapeles.
 *  - Botón de brillo: invoca [onToggleBrightness]; el icono refleja
 *    [brightnessOn].
 *
 * @param content Texto o URI que se renderiza en el QR.
 * @param contentDescription Accesibilidad para el lector de pantalla.
 * @param clipLabel Etiqueta del portapapeles.
 * @param shareTitle Título del chooser de Intent.ACTION_SEND.
 * @param brightnessOn Estado actual del toggle.
 * @param onToggleBrightness Llamado al pulsar el botón de brillo.
 * @param qrModifier Permite a quien llama controlar el tamaño del QR.
 */
@Composable
fun QrDisplayCard(
    modifier: Modifier = Modifier,
    content: String,
    contentDescription: String,
    clipLabel: String,
    shareTitle: String,
    textToCopy: String,
    brightnessOn: Boolean,
    onToggleBrightness: () -> Unit,
    // Conmutador opcional de emulación NFC. Si `isNfcEmulating` y `onToggleNfc`
    // vienen informados, se muestra un botón más que permite activar/desactivar
    // el emulador sin salir de la pantalla.
    isNfcEmulating: Boolean? = null,
    onToggleNfc: (() -> Unit)? = null,
    // Habilita / deshabilita el botón NFC.
    nfcEnabled: Boolean = true,
    qrModifier: Modifier = Modifier.size(260.dp),
) {
    val strings = LocalAppStrings.current
    // El bitmap se regenera sólo cuando cambia el contenido.
    val bitmap = remember(content) { generateQrBitmap(content).asImageBitmap() }

    val context = LocalContext.current
    val clipboard = LocalClipboard.current
    val scope = rememberCoroutineScope()

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(
            bitmap = bitmap,
            contentDescription = contentDescription,
            modifier = qrModifier
                .aspectRatio(1f)
                .clip(RoundedCornerShape(12.dp)),
            contentScale = ContentScale.Fit,
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(
                onClick = { IntentUtils.shareText(context, textToCopy, shareTitle) },
            ) {
                Icon(
                    Icons.Filled.Share,
                    contentDescription = strings.qrShare,
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            IconButton(onClick = {
                scope.launch {
                    clipboard.setClipEntry(
                        ClipEntry(ClipData.newPlainText(clipLabel, textToCopy)),
                    )
                }
            }) {
                Icon(
                    Icons.Filled.ContentCopy,
                    contentDescription = strings.qrCopy,
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            FilledTonalIconButton(onClick = onToggleBrightness) {
                Icon(
                    Icons.Filled.WbSunny,
                    contentDescription = if (brightnessOn) strings.brightnessReduce
                    else strings.brightnessBoost,
                    tint = if (brightnessOn) MaterialTheme.colorScheme.primary
                    else MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Conmutador de emulación NFC (sólo en pantallas que lo ofrecen).
            if (isNfcEmulating != null && onToggleNfc != null) {
                // `nfcEnabled` only disables this button. The icon still reflects
                // `isNfcEmulating`.
                FilledTonalIconButton(onClick = onToggleNfc, enabled = nfcEnabled) {
                    Icon(
                        if (isNfcEmulating) Icons.Filled.Nfc else Icons.Outlined.Nfc,
                        contentDescription = if (isNfcEmulating) strings.qrNfcStop
                        else strings.qrNfcStart,
                        tint = if (isNfcEmulating) MaterialTheme.colorScheme.primary
                        else MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}

internal fun generateQrBitmap(content: String): Bitmap {
    // zxing scales the module grid to 512x512 and includes its default quiet-zone margin, so the
    // matrix covers every bitmap pixel.
    val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_BITMAP_SIZE, QR_BITMAP_SIZE)
    // RGB_565 has no alpha but holds black and white exactly. It takes 512*512*2 = 524288 bytes,
    // half of ARGB_8888.
    val bitmap = Bitmap.createBitmap(QR_BITMAP_SIZE, QR_BITMAP_SIZE, Bitmap.Config.RGB_565)
    for (x in 0 until QR_BITMAP_SIZE) {
        for (y in 0 until QR_BITMAP_SIZE) {
            // This makes 262144 `setPixel` calls per regeneration, so `remember(content)` keeps
            // them from repeating on every recomposition.
            bitmap.setPixel(x, y, if (matrix.get(x, y)) Color.BLACK else Color.WHITE)
        }
    }
    return bitmap
}
