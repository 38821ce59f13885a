package com.evnovio.gudariwallet.ui.nfc

import android.nfc.cardemulation.HostApduService
import android.os.Bundle
import timber.log.Timber
import kotlin.math.min

/**
 * Servicio HCE (Host Card Emulation) — emula una tarjeta NDEF Tag (Type 4 Tag, NFC Forum).
 * Los móviles lectores pueden leer el payload NDEF aquí escrito mediante comandos APDU estándar.
 *
 * El payload NDEF se configura desde NfcViewModel via NdefHceService.ndefFileBytes antes de activar.
 */
class NdefHceService : HostApduService() {

    companion object {
        private const val TAG = "NdefHceService"

        // Archivo NDEF en memoria — lo actualiza NfcViewModel antes de iniciar la emulación
        @Volatile var ndefFileBytes: ByteArray? = null

        // Status words
        private val SW_OK = byteArrayOf(0x90.toByte(), 0x00)
        private val SW_FILE_NOT_FOUND = byteArrayOf(0x6A.toByte(), 0x82.toByte())
        private val SW_UNKNOWN = byteArrayOf(0x6F.toByte(), 0x00)

        // AID de la aplicación NDEF (NFC Forum Type 4 Tag): D2760000850101
        private val NDEF_AID = byteArrayOf(
            0xD2.toByte(), 0x76, 0x00, 0x00, 0x85.toByte(), 0x01, 0x01
        )

        // Capability Container: CCLEN 15, mapping version 2.0, MLe 255 and MLc 255, then the NDEF
        // File Control TLV naming file E104 with a maximum size of 0x7FFF bytes, read free and
        // write denied.
        private val CC_FILE = byteArrayOf(
            0x00, 0x0F,                       // CCLEN
            0x20,                             // Mapping version 2.0
            0x00, 0xFF.toByte(),              // MLe: maximum R-APDU data size
            0x00, 0xFF.toByte(),              // MLc: maximum C-APDU data size
            0x04, 0x06,                       // NDEF File Control TLV: T, L
            0xE1.toByte(), 0x04,              // NDEF file ID
            0x7F, 0xFF.toByte(),              // Maximum NDEF file size
            0x00,                             // Read access: free
            0xFF.toByte()                     // Write access: none
        )

        // File IDs para SELECT
        private val CC_FILE_ID = byteArrayOf(0xE1.toByte(), 0x03)
        private val NDEF_FILE_ID = byteArrayOf(0xE1.toByte(), 0x04)
    }

    // File ID seleccionado; null si no hay archivo seleccionado
    private var selectedFileId: ByteArray? = null

    override fun processCommandApdu(commandApdu: ByteArray, extras: Bundle?): ByteArray {
        Timber.d(commandApdu.toHex())

        if (commandApdu.size < 4) return SW_UNKNOWN

        val ins = commandApdu[1]

        val response = when {
            ins == 0xA4.toByte() -> handleSelect(commandApdu)
            ins == 0xB0.toByte() -> handleReadBinary(commandApdu)
            else -> SW_UNKNOWN
        }

        Timber.d(response.toHex())
        return response
    }

    /** SELECT: compara los datos con el AID NDEF o con los File IDs del CC y del NDEF */
    private fun handleSelect(apdu: ByteArray): ByteArray {
        if (apdu.size < 5) return SW_UNKNOWN
        val dataLen = apdu[4].toInt() and 0xFF
        if (apdu.size < 5 + dataLen) return SW_UNKNOWN
        val data = apdu.copyOfRange(5, 5 + dataLen)

        return when {
            data.contentEquals(NDEF_AID) -> {
                selectedFileId = null
                Timber.d("SELECT NDEF Application OK")
                SW_OK
            }
            data.contentEquals(CC_FILE_ID) -> {
                selectedFileId = CC_FILE_ID
                Timber.d("SELECT CC file OK")
                SW_OK
            }
            data.contentEquals(NDEF_FILE_ID) -> {
                selectedFileId = NDEF_FILE_ID
                Timber.d("SELECT NDEF file OK")
                SW_OK
            }
            else -> {
                Timber.w("SELECT unknown file: ${data.toHex()}")
                SW_FILE_NOT_FOUND
            }
        }
    }

    /** READ BINARY: lee hasta Le bytes del archivo seleccionado, empezando en el offset P1||P2 */
    private fun handleReadBinary(apdu: ByteArray): ByteArray {
        if (apdu.size < 5) return SW_UNKNOWN
        val offset = ((apdu[2].toInt() and 0xFF) shl 8) or (apdu[3].toInt() and 0xFF)
        val length = apdu[4].toInt() and 0xFF

        val fileBytes = when {
            selectedFileId contentEquals CC_FILE_ID   -> CC_FILE
            selectedFileId contentEquals NDEF_FILE_ID -> ndefFileBytes ?: run {
                Timber.w("READ BINARY: no NDEF data loaded")
                return SW_FILE_NOT_FOUND
            }
            else -> return SW_FILE_NOT_FOUND
        }

        if (offset >= fileBytes.size) return SW_FILE_NOT_FOUND
        val end = min(offset + length, fileBytes.size)
        val chunk = fileBytes.copyOfRange(offset, end)
        return chunk + SW_OK
    }

    override fun onDeactivated(reason: Int) {
        Timber.d("HCE deactivated, reason=$reason")
        selectedFileId = null
    }

    private fun ByteArray.toHex() = joinToString("") { "%02X".format(it) }
}
