/*
 * Drives NdefHceService directly with command APDUs under Robolectric, reading it the way a Type 4
 * Tag reader would, and checks what comes back. NfcViewModel.startEmulating sets the text the
 * service serves, and stopEmulating clears it after each test, so a fresh view model and the
 * service see the same emulation state. readTag selects the application, reads the capability
 * container, then reads the NDEF file in chunks no larger than the container allows. Any refused
 * step fails the test inside data.
 */
package com.evnovio.gudariwallet.ui.nfc

import android.app.Application
import android.nfc.NdefMessage
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// A plain Application: the service needs none of the app's start-up.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NdefHceServiceTest {

    private val nfcVm = NfcViewModel()
    private val service = Robolectric.setupService(NdefHceService::class.java)
    /**
     * Status word 90 00 ends every successful response; data checks for it and strips it.
     */
    private val ok = byteArrayOf(0x90.toByte(), 0x00)

    @After
    fun stop() = nfcVm.stopEmulating()

    /**
     * Takes Ints so bytes above 0x7F can be written plainly; each value keeps only its low 8 bits.
     */
    private fun apdu(vararg bytes: Int) = ByteArray(bytes.size) { bytes[it].toByte() }
    private fun send(cmd: ByteArray) = service.processCommandApdu(cmd, null)
    /**
     * Fails the test on any response not ending in 90 00, so each step of readTag also asserts
     * success.
     */
    private fun data(resp: ByteArray): ByteArray {
        assertArrayEquals(ok, resp.copyOfRange(resp.size - 2, resp.size))
        return resp.copyOfRange(0, resp.size - 2)
    }

    /** Reads the emulated tag as a Type 4 Tag reader does: AID, CC, then the NDEF file in chunks. */
    private fun readTag(): NdefMessage {
        data(send(apdu(0x00, 0xA4, 0x04, 0x00, 0x07, 0xD2, 0x76, 0x00, 0x00, 0x85, 0x01, 0x01, 0x00)))
        data(send(apdu(0x00, 0xA4, 0x00, 0x0C, 0x02, 0xE1, 0x03)))
        val cc = data(send(apdu(0x00, 0xB0, 0x00, 0x00, 0x0F)))
        assertEquals(15, cc.size)
        // Big-endian 16-bit values: the masks undo the sign extension of Byte, so bytes 0x00 0xF6
        // give 246, not -10.
        val mle = ((cc[3].toInt() and 0xFF) shl 8) or (cc[4].toInt() and 0xFF)
        val fileId = cc.copyOfRange(9, 11)
        val maxSize = ((cc[11].toInt() and 0xFF) shl 8) or (cc[12].toInt() and 0xFF)
        data(send(apdu(0x00, 0xA4, 0x00, 0x0C, 0x02) + fileId))
        // The NDEF file starts with a two-byte length of the message after it.
        val nlen = data(send(apdu(0x00, 0xB0, 0x00, 0x00, 0x02)))
        val length = ((nlen[0].toInt() and 0xFF) shl 8) or (nlen[1].toInt() and 0xFF)
        // The two length bytes count against the file's maximum size, hence maxSize - 2.
        assert(length in 1..maxSize - 2)
        var message = ByteArray(0)
        while (message.size < length) {
            // Offsets are from the file start, so the message begins at 2. With length 712 and mle
            // 255, reads of 255, 255 and 202 go to offsets 2, 257 and 512.
            val offset = 2 + message.size
            val chunk = minOf(mle, length - message.size)
            message += data(send(apdu(0x00, 0xB0, offset shr 8, offset and 0xFF, chunk)))
        }
        return NdefMessage(message)
    }

    @Test
    fun answersTheType4ReadWithTheEmulatedInvoice() {
        // Longer than one read, as a real invoice with a memo and route hints is.
        val invoice = "lnbc" + "q".repeat(700)
        nfcVm.startEmulating("lightning:$invoice")
        assertEquals("lightning:$invoice", readTag().records[0].toUri().toString())
    }

    @Test
    fun refusesUnknownFilesAndANdefReadWhileNotEmulating() {
        // E1 05 is not a file the service knows, so the select itself is refused with 6A 82.
        assertArrayEquals(apdu(0x6A, 0x82), send(apdu(0x00, 0xA4, 0x00, 0x0C, 0x02, 0xE1, 0x05)))
        // E1 04 is still selectable, but reading it with nothing emulated is refused with the same
        // status.
        data(send(apdu(0x00, 0xA4, 0x00, 0x0C, 0x02, 0xE1, 0x04)))
        assertArrayEquals(apdu(0x6A, 0x82), send(apdu(0x00, 0xB0, 0x00, 0x00, 0x02)))
    }
}
