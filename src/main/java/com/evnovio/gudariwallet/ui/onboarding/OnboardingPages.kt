/*
 * Compose pages of the onboarding flow and the helpers behind them. Every page is drawn through
 * OnboardingPage. Each page shows values from the caller and reports changes through callbacks, so
 * a page keeps only small UI state of its own. The notification and battery pages read system
 * state when first composed and again on each resume, since the user answers in a system dialog or
 * settings screen. The history sync page maps the sync work's WorkInfo and two flags to a phase
 * with syncUiState. It turns a picked time of day into a delay with delayUntil and passes that to
 * onStartFrom.
 */
package com.evnovio.gudariwallet.ui.onboarding

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentPaste
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.work.WorkInfo
import com.evnovio.gudariwallet.i18n.AppStrings
import com.evnovio.gudariwallet.sync.HistoricalSyncWorker
import java.util.Calendar
import kotlinx.coroutines.launch

/**
 * A composable lambda kept at top level and drawn as the server URL field's paste icon; its
 * description is fixed text, not a string from AppStrings.
 */
private val pasteServerUrlIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.ContentPaste,
        contentDescription = "Paste server URL",
    )
}

/**
 * Common layout of a page: a scrollable column with a title, an optional subtitle and [content].
 */
@Composable
private fun OnboardingPage(
    title: String,
    subtitle: String? = null,
    content: @Composable ColumnScope.() -> Unit = {}
) {
    // Scrolling is applied before padding, so the 24dp inset scrolls with the content and a long
    // page stays reachable on a short screen.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Text(title, style = MaterialTheme.typography.headlineSmall)
        if (subtitle != null) {
            Text(subtitle, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // Runs in the Column's scope, so each item the caller adds gets the same 16dp spacing as
        // the title.
        content()
    }
}

/** The message of a refused field, shown under it. */
@Composable
private fun FieldError(error: String?) {
    // With no error nothing is composed and no space is taken.
    if (error != null) {
        Text(error, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
    }
}

/** Page 1: what the app needs before it can be used. */
@Composable
fun WelcomePage(strings: AppStrings) {
    OnboardingPage(title = strings.onboarding.title, subtitle = strings.onboarding.subtitle)
}

/** Page 2: the LNbits server's base URL, typed or pasted. */
@Composable
fun ServerUrlPage(
    strings: AppStrings,
    baseUrl: String,
    onBaseUrlChange: (String) -> Unit,
    error: String?
) {
    val clipboard = LocalClipboard.current
    // The paste click reads the clipboard inside a coroutine launched from this scope, not
    // directly in the click handler.
    val scope = rememberCoroutineScope()
    OnboardingPage(title = strings.onboarding.serverUrl) {
        // isError follows the error string, so the field takes the error colour exactly when
        // FieldError shows text under it.
        OutlinedTextField(
            value = baseUrl,
            onValueChange = onBaseUrlChange,
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text(strings.onboarding.serverUrlHint) },
            singleLine = true,
            isError = error != null,
            trailingIcon = {
                IconButton(onClick = { scope.launch { readServerUrlFromClipboard(clipboard, onBaseUrlChange) } }) {
                    pasteServerUrlIcon()
                }
            }
        )
        FieldError(error)
    }
}

/** Page 3: the wallet's invoice (read-only) key, typed or pasted. */
@Composable
fun InvoiceKeyPage(
    strings: AppStrings,
    invoiceKey: String,
    onInvoiceKeyChange: (String) -> Unit,
    error: String?
) {
    val clipboard = LocalClipboard.current
    val scope = rememberCoroutineScope()
    OnboardingPage(title = strings.onboarding.invoiceKey, subtitle = strings.onboarding.invoiceKeySubtitle) {
        OutlinedTextField(
            value = invoiceKey,
            onValueChange = onInvoiceKeyChange,
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            isError = error != null,
            trailingIcon = {
                IconButton(onClick = { scope.launch { readInvoiceKeyFromClipboard(clipboard, onInvoiceKeyChange) } }) {
                    Icon(Icons.Default.ContentPaste, contentDescription = strings.onboarding.pasteInvoiceKey)
                }
            }
        )
        FieldError(error)
    }
}

/** Page 4: the wallet's admin key, typed or pasted, masked until the user shows it. */
@Composable
fun AdminKeyPage(
    strings: AppStrings,
    adminKey: String,
    onAdminKeyChange: (String) -> Unit,
    adminKeyVisible: Boolean,
    onToggleVisibility: () -> Unit,
    error: String?
) {
    val clipboard = LocalClipboard.current
    val scope = rememberCoroutineScope()
    OnboardingPage(title = strings.onboarding.adminKey, subtitle = strings.onboarding.adminKeySubtitle) {
        // The mask changes only how the text is drawn; onAdminKeyChange still receives the typed
        // characters, and the caller decides the mask through adminKeyVisible.
        OutlinedTextField(
            value = adminKey,
            onValueChange = onAdminKeyChange,
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            isError = error != null,
            visualTransformation = if (adminKeyVisible) VisualTransformation.None else PasswordVisualTransformation(),
            trailingIcon = {
                Row {
                    // The icon shows what a tap will do: VisibilityOff while the key is shown,
                    // Visibility while it is masked.
                    IconButton(onClick = onToggleVisibility) {
                        Icon(
                            if (adminKeyVisible) Icons.Default.VisibilityOff else Icons.Default.Visibility,
                            contentDescription = if (adminKeyVisible) strings.onboarding.hideAdminKey else strings.onboarding.showAdminKey
                        )
                    }
                    IconButton(onClick = { scope.launch { readAdminKeyFromClipboard(clipboard, onAdminKeyChange) } }) {
                        Icon(Icons.Default.ContentPaste, contentDescription = strings.onboarding.pasteAdminKey)
                    }
                }
            }
        )
        FieldError(error)
    }
}

/**
 * Page 5: asks for POST_NOTIFICATIONS. Android 12 and lower grant it without asking, and a
 * permission already granted is only reported.
 */
@Composable
fun NotificationsPage(strings: AppStrings, onRequestNotificationPermission: () -> Unit) {
    val context = LocalContext.current
    // The first value is read when the page is first composed, and remember keeps it across
    // recompositions until the resume effect replaces it.
    var granted by remember { mutableStateOf(notificationsGranted(context)) }
    // The permission dialog pauses the Activity, so the answer is read again when it resumes.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { granted = notificationsGranted(context) }
    OnboardingPage(title = strings.onboarding.notificationsTitle, subtitle = strings.onboarding.notificationsSubtitle) {
        // The version test comes first, so older releases show the auto-granted text;
        // notificationsGranted also returns true for them, so this order only chooses the text.
        when {
            Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU -> Text(strings.onboarding.notificationsAutoGranted)
            granted -> Text(strings.onboarding.notificationsAlreadyGranted)
            else -> {
                // The caller runs the actual request; this page learns the answer only through the
                // resume check.
                Button(onClick = onRequestNotificationPermission) { Text(strings.onboarding.allowNotifications) }
                Text(strings.onboarding.notificationsNote, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/**
 * Below API 33 this returns true without asking the system.
 */
private fun notificationsGranted(context: Context): Boolean =
    Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
        ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED

/**
 * Page 6: battery optimisation, which can delay payment notifications. Reports an app that is
 * already unrestricted; otherwise opens the app's settings, where Battery is found.
 */
@Composable
fun BatteryPage(strings: AppStrings) {
    val context = LocalContext.current
    // Read once when first composed, then again on every resume.
    var unrestricted by remember { mutableStateOf(batteryUnrestricted(context)) }
    // The user comes back from the system settings; read the state again then.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { unrestricted = batteryUnrestricted(context) }
    OnboardingPage(title = strings.onboarding.batteryTitle, subtitle = strings.onboarding.batterySubtitle) {
        if (unrestricted) {
            Text(strings.onboarding.batteryAlreadyUnrestricted)
        } else {
            // Opens this app's own details screen, addressed by a package URI built from the
            // context's package name.
            OutlinedButton(
                onClick = {
                    context.startActivity(
                        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                    )
                }
            ) {
                Text(strings.onboarding.openSettings)
            }
            Text(strings.onboarding.batteryNote, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * A missing PowerManager gives null, and == true turns that into false, so the settings button is
 * shown.
 */
private fun batteryUnrestricted(context: Context): Boolean =
    context.getSystemService(PowerManager::class.java)?.isIgnoringBatteryOptimizations(context.packageName) == true

/**
 * Page 7: the history sync, now, scheduled for a time of day, or skipped. Shows the worker's
 * progress and its end, and always leaves the way to the app open once a choice is made.
 */
@Composable
fun SyncHistoryPage(
    syncWorkInfo: WorkInfo?,
    isComplete: Boolean,
    isDeferred: Boolean,
    onStartNow: () -> Unit,
    onStartFrom: (Long) -> Unit,
    onFinish: () -> Unit,
    strings: AppStrings
) {
    val s = strings.onboarding
    // WorkManager clears the progress once the work ends, so the last total is kept for Done.
    var lastTotal by remember { mutableIntStateOf(0) }
    // Controls the time dialog, which is composed after the page.
    var showSchedule by remember { mutableStateOf(false) }
    // Recomputed on every recomposition from the work info, the two flags and the kept total.
    val state = syncUiState(syncWorkInfo, isComplete, isDeferred, lastTotal)
    // Runs again whenever state differs from the last one. A running state with a positive total
    // stores that total: Running(120, 500) sets lastTotal to 500, so the Done that follows shows
    // 500 after the progress is gone.
    LaunchedEffect(state) {
        if (state is SyncUiState.Running && state.total > 0) lastTotal = state.total
    }

    OnboardingPage(title = s.paymentHistory, subtitle = s.paymentHistorySubtitle) {
        when (state) {
            SyncUiState.Idle -> {
                Button(onClick = onStartNow, modifier = Modifier.fillMaxWidth()) { Text(s.syncNow) }
                OutlinedButton(onClick = { showSchedule = true }, modifier = Modifier.fillMaxWidth()) { Text(s.scheduleForLater) }
                TextButton(onClick = onFinish, modifier = Modifier.fillMaxWidth()) { Text(s.skipForNow) }
            }
            is SyncUiState.Running -> {
                if (state.total > 0) {
                    // Progress is fetched divided by total, so 120 of 500 gives 0.24; the total >
                    // 0 test keeps a zero total out of the division and shows an indeterminate bar
                    // instead.
                    LinearProgressIndicator(progress = { state.fetched.toFloat() / state.total }, modifier = Modifier.fillMaxWidth())
                    Text(s.paymentsFetchedTotal(state.fetched, state.total))
                } else {
                    LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                    Text(s.connecting)
                }
            }
            SyncUiState.Scheduled -> Text(s.syncScheduled)
            is SyncUiState.Done -> Text(if (state.total > 0) s.paymentsSynced(state.total) else s.syncComplete)
            SyncUiState.Failed -> Text(s.syncFailed, color = MaterialTheme.colorScheme.error)
        }
        // Every phase except Idle offers this button; Idle has its own skip button, which calls
        // the same onFinish.
        if (state != SyncUiState.Idle) {
            Button(onClick = onFinish, modifier = Modifier.fillMaxWidth()) { Text(s.continueToApp) }
        }
    }

    if (showSchedule) {
        // Remembered only while the dialog is composed, so each opening starts with a new picker
        // state.
        val time = rememberTimePickerState()
        // Confirm closes the dialog and passes the delay to the chosen time, counted from the
        // moment of the tap.
        AlertDialog(
            onDismissRequest = { showSchedule = false },
            title = { Text(s.scheduleSync) },
            text = { TimePicker(state = time) },
            confirmButton = {
                TextButton(
                    onClick = {
                        showSchedule = false
                        onStartFrom(delayUntil(time.hour, time.minute, Calendar.getInstance()))
                    }
                ) { Text(s.schedule) }
            },
            dismissButton = { TextButton(onClick = { showSchedule = false }) { Text(s.cancel) } }
        )
    }
}

/**
 * The sync's phase: completion comes from the store (a sync finished earlier counts), the rest
 * from the unique work. A retry after a network error is enqueued again and shows as running.
 */
private fun syncUiState(info: WorkInfo?, isComplete: Boolean, isDeferred: Boolean, lastTotal: Int): SyncUiState = when {
    // isComplete is tested before the work info, so a sync recorded as finished shows Done
    // whatever the work reports.
    isComplete -> SyncUiState.Done(lastTotal)
    // No work info means no sync was started or scheduled.
    info == null -> SyncUiState.Idle
    // Cancelled work is shown the same way as failed work.
    info.state == WorkInfo.State.FAILED || info.state == WorkInfo.State.CANCELLED -> SyncUiState.Failed
    info.state == WorkInfo.State.SUCCEEDED -> SyncUiState.Done(lastTotal)
    // Enqueued work counts as scheduled only while isDeferred is set. Any other enqueued work, and
    // running or blocked work, falls through to Running below. Missing progress keys are read as
    // 0, which shows the connecting text.
    info.state == WorkInfo.State.ENQUEUED && isDeferred -> SyncUiState.Scheduled
    else -> SyncUiState.Running(
        info.progress.getInt(HistoricalSyncWorker.KEY_FETCHED, 0),
        info.progress.getInt(HistoricalSyncWorker.KEY_TOTAL, 0)
    )
}

/**
 * Milliseconds from [now] to the next [hour]:[minute] on the device's clock: today if that time
 * is still ahead, else tomorrow.
 */
internal fun delayUntil(hour: Int, minute: Int, now: Calendar): Long {
    // Works on a clone, so the caller's Calendar stays unchanged; seconds and milliseconds are
    // zeroed so the target falls exactly on the minute.
    val start = (now.clone() as Calendar).apply {
        set(Calendar.HOUR_OF_DAY, hour)
        set(Calendar.MINUTE, minute)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }
    // A time not after now moves to the next day, and Calendar.add carries into the month and
    // year. For now at 22:30:15 and a pick of 07:00, start becomes tomorrow at 07:00 and the
    // result is 30,585,000 ms (8 h 29 min 45 s). Picking the current minute also gives the next
    // day.
    if (!start.after(now)) start.add(Calendar.DAY_OF_YEAR, 1)
    return start.timeInMillis - now.timeInMillis
}

/** One dot per page, the current one in the primary colour. */
@Composable
fun PagerDotIndicator(pagerState: PagerState, modifier: Modifier = Modifier) {
    Row(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // currentPage is read inside the loop, so the dots recolour as the pager moves; every
        // other dot uses outlineVariant.
        repeat(pagerState.pageCount) { page ->
            val color = if (page == pagerState.currentPage) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant
            Box(
                Modifier
                    .size(8.dp)
                    .clip(CircleShape)
                    .background(color)
            )
        }
    }
}
