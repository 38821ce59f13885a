/*
 * Runs a seven-page first-launch setup in a Compose pager, where the user enters a server URL, an
 * invoice key and an admin key, then passes the permission and battery pages and starts a history
 * sync. The form values live in state remembered by OnboardingScreen. When the Next button is
 * pressed, validateCurrentPage runs first. Only if it returns true does a coroutine save the
 * current page's value through SecretStore and then animate to the next page. The sync page swaps
 * the navigation row for its own actions, driven by an OnboardingViewModel built from the same
 * stores and by the sync store's completion flow.
 */
package com.evnovio.gudariwallet.ui.onboarding

import android.app.Application
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.evnovio.gudariwallet.LocalAppStrings
import com.evnovio.gudariwallet.data.HistoricalSyncStore
import com.evnovio.gudariwallet.i18n.AppStrings
import com.evnovio.gudariwallet.security.SecretStore
import kotlinx.coroutines.launch
import timber.log.Timber

/** Total number of pages in the onboarding pager. */
private const val PAGE_COUNT = 7

/** Index constants for clarity. */
private const val PAGE_WELCOME = 0
private const val PAGE_SERVER_URL = 1
private const val PAGE_INVOICE = 2
private const val PAGE_ADMIN = 3
private const val PAGE_NOTIFICATIONS = 4
private const val PAGE_BATTERY = 5
/**
 * PAGE_SYNC has to stay the last index (PAGE_COUNT - 1). The navigation row is hidden only on this
 * page, and Next on every other page scrolls to currentPage + 1.
 */
private const val PAGE_SYNC = 6

/**
 * Multi-page onboarding flow shown on first launch.
 *
 * The user walks through 7 pages:
 * 1. Welcome
 * 2. Server URL — enter the base URL
 * 3. Invoice Key — enter the invoice key
 * 4. Admin Key — enter the admin key
 * 5. Notifications — request the notification permission
 * 6. Battery
 * 7. Sync History — enqueue the historical sync and finish onboarding
 */
@Composable
fun OnboardingScreen(
    secretStore: SecretStore,
    syncStore: HistoricalSyncStore,
    onRequestNotificationPermission: () -> Unit,
    onComplete: () -> Unit
) {
    val strings = LocalAppStrings.current
    // This scope is tied to the composition, so saves, scrolls and the finish step launched from
    // it are cancelled if the screen leaves composition.
    val scope = rememberCoroutineScope()

    // Form state
    var baseUrl by remember { mutableStateOf("https://wallet.example") }
    // Both keys start empty, so the blank check in validateCurrentPage blocks Next on their pages
    // until something is typed.
    var invoiceKey by remember { mutableStateOf("") }
    var adminKey by remember { mutableStateOf("") }
    var adminKeyVisible by remember { mutableStateOf(false) }
    // Holds one message shared by all form pages: it is set by a failed validation and cleared on
    // success or on a page change.
    var error by remember { mutableStateOf<String?>(null) }
    var credentialsSaved by remember { mutableStateOf(false) }

    // ViewModel for sync page
    val context = LocalContext.current
    val application = context.applicationContext as Application
    // The factory is rebuilt on every recomposition, but viewModel() uses it only when no
    // OnboardingViewModel exists yet for the current owner. Later calls return the same instance.
    val vmFactory = OnboardingViewModelFactory(application, secretStore, syncStore)
    val vm: OnboardingViewModel = viewModel(factory = vmFactory)

    // Observe sync state from the ViewModel
    val syncWorkInfo by vm.syncWorkInfo.collectAsStateWithLifecycle()
    // Also observe completion as reported by the sync store
    val syncAlreadyDone by syncStore.isCompleteFlow().collectAsStateWithLifecycle(initialValue = false)

    // Pager state
    val pagerState = rememberPagerState(pageCount = { PAGE_COUNT })

    // Clear error when page changes
    LaunchedEffect(pagerState.currentPage) {
        // The effect is keyed on currentPage, so it runs again after each page change and drops a
        // message left by a failed Next on the previous page.
        error = null
    }

    Scaffold { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // ── Pager ────────────────────────────────────────────────────────

            HorizontalPager(
                state = pagerState,
                modifier = Modifier.weight(1f),
                // Lock manual swipe on form pages; programmatic scrolling still works
                userScrollEnabled = pagerState.currentPage !in listOf(PAGE_SERVER_URL, PAGE_INVOICE, PAGE_ADMIN)
            ) { page ->
                when (page) {
                    PAGE_WELCOME -> WelcomePage(strings = strings)
                    // Each form page gets its value, a setter that writes back into the remembered
                    // state, and the shared error. Values therefore survive moving back and forth
                    // between pages.
                    PAGE_SERVER_URL -> ServerUrlPage(
                        strings = strings,
                        baseUrl = baseUrl,
                        onBaseUrlChange = { baseUrl = it },
                        error = error
                    )
                    PAGE_INVOICE -> InvoiceKeyPage(
                        strings = strings,
                        invoiceKey = invoiceKey,
                        onInvoiceKeyChange = { invoiceKey = it },
                        error = error
                    )
                    PAGE_ADMIN -> AdminKeyPage(
                        strings = strings,
                        adminKey = adminKey,
                        onAdminKeyChange = { adminKey = it },
                        adminKeyVisible = adminKeyVisible,
                        onToggleVisibility = { adminKeyVisible = !adminKeyVisible },
                        error = error
                    )
                    // The permission request is handed to the caller, and this page does not
                    // advance on its own; the user still presses Next.
                    PAGE_NOTIFICATIONS -> NotificationsPage(strings = strings, onRequestNotificationPermission = onRequestNotificationPermission)
                    PAGE_BATTERY -> BatteryPage(strings = strings)
                    PAGE_SYNC -> {
                        // Starting now passes a delay of 0L, while onStartFrom forwards whatever
                        // delay in milliseconds the page chooses. Both go to the same
                        // enqueueHistoricalSync call.
                        SyncHistoryPage(
                            syncWorkInfo = syncWorkInfo,
                            isComplete = syncAlreadyDone,
                            isDeferred = vm.syncIsDeferred,
                            onStartNow = { vm.enqueueHistoricalSync(0L) },
                            onStartFrom = { delayMs -> vm.enqueueHistoricalSync(delayMs) },
                            onFinish = {
                                scope.launch {
                                    // setOnboarded and onComplete run one after the other in one
                                    // coroutine, so onComplete is reached only after setOnboarded
                                    // returns without throwing.
                                    secretStore.setOnboarded()
                                    onComplete()
                                }
                            },
                            strings = strings
                        )
                    }
                }
            }

            // ── Dot indicator ─────────────────────────────────────────────────

            PagerDotIndicator(
                pagerState = pagerState,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(vertical = 12.dp)
            )

            // ── Navigation row (hidden on sync page) ──────────────────────────

            if (pagerState.currentPage != PAGE_SYNC) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp, vertical = 16.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Back button (pages 1+)
                    if (pagerState.currentPage > PAGE_WELCOME) {
                        // Going back performs no validation or saving, and the entered values stay
                        // in the remembered state.
                        OutlinedButton(
                            onClick = {
                                scope.launch {
                                    pagerState.animateScrollToPage(pagerState.currentPage - 1)
                                }
                            }
                        ) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                            Spacer(Modifier.width(4.dp))
                            Text(strings.onboarding.back)
                        }
                    } else {
                        // Invisible spacer to keep Next aligned right
                        Spacer(Modifier.width(1.dp))
                    }

                    // Next button
                    Button(
                        onClick = {
                            if (validateCurrentPage(pagerState, strings, baseUrl, invoiceKey, adminKey) { error = it }) {
                                // Validation runs synchronously in the click handler, while saving
                                // and scrolling run in this coroutine. Because the save comes
                                // first, a save that throws stops the coroutine before the pager
                                // moves.
                                scope.launch {
                                    // Only the three form pages save anything. Every other page
                                    // falls through this when and just advances.
                                    when (pagerState.currentPage) {
                                        PAGE_SERVER_URL -> {
                                            Timber.d("ONBOARDING saving baseUrl (len=${baseUrl.length}): $baseUrl")
                                            secretStore.saveBaseUrl(baseUrl)
                                        }
                                        PAGE_INVOICE -> {
                                            Timber.d("ONBOARDING saving invoiceKey (len=${invoiceKey.length})")
                                            secretStore.saveInvoiceKey(invoiceKey)
                                        }
                                        PAGE_ADMIN -> {
                                            Timber.d("ONBOARDING saving adminKey (len=${adminKey.length})")
                                            secretStore.saveAdminKey(adminKey)
                                        }
                                    }
                                    // For example, Next on PAGE_BATTERY (5) scrolls to 6. There
                                    // the row disappears, so this line never tries to reach index
                                    // 7.
                                    pagerState.animateScrollToPage(pagerState.currentPage + 1)
                                }
                            }
                        }
                    ) {
                        Text(strings.onboarding.next)
                        Spacer(Modifier.width(4.dp))
                        Icon(Icons.AutoMirrored.Filled.ArrowForward, contentDescription = null)
                    }
                }
            }
        }
    }
}

/**
 * Validates fields for the current page.
 *
 * Returns `true` if validation passes (no error). On failure, sets the error
 * via [setError] and returns `false`.
 */
private fun validateCurrentPage(
    pagerState: PagerState,
    strings: AppStrings,
    baseUrl: String,
    invoiceKey: String,
    adminKey: String,
    setError: (String?) -> Unit
): Boolean {
    // Reads the page at click time, which is the page whose field the Next handler is about to
    // save.
    val page = pagerState.currentPage
    // blank sets the fieldsRequired message and returns false, and ok clears the message and
    // returns true. Calling either one as the last expression of a branch gives that branch's
    // Boolean result.
    val blank = {
        setError(strings.onboarding.fieldsRequired)
        false
    }
    val ok = {
        setError(null)
        true
    }

    return when (page) {
        PAGE_WELCOME -> ok()
        PAGE_SERVER_URL -> {
            // isBlank counts a whitespace-only entry such as "   " as missing, so it fails just
            // like an empty one.
            if (baseUrl.isBlank()) blank() else ok()
        }
        PAGE_INVOICE -> {
            if (invoiceKey.isBlank()) blank() else ok()
        }
        PAGE_ADMIN -> {
            if (adminKey.isBlank()) blank() else ok()
        }
        // Pages with no fields always pass and clear any leftover message. The else branch does
        // the same for an index outside the constants.
        PAGE_NOTIFICATIONS -> ok()
        PAGE_BATTERY -> ok()
        PAGE_SYNC -> ok()
        else -> ok()
    }
}
