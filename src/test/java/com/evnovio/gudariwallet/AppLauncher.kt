package com.evnovio.gudariwallet

import android.graphics.Bitmap
import android.graphics.Canvas
import com.evnovio.gudariwallet.api.NodeAliasClient
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import stub.lnbits.LnbitsStub
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The start command (README): starts the LNbits stand-in on 127.0.0.1 and prints its URL and
 * keys, launches MainActivity under Robolectric (the host) and writes the screen it shows to
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-mdpi")
class AppLauncher {
    @Test
    fun start() {
        Thread { LnbitsStub.main(arrayOf(System.getProperty("stub.port", "5000"))) }
            .apply { isDaemon = true }.start()
        NodeAliasClient.mempoolBaseUrl = "http://127.0.0.1:${System.getProperty("stub.port", "5000")}/"
        NodeAliasClient.oneMlBaseUrl = NodeAliasClient.mempoolBaseUrl
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Real time for the stores' background reads, then the main looper's turn.
        repeat(60) { Thread.sleep(50); ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS) }
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val png = File("target/screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to ${png.absolutePath}")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(AppLauncher::class.java)
            result.failures.forEach { println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
