/*
 * Builds and posts the app's notifications on three channels, which createChannels sets up.
 * Payment and sync notices go through the private notify: it checks the runtime permission, builds
 * an auto-cancelling notification that opens the launcher activity, and posts it under an id. The
 * service notification is only built here and returned for the caller to post. Payment notices
 * take their id from the payment hash, so a second notice for the same hash replaces the first,
 * while all sync notices share one fixed id.
 */
package com.evnovio.gudariwallet.util

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.evnovio.gudariwallet.R
import timber.log.Timber

/**
 * The app's notification channels and notifications: payments received and sent, the live
 * payment service's own notification, and the end of the history sync.
 */
object NotificationHelper {

    private const val TAG = "NotificationHelper"

    /**
     * The system stores the user's settings for each channel under these ids, so changing an id
     * makes a new channel and leaves the old one in place.
     */
    const val CHANNEL_PAYMENTS = "payments"
    const val CHANNEL_SERVICE = "service"
    const val CHANNEL_SYNC = "sync"

    /**
     * A fixed id means each sync-complete notice replaces the previous one instead of stacking up.
     */
    private const val ID_SYNC_COMPLETE = 2

    /** Creates the three channels; creating an existing channel again changes nothing. */
    fun createChannels(context: Context) {
        // When the system gives no NotificationManager, no channels are created and nothing is
        // reported.
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        // Each entry pairs an id, a name resource and a description resource with an importance.
        // HIGH lets payment notices pop up with sound, MIN keeps the service notice out of the
        // status bar, and LOW shows sync results silently.
        listOf(
            Triple(CHANNEL_PAYMENTS, R.string.notif_channel_payments_name, R.string.notif_channel_payments_desc) to NotificationManager.IMPORTANCE_HIGH,
            Triple(CHANNEL_SERVICE, R.string.notif_channel_service_name, R.string.notif_channel_service_desc) to NotificationManager.IMPORTANCE_MIN,
            Triple(CHANNEL_SYNC, R.string.notif_channel_sync_name, R.string.notif_channel_sync_desc) to NotificationManager.IMPORTANCE_LOW,
        ).forEach { (channel, importance) ->
            val (id, name, desc) = channel
            // For an id that already exists, the system keeps the importance it has, so a new
            // importance here does not reach installs that already have the channel.
            manager.createNotificationChannel(
                NotificationChannel(id, context.getString(name), importance).apply {
                    description = context.getString(desc)
                }
            )
        }
    }

    /** The foreground notification of the live payment service. */
    fun buildServiceNotification(context: Context): Notification =
        NotificationCompat.Builder(context, CHANNEL_SERVICE)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(context.getString(R.string.notif_service_title))
            .setContentText(context.getString(R.string.notif_service_text))
            .setContentIntent(openApp(context))
            .setOngoing(true)
            .build()

    /**
     * The summary gets the amount as plain digits and the memo; a null or blank memo, for example
     * " ", falls back to the no-memo string.
     */
    fun notifyPaymentReceived(context: Context, amountSats: Long, memo: String?, paymentHash: String) {
        val text = context.getString(
            R.string.notif_payment_received_summary,
            amountSats.toString(),
            memo?.takeIf { it.isNotBlank() } ?: context.getString(R.string.notif_payment_received_no_memo)
        )
        // Keying on the payment hash means a repeated notice for the same payment replaces the one
        // already shown instead of adding another.
        notify(context, paymentHash.hashCode(), CHANNEL_PAYMENTS, context.getString(R.string.notif_payment_received_title), text)
    }

    /**
     * Uses the same hash-based id scheme as received notices, so a sent and a received notice for
     * one hash share an id.
     */
    fun notifyPaymentSent(context: Context, amountSats: Long, paymentHash: String) {
        val text = context.getString(R.string.notif_payment_sent_text, amountSats.toString())
        notify(context, paymentHash.hashCode(), CHANNEL_PAYMENTS, context.getString(R.string.notif_payment_sent_title), text)
    }

    /**
     * The count goes in as an Int format argument, while the payment amounts go in as strings.
     */
    fun notifySyncComplete(context: Context, count: Int) {
        val text = context.getString(R.string.notif_sync_complete_text, count)
        notify(context, ID_SYNC_COMPLETE, CHANNEL_SYNC, context.getString(R.string.notif_sync_complete_title), text)
    }

    private fun notify(context: Context, id: Int, channel: String, title: String, text: String) {
        // From Android 13 on, posting needs the runtime permission the user may have refused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            Timber.tag(TAG).d("POST_NOTIFICATIONS not granted — skipping \"$title\"")
            return
        }
        // Auto-cancel removes the notice once it is tapped, and the tap runs the PendingIntent
        // from openApp.
        val notification = NotificationCompat.Builder(context, channel)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(text)
            .setContentIntent(openApp(context))
            .setAutoCancel(true)
            .build()
        NotificationManagerCompat.from(context).notify(id, notification)
    }

    /**
     * Request code 0 and the same launch intent give every notice one shared PendingIntent, and
     * FLAG_UPDATE_CURRENT refreshes it in place. Android 12 and later require a mutability flag,
     * which FLAG_IMMUTABLE provides. When the package has no launch activity, an empty Intent is
     * wrapped instead.
     */
    private fun openApp(context: Context): PendingIntent = PendingIntent.getActivity(
        context, 0,
        context.packageManager.getLaunchIntentForPackage(context.packageName) ?: Intent(),
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )
}
