package com.evnovio.gudariwallet.util

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

/**
 * A short run of taps growing in strength, played when a payment is received. Needs VIBRATE; a
 * device without a vibrator feels nothing.
 */
fun buildUpTaps(context: Context) {
    val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        context.getSystemService(VibratorManager::class.java)?.defaultVibrator
    } else {
        @Suppress("DEPRECATION")
        context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
    } ?: return
    if (!vibrator.hasVibrator()) return
    // Pauses and taps in milliseconds, each tap stronger than the one before.
    val timings = longArrayOf(0, 20, 90, 25, 90, 30, 90, 60)
    val amplitudes = intArrayOf(0, 60, 0, 110, 0, 170, 0, 255)
    vibrator.vibrate(VibrationEffect.createWaveform(timings, amplitudes, -1))
}
