/*
 * Keeps a foreground service connected to the LNbits WebSocket for the stored invoice key, and
 * turns each successful payment message into a notification, an event on a shared flow and a
 * cached payment row. A start runs onStartCommand, which launches openWebSocket. That method reads
 * the credentials, builds the URL and swaps in a new socket under a lock. The listener callbacks
 * then drive either handleMessage or scheduleReconnect, which reopens the socket after a delay.
 * The socket, attempt count, backoff and reconnect job are shared by those callbacks, the IO
 * coroutines and onDestroy, which cancels everything.
 */
package com.evnovio.gudariwallet.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import com.evnovio.gudariwallet.api.GsonProvider
import com.evnovio.gudariwallet.api.LNbitsClient
import com.evnovio.gudariwallet.api.PaymentRecord
import com.evnovio.gudariwallet.api.WsPaymentMessage
import com.evnovio.gudariwallet.data.PaymentCacheRepository
import com.evnovio.gudariwallet.security.EncryptedSecretStore
import com.evnovio.gudariwallet.util.NotificationHelper
import com.evnovio.gudariwallet.util.WalletConstants
import com.google.gson.Gson
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import timber.log.Timber

private const val TAG = "WalletNotifService"

/**
 * Foreground service that maintains a persistent WebSocket connection to LNbits.
 *
 * Lifecycle:
 *  1. Opens a WebSocket to LNbits at ws(s)://{base_url}/api/v1/ws/{invoice_key}.
 *  2. On each successful payment message, fires a notification, emits to
 *     [paymentEvents] and stores the payment in the local cache.
 *  3. If the WebSocket fails or closes unexpectedly, reconnects with exponential
 *     backoff, giving up after 5 attempts.
 */
class WalletNotificationService : Service() {

    companion object {
        /**
         * The flow has no replay or buffer, so an event emitted while nothing is collecting is
         * dropped. It lives in the companion, so collectors can subscribe without binding to the
         * service, which is not bindable.
         */
        private val _paymentEvents = MutableSharedFlow<PaymentEvent>()
        val paymentEvents: SharedFlow<PaymentEvent> = _paymentEvents.asSharedFlow()

        /**
         * Uses startForegroundService, so onStartCommand must call startForeground soon after,
         * which it does before any network work.
         */
        fun start(context: Context) {
            context.startForegroundService(Intent(context, WalletNotificationService::class.java))
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, WalletNotificationService::class.java))
        }
    }

    /**
     * walletBalance is nullable because it is copied from the message. amountSats is always
     * non-negative, and the direction is carried only by isOutgoing.
     */
    data class PaymentEvent(
        val walletBalance: Long?,
        val amountSats: Long,
        val memo: String?,
        val isOutgoing: Boolean,
        val paymentHash: String
    )

    /**
     * SupervisorJob keeps one failed child, such as a cache write, from cancelling the reconnect
     * loop or other launches.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var webSocket: WebSocket? = null
    /**
     * Counts consecutive reconnects. It is reset only when a socket actually opens, so a run of
     * failures adds up toward WS_MAX_ATTEMPTS.
     */
    private var reconnectAttempts = 0
    private var reconnectJob: Job? = null
    private var currentBackoffMs = WalletConstants.WS_INITIAL_BACKOFF_MS
    private val gson: Gson = GsonProvider.gson
    /**
     * Created lazily because applicationContext is not usable until the service is attached.
     */
    private val paymentCache: PaymentCacheRepository by lazy {
        PaymentCacheRepository(applicationContext)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The foreground type passed to startForeground depends on the API level. Below Q the type
        // argument is not accepted, so the two-argument form is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(
                1,
                NotificationHelper.buildServiceNotification(this),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE
            )
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(
                1,
                NotificationHelper.buildServiceNotification(this),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
            )
        } else {
            startForeground(1, NotificationHelper.buildServiceNotification(this))
        }

        // A second start replaces the socket (openWebSocket closes the one it has) instead of
        // opening another beside it; a pending retry would only replace it again.
        reconnectJob?.cancel()
        serviceScope.launch { openWebSocket() }
        // START_STICKY lets the system recreate the service after it is killed. This method then
        // runs again with a null intent, which it never reads.
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.d("Service destroyed — closing WebSocket")
        // The job is cancelled before the scope so that no pending retry can open a fresh socket
        // after teardown.
        reconnectJob?.cancel()
        webSocket?.close(WalletConstants.WS_CLOSE_NORMAL, "Service stopped")
        webSocket = null
        serviceScope.cancel()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    internal suspend fun openWebSocket() {
        val secrets = EncryptedSecretStore(applicationContext)
        val invoiceKey = secrets.invoiceKey()
        val baseUrl = secrets.baseUrl()

        // With missing credentials the service stops itself instead of retrying, because no
        // backoff would produce a key.
        if (invoiceKey.isBlank() || baseUrl.isBlank()) {
            Timber.e("Credentials not available — cannot open WebSocket")
            stopSelf()
            return
        }

        val wsUrl = baseUrl
            .replace("https://", "wss://")
            .replace("http://", "ws://")
            .trimEnd('/') + "/api/v1/ws/$invoiceKey"

        // The invoice key is left out of the log.
        Timber.d("Opening WebSocket: ${wsUrl.removeSuffix(invoiceKey)}")

        val request = Request.Builder().url(wsUrl).build()
        val listener = object : WebSocketListener() {

            override fun onOpen(webSocket: WebSocket, response: Response) {
                Timber.d("WebSocket connected")
                // A successful open restores both retry counters, so later drops start again from
                // the initial backoff.
                reconnectAttempts = 0
                currentBackoffMs = WalletConstants.WS_INITIAL_BACKOFF_MS
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                Timber.d("WebSocket message: $text")
                handleMessage(text)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                Timber.e("WebSocket failure (attempt $reconnectAttempts): ${t.message}")
                // A replaced socket failing late must not reopen one beside the current socket.
                if (isCurrent(webSocket)) scheduleReconnect()
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                Timber.d("WebSocket closing: $code $reason")
                // Answers the server's close frame so the handshake completes and onClosed
                // follows.
                webSocket.close(WalletConstants.WS_CLOSE_NORMAL, null)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                Timber.d("WebSocket closed: $code $reason")
                // Closes with WS_CLOSE_NORMAL come from this service (replace or destroy) and are
                // not retried. Other codes on the current socket are retried.
                if (code != WalletConstants.WS_CLOSE_NORMAL && isCurrent(webSocket)) {
                    scheduleReconnect()
                }
            }
        }
        // Synchronized, so two starts opening at once still leave exactly one socket; the old one
        // is closed with 1000, which does not trigger a reconnect.
        synchronized(this) {
            webSocket?.close(WalletConstants.WS_CLOSE_NORMAL, "Replaced")
            webSocket = LNbitsClient.httpClient.newWebSocket(request, listener)
        }
    }

    /**
     * Whether [socket] is the one this service listens on. Locked like the replacement in
     * [openWebSocket], so a callback arriving before the assignment still sees the new socket.
     */
    private fun isCurrent(socket: WebSocket): Boolean = synchronized(this) { socket === webSocket }

    private fun handleMessage(text: String) {
        // Any parse error, including a non-payment message, is swallowed and the text is ignored.
        val msg = try {
            gson.fromJson(text, WsPaymentMessage::class.java)
        } catch (e: Throwable) { null } ?: return

        val payment = msg.payment ?: return

        // Only settled payments notify or cache. Pending or failed updates are skipped.
        if (payment.status != "success") return

        // Amounts arrive in msat with a sign. Integer division truncates, so if MSAT_PER_SAT is
        // 1000, -1500 becomes 1 sat, outgoing.
        val amountSats = abs(payment.amount) / WalletConstants.MSAT_PER_SAT
        val isOutgoing = payment.amount < 0

        if (isOutgoing) {
            NotificationHelper.notifyPaymentSent(applicationContext, amountSats, payment.paymentHash)
        } else {
            NotificationHelper.notifyPaymentReceived(applicationContext, amountSats, payment.memo, payment.paymentHash)
        }

        // The event and the cache write run in separate coroutines, so a collector may see the
        // event before the cache row exists.
        serviceScope.launch {
            _paymentEvents.emit(
                PaymentEvent(
                    walletBalance = msg.walletBalance,
                    amountSats = amountSats,
                    memo = payment.memo,
                    isOutgoing = isOutgoing,
                    paymentHash = payment.paymentHash
                )
            )
        }

        // Persist the payment to the local cache in the background.
        serviceScope.launch {
            // Upserting, presumably by payment hash, makes a repeated message for the same payment
            // harmless. pending is false because only success reaches here.
            paymentCache.upsertPayment(
                PaymentRecord(
                    paymentHash = payment.paymentHash,
                    checkingId = payment.checkingId,
                    amountMsat = payment.amount,
                    feeMsat = payment.fee,
                    memo = payment.memo,
                    time = payment.time,
                    status = payment.status,
                    bolt11 = payment.bolt11,
                    pending = false,
                    preimage = payment.preimage,
                    extra = payment.extra
                )
            )
        }
    }

    private fun scheduleReconnect() {
        // After the limit, nothing reconnects until the next start command. That command cancels
        // any job and reopens regardless of the count, but it does not reset the count.
        if (reconnectAttempts >= WalletConstants.WS_MAX_ATTEMPTS) {
            Timber.e("WebSocket gave up after 5 attempts — service will wait for next start")
            return
        }
        // The delay uses the value before doubling, so the first retry waits the initial backoff.
        // Later retries double up to WS_MAX_BACKOFF_MS. For example, with 1000 ms the waits are
        // 1000, 2000, 4000 and so on.
        val backoffMs = currentBackoffMs
        reconnectAttempts++
        currentBackoffMs = (currentBackoffMs * 2).coerceAtMost(WalletConstants.WS_MAX_BACKOFF_MS)
        Timber.d("Reconnecting in ${backoffMs}ms (attempt $reconnectAttempts of 5)")
        // Cancelling first keeps a single pending retry when failure and close both fire for one
        // socket.
        reconnectJob?.cancel()
        reconnectJob = serviceScope.launch {
            delay(backoffMs)
            openWebSocket()
        }
    }
}
