/*
 * Compose UI for Nostr Wallet Connect connections, all driven by an NwcViewModel: the list with
 * its Expired filter, a create dialog, the pairing-URL dialog and the detail route's wrapper. The
 * list collects uiState, isCreating and pairingUrl. The chip and Try again call loadConnections
 * with the current filter, and confirming the create dialog closes it before calling
 * createConnection. The pairing dialog appears whenever pairingUrl holds a value. The detail
 * wrapper follows connectionDetailState, which the route loads, and a revoke calls the view model
 * and then navigates back straight away.
 */
package com.evnovio.gudariwallet.ui.nwc

import android.content.ClipData
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Key
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.evnovio.gudariwallet.LocalAppStrings
import com.evnovio.gudariwallet.api.NwcNewBudget
import com.evnovio.gudariwallet.i18n.AppStrings
import com.evnovio.gudariwallet.ui.history.formatTimestamp
import com.evnovio.gudariwallet.ui.receive.generateQrBitmap
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import kotlinx.coroutines.launch

/**
 * The NWC connections: the list (expired ones only when the Expired chip is on), each opening its
 * detail through [onConnectionClick], a create dialog, and the new connection's pairing URL as a
 * QR with copy. The pairing URL holds the connection's secret, so it lives only in
 * [NwcViewModel.pairingUrl] until Done clears it.
 */
@Composable
fun NwcScreen(
    vm: NwcViewModel,
    onBack: () -> Unit,
    onConnectionClick: (pubkey: String) -> Unit,
) {
    // Strings come from the composition, so a language change recomposes every label.
    val strings = LocalAppStrings.current
    val uiState by vm.uiState.collectAsState()
    val isCreating by vm.isCreating.collectAsState()
    val pairingUrl by vm.pairingUrl.collectAsState()
    // Saveable, so the filter survives recreation. The chip flips it before calling
    // loadConnections, so the reload receives the new value.
    var showExpired by rememberSaveable { mutableStateOf(false) }
    // Plain remember, so an open create dialog closes on recreation.
    var showCreate by remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                // The protocol's name, the same in every language.
                title = { Text("Nostr Wallet Connect") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // The back arrow only navigates; it leaves the view model's lists as they
                        // are.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, strings.nwc.back)
                    }
                },
                actions = {
                    FilterChip(
                        selected = showExpired,
                        onClick = {
                            showExpired = !showExpired
                            vm.loadConnections(showExpired)
                        },
                        label = { Text(strings.nwc.connectionStatusExpired) },
                        modifier = Modifier.padding(end = 8.dp)
                    )
                }
            )
        },
        floatingActionButton = {
            // Hidden while a create runs, so one tap registers one key.
            if (!isCreating) {
                // Opens the dialog only; nothing reaches the view model until Done.
                ExtendedFloatingActionButton(
                    onClick = { showCreate = true },
                    icon = { Icon(Icons.Default.Add, contentDescription = null) },
                    text = { Text(strings.nwc.connectionDetailTitle) }
                )
            }
        }
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // Reading uiState into a local lets the branches smart-cast it.
            when (val state = uiState) {
                NwcUiState.Loading -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                is NwcUiState.Error -> Column(
                    Modifier.align(Alignment.Center).padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(state.message, color = MaterialTheme.colorScheme.error)
                    // Retries with whatever filter the chip currently shows.
                    TextButton(onClick = { vm.loadConnections(showExpired) }) { Text(strings.tryAgain) }
                }
                is NwcUiState.Success -> LazyColumn(Modifier.fillMaxSize()) {
                    // Keyed by pubkey, so rows keep their identity across reloads. Pubkeys must be
                    // unique in the list, because LazyColumn rejects duplicate keys.
                    items(state.connections, key = { it.data.pubkey }) { item ->
                        ConnectionRow(item.data.toConnectionData(), strings) { onConnectionClick(item.data.pubkey) }
                    }
                }
            }
        }
    }

    // The dialog's remembered fields are dropped when it closes. Each opening therefore starts
    // with an empty description, the default permissions, no expiry and an empty budget.
    if (showCreate) {
        // onCreate hides the dialog before the call, so the FAB's isCreating check is what blocks
        // a second create.
        CreateConnectionDialog(
            onDismiss = { showCreate = false },
            onCreate = { description, permissions, expiresAt, budgets ->
                showCreate = false
                vm.createConnection(description, permissions, expiresAt, budgets)
            }
        )
    }
    // Drawn above the list. Done, back and tapping outside all call clearPairingUrl, which removes
    // the dialog.
    pairingUrl?.let { url -> PairingUrlDialog(url, onDone = vm::clearPairingUrl) }
}

/**
 * The detail route's content: [ConnectionDetailScreen] once the connection the route loaded (see
 * loadNwcConnectionDetail) has arrived. Revoking returns to the list, which the view model reloads.
 */
@Composable
fun NwcConnectionDetail(vm: NwcViewModel, onBack: () -> Unit) {
    // The state is read directly inside the when; Success carries both the connection and its
    // budgets.
    when (val state = vm.connectionDetailState.collectAsState().value) {
        ConnectionDetailState.Loading -> Box(Modifier.fillMaxSize()) {
            CircularProgressIndicator(Modifier.align(Alignment.Center))
        }
        is ConnectionDetailState.Error -> Box(Modifier.fillMaxSize().padding(24.dp)) {
            // The error message is shown exactly as the view model provides it.
            Text(state.message, color = MaterialTheme.colorScheme.error, modifier = Modifier.align(Alignment.Center))
        }
        is ConnectionDetailState.Success -> ConnectionDetailScreen(
            connection = state.connection,
            budgets = state.budgets,
            onBack = onBack,
            onRevoke = {
                vm.revokeConnection(state.connection.pubkey)
                onBack()
            }
        )
    }
}

/** One connection: its description, whether it is active or expired, and its expiry. */
@Composable
private fun ConnectionRow(connection: ConnectionData, strings: AppStrings, onClick: () -> Unit) {
    // Same rule as the detail: an expiry of 0 or below never expires.
    val isExpired = connection.expiresAt > 0 && connection.expiresAt < System.currentTimeMillis() / 1000
    // Compares epoch seconds, so the clock's milliseconds are divided by 1000. An expiresAt of
    // 1000 with a clock at 2 000 000 ms (2000 s) reads as expired. A blank description falls back
    // to the unknown-wallet string.
    ListItem(
        headlineContent = { Text(connection.description.ifBlank { strings.nwc.connectionUnknownWallet }) },
        supportingContent = {
            Text(
                if (isExpired) strings.nwc.connectionStatusExpired
                else strings.nwc.connectionStatusActive,
                color = if (isExpired) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant
            )
        },
        trailingContent = { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null) },
        modifier = Modifier.clickable(onClick = onClick)
    )
}

/**
 * The create dialog: description, the permissions of [ALL_PERMISSIONS] (their defaults checked),
 * an expiry date or none, and one budget ([BudgetDraft]; a blank amount sets none). Done needs at
 * least one permission.
 */
@Composable
private fun CreateConnectionDialog(
    onDismiss: () -> Unit,
    onCreate: (description: String, permissions: List<String>, expiresAt: Long, budgets: List<NwcNewBudget>) -> Unit,
) {
    // Only the description survives recreation. Permissions, budget and the picker flag use plain
    // remember and go back to their defaults.
    val strings = LocalAppStrings.current
    var description by rememberSaveable { mutableStateOf("") }
    // Holds server keys, not labels, starting with every permission marked as default.
    var selected by remember { mutableStateOf(ALL_PERMISSIONS.filter { it.default }.map { it.serverKey }.toSet()) }
    // Epoch seconds; 0 is no expiry, as the server reads it.
    var expiresAt by rememberSaveable { mutableStateOf(0L) }
    // One draft budget; an empty amount produces no budget, so the list sent is empty.
    var budget by remember { mutableStateOf(BudgetDraft()) }
    var showDatePicker by remember { mutableStateOf(false) }

    // Dismissing or Cancel discards all input. Done trims the description and wraps the budget
    // with listOfNotNull, so a null budget sends an empty list.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                enabled = selected.isNotEmpty(),
                onClick = {
                    // Sent in ALL_PERMISSIONS order, whatever the order they were ticked in.
                    val permissions = ALL_PERMISSIONS.map { it.serverKey }.filter { it in selected }
                    onCreate(description.trim(), permissions, expiresAt, listOfNotNull(budget.toNwcNewBudget()))
                }
            ) { Text(strings.nwc.done) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(strings.nwc.cancel) } },
        text = {
            Column(
                Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The label reuses the success-action description string.
                OutlinedTextField(
                    value = description,
                    onValueChange = { description = it },
                    label = { Text(strings.detailSuccessDescription) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )

                Text(strings.nwc.connectionSectionPermissions, style = MaterialTheme.typography.titleSmall)
                // One row per permission, in ALL_PERMISSIONS order.
                ALL_PERMISSIONS.forEach { permission ->
                    val checked = permission.serverKey in selected
                    // The whole row is toggleable with the checkbox role, so both tapping and
                    // accessibility services treat the row as one checkbox.
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .toggleable(value = checked, role = Role.Checkbox) {
                                // Set plus and minus keep the selection free of duplicates;
                                // removing an absent key changes nothing.
                                selected = if (it) selected + permission.serverKey else selected - permission.serverKey
                            },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // With a null onCheckedChange the checkbox takes no clicks itself and only
                        // mirrors the row's value.
                        Checkbox(checked = checked, onCheckedChange = null)
                        // Uses the translated label, or the English label when no translation
                        // differs from the key.
                        Text(permission.label(strings), Modifier.padding(start = 8.dp))
                    }
                }

                Text(strings.nwc.connectionRowExpires, style = MaterialTheme.typography.titleSmall)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Shows the chosen expiry, or the no-expiry text while the value is 0.
                    Text(
                        if (expiresAt > 0) formatTimestamp(expiresAt, expiresAt.toString())
                        else strings.nwc.connectionNoExpiry,
                        Modifier.weight(1f)
                    )
                    if (expiresAt > 0) {
                        // Resets to 0, the no-expiry value.
                        IconButton(onClick = { expiresAt = 0L }) {
                            Icon(Icons.Default.Close, strings.dismissContentDescription)
                        }
                    }
                    // Only opens the picker; expiresAt changes when the picker is confirmed.
                    TextButton(onClick = { showDatePicker = true }) { Text(strings.nwc.schedule) }
                }

                Text(strings.nwc.connectionSectionBudgets, style = MaterialTheme.typography.titleSmall)
                // Non-digits are dropped as typed, so pasting "1,000" keeps "1000". The field can
                // still be left empty.
                OutlinedTextField(
                    value = budget.amountSats,
                    onValueChange = { budget = budget.copy(amountSats = it.filter(Char::isDigit)) },
                    label = { Text(strings.amountInSats) },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    modifier = Modifier.fillMaxWidth()
                )
                // A chip per refresh window. Exactly one is selected, since the draft holds a
                // single window.
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    BudgetRefreshWindow.entries.forEach { window ->
                        FilterChip(
                            selected = budget.refreshWindow == window,
                            onClick = { budget = budget.copy(refreshWindow = window) },
                            label = { Text(window.label) }
                        )
                    }
                }
            }
        }
    )

    // The picker state is created only while the dialog shows, so each opening starts with no
    // selection.
    if (showDatePicker) {
        val pickerState = rememberDatePickerState()
        // Confirming with no day selected leaves expiresAt as it was and just closes. A day picked
        // on a device at UTC+2 becomes 23:59:59 local, which is 21:59:59 UTC of that day,
        // truncated to whole seconds.
        DatePickerDialog(
            onDismissRequest = { showDatePicker = false },
            confirmButton = {
                TextButton(onClick = {
                    // The picker gives the day's UTC midnight; the connection lasts to the end of
                    // that day on this device. Past days are allowed and give an expired key.
                    pickerState.selectedDateMillis?.let { millis ->
                        expiresAt = Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate()
                            .atTime(LocalTime.MAX).atZone(ZoneId.systemDefault()).toEpochSecond()
                    }
                    showDatePicker = false
                }) { Text(strings.nwc.done) }
            },
            dismissButton = { TextButton(onClick = { showDatePicker = false }) { Text(strings.nwc.cancel) } }
        ) {
            // Uses the default picker configuration, so any day can be chosen.
            DatePicker(state = pickerState)
        }
    }
}

/** The new connection's pairing URL as a QR and as text, with Copy; Done forgets it. */
@Composable
private fun PairingUrlDialog(url: String, onDone: () -> Unit) {
    // The scope runs the suspend clipboard write and is cancelled when the dialog leaves.
    val strings = LocalAppStrings.current
    val clipboard = LocalClipboard.current
    val scope = rememberCoroutineScope()
    // Built once per URL: the bitmap takes a quarter-million pixel writes.
    val qr = remember(url) { generateQrBitmap(url).asImageBitmap() }
    // Dismissing by back or an outside tap also calls onDone, so every way out clears the URL.
    // Copy leaves the dialog open.
    AlertDialog(
        onDismissRequest = onDone,
        confirmButton = { TextButton(onClick = onDone) { Text(strings.nwc.done) } },
        dismissButton = {
            TextButton(onClick = {
                scope.launch { clipboard.setClipEntry(ClipEntry(ClipData.newPlainText("nwc_pairing_url", url))) }
            }) { Text(strings.qrCopy) }
        },
        text = {
            Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Drawn at 240 dp; the content description reuses the connection title string.
                Image(qr, contentDescription = strings.nwc.connectionDetailTitle, modifier = Modifier.size(240.dp))
                // On screen the URL is cut to four lines, but Copy still copies the full URL.
                Text(url, fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.bodySmall, maxLines = 4)
            }
        }
    )
}

/** The translated label of [ConnectionPermission.label]; the English [NwcPermission.displayLabel] for a key it lacks. */
private fun NwcPermission.label(strings: AppStrings): String =
    ConnectionPermission(serverKey, Icons.Default.Key).label(strings).takeUnless { it == serverKey } ?: displayLabel
