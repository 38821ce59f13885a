/*
 * Runs the whole wallet in one Activity. It first asks the secret store once whether onboarding is
 * done and shows either onboarding or the wallet. The wallet is a navigation graph of home, two
 * tabs, history, payment detail and NWC routes under one Scaffold. NFC passes through the
 * Activity-scoped NfcViewModel: launch and new intents are handed to it, and while the Activity is
 * resumed its emulation flag turns reader mode off or on. The wallet and history view models are
 * held by the Activity, so every route shares their state.
 */
package com.evnovio.gudariwallet

import android.Manifest
import android.content.Intent
import android.nfc.NfcAdapter
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import cafe.adriel.lyricist.Lyricist
import com.evnovio.gudariwallet.data.HistoricalSyncStore
import com.evnovio.gudariwallet.i18n.AppStrings
import com.evnovio.gudariwallet.security.EncryptedSecretStore
import com.evnovio.gudariwallet.service.WalletNotificationService
import com.evnovio.gudariwallet.ui.ClipboardCollector
import com.evnovio.gudariwallet.ui.ConnectionDetailDisposable
import com.evnovio.gudariwallet.ui.HomeTab
import com.evnovio.gudariwallet.ui.ReceiveTabNavigator
import com.evnovio.gudariwallet.ui.TabItem
import com.evnovio.gudariwallet.ui.WalletViewModel
import com.evnovio.gudariwallet.ui.WalletViewModelFactory
import com.evnovio.gudariwallet.ui.history.HistoryScreen
import com.evnovio.gudariwallet.ui.history.HistoryViewModel
import com.evnovio.gudariwallet.ui.history.HistoryViewModelFactory
import com.evnovio.gudariwallet.ui.history.PaymentDetailScreen
import com.evnovio.gudariwallet.ui.refreshHistory
import com.evnovio.gudariwallet.ui.loadNwcConnectionDetail
import com.evnovio.gudariwallet.ui.nwc.NwcConnectionDetail
import com.evnovio.gudariwallet.ui.nwc.NwcScreen
import com.evnovio.gudariwallet.ui.nwc.NwcViewModel
import com.evnovio.gudariwallet.ui.nfc.NfcViewModel
import com.evnovio.gudariwallet.ui.onboarding.OnboardingScreen
import com.evnovio.gudariwallet.ui.receive.ReceiveScreen
import com.evnovio.gudariwallet.ui.send.SendOfferBanners
import com.evnovio.gudariwallet.ui.send.SendScreen
import com.evnovio.gudariwallet.ui.theme.GudariWalletTheme
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * The launcher Activity: onboarding until [com.evnovio.gudariwallet.security.SecretStore.isOnboarded],
 * then the wallet. A FragmentActivity, as BiometricPrompt needs one.
 */
class MainActivity : FragmentActivity() {

    /**
     * Scoped to the Activity, so it survives recreation, and the same instance is handed to
     * WalletApp. The NFC callbacks here and the composables therefore work on one state.
     */
    private val nfcVm: NfcViewModel by viewModels()

    /**
     * Registered as a field because registerForActivityResult must run before the Activity starts.
     * The result callback is empty, so nothing here reacts to a grant or a denial.
     */
    private val notificationPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The intent that launched or recreated the Activity goes to the view model here. Intents
        // sent to the running Activity arrive through onNewIntent instead.
        intent?.let { nfcVm.onNfcIntent(it) }
        // repeatOnLifecycle starts the collection on each resume and cancels it on pause, so
        // reader mode is only changed while resumed, as enableReaderMode requires. Reader mode is
        // on exactly when no emulation is running.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                nfcVm.isNfcEmulating.collect { emulating -> setReaderMode(!emulating) }
            }
        }
        // Built with the application context so they do not hold the Activity, and handed only to
        // onboarding.
        val secretStore = EncryptedSecretStore(applicationContext)
        val syncStore = HistoricalSyncStore(applicationContext)
        setContent {
            GudariWalletTheme {
                // The same Lyricist instance is exposed as LocalAppStrings by ProvideAppStrings
                // and passed to WalletApp for HomeTab.
                val lyricist = rememberAppStrings()
                ProvideAppStrings(lyricist) {
                    // null until the store has answered
                    val onboarded by produceState<Boolean?>(null) { value = secretStore.isOnboarded() }
                    // Set by onComplete, so the wallet appears without asking the store again. It
                    // uses plain remember, so after recreation it is false again and the store is
                    // asked anew.
                    var completed by remember { mutableStateOf(false) }
                    when {
                        // An empty box while the answer is pending, so an onboarded user never
                        // sees onboarding flash.
                        onboarded == null -> Box(Modifier.fillMaxSize())
                        // produceState reads the store only once, so completed covers the time
                        // after onboarding ends, when that first answer is still false.
                        onboarded == true || completed -> WalletApp(nfcVm, lyricist)
                        else -> OnboardingScreen(
                            secretStore = secretStore,
                            syncStore = syncStore,
                            onRequestNotificationPermission = {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    // POST_NOTIFICATIONS is a runtime permission only from API 33
                                    // (Tiramisu); below that nothing is requested.
                                    notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
                                }
                            },
                            onComplete = { completed = true }
                        )
                    }
                }
            }
        }
    }

    /**
     * Updates the stored intent's consumer without recreating the screen.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        nfcVm.onNfcIntent(intent)
    }

    /**
     * Reader mode is released on leaving the foreground. The RESUMED collector stops at the same
     * time but does not turn reader mode off itself.
     */
    override fun onPause() {
        super.onPause()
        NfcAdapter.getDefaultAdapter(this)?.disableReaderMode(this)
    }

    /** Reader mode hands tags to the view model, except while Receive emulates a tag. */
    private fun setReaderMode(on: Boolean) {
        // Devices without NFC have no adapter, and then nothing happens.
        val adapter = NfcAdapter.getDefaultAdapter(this) ?: return
        if (on) {
            // Only NFC-A and NFC-B tags are polled, and the null extras bundle keeps the default
            // reader options.
            adapter.enableReaderMode(
                this, { tag -> nfcVm.onTagDiscovered(tag) },
                NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_NFC_B, null
            )
        } else {
            // Turned off while Receive emulates a tag.
            adapter.disableReaderMode(this)
        }
    }
}

/** Routes of the wallet beside the two tabs of [TabItem]. */
private object Routes {
    const val HOME = "home"
    const val HISTORY = "history"
    /**
     * The placeholder is filled by navigate("payment/$id") and read back from the entry's
     * arguments.
     */
    const val PAYMENT = "payment/{checkingId}"
    const val NWC = "nwc"
    /**
     * Filled with a connection's pubkey by the list's click handler.
     */
    const val NWC_DETAIL = "nwc/{pubkey}"
}

/**
 * Builds the logged-in wallet: side effects tied to the lifecycle, then the Scaffold with banners,
 * the bottom bar and the NavHost.
 */
@Composable
private fun WalletApp(nfcVm: NfcViewModel, lyricist: Lyricist<AppStrings>) {
    val strings = LocalAppStrings.current
    val context = LocalContext.current
    // The factory gets the Application, so the view model holds no Activity.
    val app = context.applicationContext as android.app.Application
    // Called outside NavHost, so the owner is the Activity and every route receives this same
    // instance.
    val vm: WalletViewModel = viewModel(factory = WalletViewModelFactory(app))
    val navController = rememberNavController()
    val lifecycleOwner = LocalLifecycleOwner.current

    // The clipboard is checked each time the app comes to the front.
    LaunchedEffect(vm) {
        // currentStateFlow emits the current state first and then each change. Filtering on
        // RESUMED and mapping to Unit gives one event per resume, including the first one if the
        // screen is already resumed.
        lifecycleOwner.lifecycle.currentStateFlow
            .filter { it == Lifecycle.State.RESUMED }
            .map { }
            .collect(ClipboardCollector(context, vm))
    }
    // The live payment service runs once the wallet is onboarded; a repeated start keeps one socket.
    LaunchedEffect(Unit) { WalletNotificationService.start(context) }
    // A withdraw link scanned in Send is completed in Receive.
    LaunchedEffect(vm) { vm.navigateToReceive.collect(ReceiveTabNavigator(navController)) }

    val backStack by navController.currentBackStackEntryAsState()
    // The top entry's route decides whether the bottom bar shows; it is null until the graph is
    // set.
    val route = backStack?.destination?.route
    Scaffold(
        topBar = { SendOfferBanners(vm, nfcVm) { navController.navigateToTab(TabItem.Send.route) } },
        bottomBar = {
            if (route == Routes.HOME || route == TabItem.Receive.route || route == TabItem.Send.route) {
                // Only home and the two tabs show the bar; history, payment and NWC routes get the
                // full height.
                NavigationBar {
                    // Home has no item of its own, so on home neither item is selected.
                    listOf(TabItem.Receive to strings.tabReceive, TabItem.Send to strings.tabSend).forEach { (tab, label) ->
                        NavigationBarItem(
                            selected = route == tab.route,
                            onClick = { navController.navigateToTab(tab.route) },
                            icon = { Icon(tab.icon, contentDescription = null) },
                            label = { Text(label) }
                        )
                    }
                }
            }
        }
    ) { padding ->
        NavHost(navController, startDestination = Routes.HOME, modifier = Modifier.padding(padding)) {
            // History and NWC are pushed with plain navigate, so Back returns to home.
            composable(Routes.HOME) {
                HomeTab(
                    vm = vm,
                    onHistoryClick = { navController.navigate(Routes.HISTORY) },
                    onNwcClick = { navController.navigate(Routes.NWC) },
                    lyricist = lyricist
                )
            }
            composable(TabItem.Receive.route) {
                ReceiveScreen(vm, nfcVm, onNavigateToPaymentDetail = { id -> navController.navigate("payment/$id") })
            }
            composable(TabItem.Send.route) {
                // The history's view model lists the sent payment at once.
                SendScreen(vm, onPaymentSent = historyVm(vm)::primePayment)
            }
            composable(Routes.HISTORY) {
                val historyVm = historyVm(vm)
                // Keyed on the shared view model, so the refresh runs each time this destination
                // enters composition.
                LaunchedEffect(historyVm) { refreshHistory(historyVm) }
                HistoryScreen(historyVm, onClose = { navController.popBackStack() }, onPaymentClick = { navController.navigate("payment/${it.checkingId}") })
            }
            // A missing argument becomes an empty string, which is still passed on as the checking
            // id.
            composable(Routes.PAYMENT) { entry ->
                PaymentDetailScreen(historyVm(vm), entry.arguments?.getString("checkingId").orEmpty(), onBack = { navController.popBackStack() })
            }
            composable(Routes.NWC) {
                // Scoped to the NWC back stack entry, so it is cleared when the list is popped.
                val nwcVm: NwcViewModel = viewModel(factory = NwcViewModel.Factory(vm.repo))
                NwcScreen(nwcVm, onBack = { navController.popBackStack() }, onConnectionClick = { navController.navigate("nwc/$it") })
            }
            composable(Routes.NWC_DETAIL) { entry ->
                val pubkey = entry.arguments?.getString("pubkey").orEmpty()
                // The list's view model, so a revoke from here updates the list.
                val nwcEntry = remember(entry) { navController.getBackStackEntry(Routes.NWC) }
                // getBackStackEntry throws if NWC is not on the stack. Detail routes are only
                // pushed from the list, so it is there.
                val nwcVm: NwcViewModel = viewModel(nwcEntry, factory = NwcViewModel.Factory(vm.repo))
                LaunchedEffect(pubkey) { loadNwcConnectionDetail(nwcVm, pubkey) }
                // The result from ConnectionDetailDisposable runs when this route leaves
                // composition or the pubkey changes.
                DisposableEffect(pubkey) { ConnectionDetailDisposable(nwcVm) }
                NwcConnectionDetail(nwcVm, onBack = { navController.popBackStack() })
            }
        }
    }
}

/** The Activity's one HistoryViewModel, shared by the history, payment detail and send routes. */
@Composable
private fun historyVm(vm: WalletViewModel): HistoryViewModel = viewModel(
    viewModelStoreOwner = LocalContext.current as ComponentActivity,
    factory = HistoryViewModelFactory(vm.repo, vm.aliasRepo, vm.paymentCache, vm.fiatVm.selectedCurrency, vm.fiatVm.fiatSatsPerUnit)
)

/**
 * Switches tabs with one copy of each. The stack is popped to home, saving what was popped; the
 * tab is reused if it is already on top; its saved state is restored. For example, with Home then
 * Receive on the stack, tapping Send saves and pops Receive, then pushes Send. Tapping Receive
 * again brings back Receive's saved state.
 */
private fun NavHostController.navigateToTab(route: String) = navigate(route) {
    popUpTo(graph.findStartDestination().id) { saveState = true }
    launchSingleTop = true
    restoreState = true
}
