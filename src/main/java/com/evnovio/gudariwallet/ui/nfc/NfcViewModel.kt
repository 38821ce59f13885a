/*
 * Connects the wallet to NFC in both directions, publishing results through two StateFlows. To
 * send, startEmulating encodes a URI as an NDEF file (a 2-byte length followed by the message) and
 * puts it in the shared NdefHceService.ndefFileBytes field, which the HCE service reads when a
 * reader asks for the NDEF file; stopEmulating clears it. To receive, onNfcIntent and
 * onTagDiscovered end in Detected states. They try NDEF messages cached in the intent, then Ndef,
 * then a raw IsoDep APDU sequence. The first URI or text found is set as NfcOfferState.Detected
 * until dismissNfcOffer resets it.
 */
package com.evnovio.gudariwallet.ui.nfc

import android.content.Intent
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.nfc.tech.Ndef
import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evnovio.gudariwallet.ui.NfcOfferState
import com.evnovio.gudariwallet.util.SendInputDetector
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

private const val TAG = "NfcViewModel"

class NfcViewModel : ViewModel() {

    // True mientras el teléfono esté en modo emulación HCE
    private val _isNfcEmulating = MutableStateFlow(false)
    val isNfcEmulating: StateFlow<Boolean> = _isNfcEmulating

    // Estado de la oferta NFC (URI leída de otro dispositivo o tag)
    private val _nfcOfferState = MutableStateFlow<NfcOfferState>(NfcOfferState.None)
    val nfcOfferState: StateFlow<NfcOfferState> = _nfcOfferState

    /** Activa emulación HCE con el contenido indicado */
    fun startEmulating(uri: String) {
        Timber.d("startEmulating: $uri")
        // The payload is stored before the flag is raised, so once emulation shows as active the
        // service already has data to return for the NDEF file.
        NdefHceService.ndefFileBytes = buildNdefFileBytes(uri)
        _isNfcEmulating.value = true
    }

    /** Para la emulación HCE */
    fun stopEmulating() {
        Timber.d("stopEmulating")
        // With the field null, the service answers file-not-found when a reader tries to read the
        // NDEF file.
        NdefHceService.ndefFileBytes = null
        _isNfcEmulating.value = false
    }

    override fun onCleared() {
        super.onCleared()
        // Clears the shared static payload, so the phone stops serving this URI once the ViewModel
        // is gone.
        stopEmulating()
    }

    // ── Lectura NFC ───────────────────────────────────────────────────────────
    fun onTagDiscovered(tag: Tag) {
        Timber.d("onTagDiscovered: ${tag.id.toHex()}")
        // readNdefText makes blocking connect and transceive calls, so it runs on the IO
        // dispatcher rather than the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            readNdefText(tag)
        }
    }

    fun onNfcIntent(intent: Intent) {
        if (intent.action == NfcAdapter.ACTION_NDEF_DISCOVERED ||
            intent.action == NfcAdapter.ACTION_TAG_DISCOVERED
        ) {
            val msgs = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, NdefMessage::class.java)
            else @Suppress("DEPRECATION")
                intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)

            if (!msgs.isNullOrEmpty()) {
                // Only the first NDEF message in the intent is examined.
                val msg = msgs[0] as NdefMessage
                val uri = extractUri(msg)
                if (uri != null) {
                    Timber.d("onNfcIntent (cold-start): uri=$uri")
                    _nfcOfferState.value = NfcOfferState.Detected(uri, SendInputDetector.detect(uri))
                    return
                }
            }
            // Fallback: podría ser un Type 4 Tag no-cacheado aún
            val tag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                intent.getParcelableExtra(NfcAdapter.EXTRA_TAG, Tag::class.java)
            else @Suppress("DEPRECATION")
                intent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG)

            // This path is reached when the intent carries no messages or none with a URI or text,
            // so the tag is read live instead.
            tag?.let {
                viewModelScope.launch(Dispatchers.IO) { readNdefText(it) }
            }
        }
    }

    fun dismissNfcOffer() {
        _nfcOfferState.value = NfcOfferState.None
    }

    /**
     * Every failure leaves uri null: an Ndef failure is swallowed by runCatching so IsoDep still
     * runs, and IsoDep exceptions are caught and logged by the outer catch.
     */
    private fun readNdefText(tag: Tag) {
        var uri: String? = null
        try {
            // 1) Intentar Ndef
            val ndef = Ndef.get(tag)
            // A failed Ndef read still leaves the IsoDep fallback below to try.
            uri = runCatching {
                ndef?.use { n ->
                    n.connect()
                    // A freshly read message is preferred, and the one cached at discovery is the
                    // fallback.
                    val msg = n.ndefMessage ?: n.cachedNdefMessage ?: return@use null
                    extractUri(msg)
                }
            }.getOrNull()

            // 2) Fallback: IsoDep para Type 4 Tags (emuladores HCE de otros móviles)
            if (uri == null) {
                val isoDep = IsoDep.get(tag)
                uri = isoDep?.use { dep ->
                    dep.connect()
                    dep.timeout = 3000
                    // Because use is inline, this bare return leaves readNdefText itself after
                    // closing dep, so neither the Detected state nor the warning below is
                    // produced.
                    val msg = readNdefFromIsoDep(dep) ?: return
                    extractUri(msg)
                }
            }
        } catch (e: Exception) {
            Timber.e("readNdefText error: ${e.message}")
        }

        if (uri != null) {
            Timber.d("readNdefText: uri=$uri")
            _nfcOfferState.value = NfcOfferState.Detected(uri, SendInputDetector.detect(uri))
        } else {
            Timber.w("readNdefText: no URI found in tag")
        }
    }

    // ── helpers APDU ──────────────────────────────────────────────────────────

    private fun statusWord(resp: ByteArray): Int =
        ((resp[resp.size - 2].toInt() and 0xFF) shl 8) or (resp[resp.size - 1].toInt() and 0xFF)

    /**
     * Strips the two trailing status-word bytes, leaving only the response data.
     */
    private fun responseData(resp: ByteArray): ByteArray =
        resp.copyOfRange(0, resp.size - 2)

    /**
     * For example, a response ending in 90 00 gives 0x9000 and counts as success.
     */
    private fun isOk(resp: ByteArray): Boolean =
        statusWord(resp) == 0x9000

    /**
     * Lee el mensaje NDEF de un Type 4 Tag emulado vía IsoDep / HCE.
     */
    private fun readNdefFromIsoDep(isoDep: IsoDep): NdefMessage? {
        // 1) SELECT aplicación NDEF
        val selectAid = byteArrayOf(0x00, 0xA4.toByte(), 0x04, 0x00, 0x07,
            0xD2.toByte(), 0x76, 0x00, 0x00, 0x85.toByte(), 0x01, 0x01, 0x00)
        // Selects by name (P1 04) with the 7-byte NDEF application AID and a trailing Le of 00.
        val r1 = isoDep.transceive(selectAid)
        if (!isOk(r1)) return null

        // 2) SELECT CC file
        val selectCc = byteArrayOf(0x00, 0xA4.toByte(), 0x00, 0x0C, 0x02, 0xE1.toByte(), 0x03)
        // Selects file E103 by identifier (P1 00), and P2 0C asks for no control information back.
        val r2 = isoDep.transceive(selectCc)
        if (!isOk(r2)) return null

        // 3) READ BINARY CC
        val readCc = byteArrayOf(0x00, 0xB0.toByte(), 0x00, 0x00, 0x0F)
        val r3 = isoDep.transceive(readCc)
        // 17 bytes are required: 15 CC bytes plus the 2-byte status word.
        if (!isOk(r3) || r3.size < 17) return null
        val cc = responseData(r3)
        // Bytes 3-4 = MLe (máximo por READ BINARY), 9-10 = NDEF File ID, 11-12 = Max NDEF size
        val maxRead = minOf(((cc[3].toInt() and 0xFF) shl 8) or (cc[4].toInt() and 0xFF), 0xFF)
        val ndefFileId = cc.copyOfRange(9, 11)
        // Taken from the CC; with the service's 7F FF this is 32767.
        val maxNdef = ((cc[11].toInt() and 0xFF) shl 8) or (cc[12].toInt() and 0xFF)

        // 4) SELECT NDEF file
        val selectNdef = byteArrayOf(0x00, 0xA4.toByte(), 0x00, 0x0C, 0x02) + ndefFileId
        val r4 = isoDep.transceive(selectNdef)
        if (!isOk(r4)) return null

        // 5) READ BINARY header: los dos primeros bytes = [LEN_H][LEN_L]
        val readHdr = byteArrayOf(0x00, 0xB0.toByte(), 0x00, 0x00, 0x02)
        val r5 = isoDep.transceive(readHdr)
        // At least 4 bytes are needed here: the 2 length bytes plus the status word.
        if (!isOk(r5) || r5.size < 4) return null
        val ndefLen = ((r5[0].toInt() and 0xFF) shl 8) or (r5[1].toInt() and 0xFF)
        // An empty file, or a length above the CC maximum, is rejected before any payload read.
        if (ndefLen == 0 || ndefLen > maxNdef) return null

        // 6) READ BINARY payload desde el offset 2, en tantas lecturas de maxRead bytes como haga falta
        var data = byteArrayOf()
        // Progress is measured by the bytes actually received. For example, with ndefLen 300 and
        // maxRead 255, the first read is at offset 2 with Le 255 and the second at offset 257 with
        // Le 45. A short reply just adds another round, and a reply with no data aborts with null.
        while (data.size < ndefLen) {
            val offset = 2 + data.size
            val le = minOf(maxRead, ndefLen - data.size)
            val readData = byteArrayOf(0x00, 0xB0.toByte(), (offset shr 8).toByte(), offset.toByte(), le.toByte())
            val r6 = isoDep.transceive(readData)
            if (!isOk(r6) || r6.size <= 2) return null
            data += responseData(r6)
        }
        // A malformed byte sequence makes the constructor throw, and that becomes null.
        return runCatching { NdefMessage(data) }.getOrNull()
    }

    // ── Utilidades NDEF ───────────────────────────────────────────────────────

    private fun extractUri(msg: NdefMessage): String? {
        // Records are checked in order, and the first URI or text record wins.
        for (rec in msg.records) {
            rec.toUri()?.let { return it.toString() }
            if (rec.tnf == NdefRecord.TNF_WELL_KNOWN &&
                rec.type.contentEquals(NdefRecord.RTD_TEXT)
            ) {
                val payload = rec.payload
                if (payload.isEmpty()) continue
                // The low 6 bits of the status byte give the language code length, and the text
                // follows it. For example, payload 02 'e' 'n' 'h' 'i' gives langLen 2 and the text
                // "hi", decoded as UTF-8.
                val langLen = payload[0].toInt() and 0x3F
                if (1 + langLen > payload.size) continue
                return String(payload, 1 + langLen, payload.size - 1 - langLen, Charsets.UTF_8)
            }
        }
        return null
    }


    /**
     * Construye el contenido del "archivo" NDEF que el servicio HCE enviará como respuesta
     * al leer el Type 4 Tag. Formato: [2-byte length][NDEF message bytes].
     */
    private fun buildNdefFileBytes(uri: String): ByteArray {
        // createUri may replace a known scheme prefix with a one-byte code to shorten the record.
        val record = NdefRecord.createUri(uri)
        val msg = NdefMessage(record)
        val msgBytes = msg.toByteArray()
        // For a 300-byte message the header is 01 2C, which is the length readNdefFromIsoDep reads
        // from offset 0.
        val lenHi = (msgBytes.size shr 8) and 0xFF
        val lenLo = msgBytes.size and 0xFF
        return byteArrayOf(lenHi.toByte(), lenLo.toByte()) + msgBytes
    }

    /**
     * Lowercase hex, used here only for logging the tag ID.
     */
    private fun ByteArray.toHex() = joinToString("") { "%02x".format(it) }
}
