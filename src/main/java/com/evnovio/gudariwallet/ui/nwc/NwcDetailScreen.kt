/*
 * Renders the detail view of one NWC connection and its spending budgets. ConnectionDetailScreen
 * only supplies a top bar with a back button and hands the Scaffold's padding to
 * ConnectionDetailContent, which lays out a lazy list of header, detail rows, permissions, one
 * BudgetCard per budget and, when a revoke callback is given, a revoke button. Revocation takes
 * two steps: the button only sets a remembered dialog flag, and the callback runs only from the
 * dialog's confirm button. The helpers at the end turn epoch seconds, refresh windows in seconds
 * and permission server keys into display text.
 */
package com.evnovio.gudariwallet.ui.nwc

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Draw
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.LinkOff
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.Clipboard
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.evnovio.gudariwallet.i18n.AppStrings
import com.evnovio.gudariwallet.LocalAppStrings
import com.evnovio.gudariwallet.ui.history.DetailRow
import com.evnovio.gudariwallet.ui.history.DetailSection
import com.evnovio.gudariwallet.ui.history.copyNodeId
import com.evnovio.gudariwallet.ui.history.formatTimestamp
import com.evnovio.gudariwallet.util.WalletConstants
import kotlinx.coroutines.launch

/**
 * Full-screen detail view of a single NWC connection.
 * Shows description, created/last-used/expiry,
 * permissions, budgets (spending limits) and an optional revoke action.
 * Includes a confirmation dialog to prevent accidental revocation.
 *
 * @param connection The connection to display.
 * @param budgets Spending budgets associated with this connection.
 * @param onBack Callback to navigate back.
 * @param onRevoke If non-null, shown as a "Revoke" button at the bottom.
 */
@Composable
fun ConnectionDetailScreen(
    connection: ConnectionData,
    budgets: List<BudgetData>,
    onBack: () -> Unit,
    onRevoke: (() -> Unit)? = null
) {
    // Every visible label on this screen is read from strings.nwc, the current translations
    // provided through a composition local.
    val strings = LocalAppStrings.current
    // The insets passed to the content lambda keep the list below the top bar; without the
    // Modifier.padding(padding) passed on below, the header would be drawn under the app bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(strings.nwc.connectionDetailTitle) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // The translated back text is the icon's content description, so screen
                        // readers announce the button.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, strings.nwc.back)
                    }
                }
            )
        }
    ) { padding ->
        ConnectionDetailContent(
            connection = connection,
            budgets = budgets,
            onRevoke = onRevoke,
            modifier = Modifier.padding(padding)
        )
    }
}

/**
 * Content for the connection detail rendered in [ConnectionDetailScreen].
 * Provides the header, detail rows, permissions card, budget cards and an
 * optional revoke button with confirmation dialog.
 */
@Composable
private fun ConnectionDetailContent(
    connection: ConnectionData,
    budgets: List<BudgetData>,
    onRevoke: (() -> Unit)?,
    modifier: Modifier = Modifier
) {
    val strings = LocalAppStrings.current
    // The clipboard and a coroutine scope are captured here because copying is a suspend call that
    // has to be launched from the row's plain onCopy callback.
    val clipboard = LocalClipboard.current
    val scope = rememberCoroutineScope()

    // Dialog visibility lives only in this composable: it survives recomposition but resets to
    // false if the content leaves composition.
    var showRevokeDialog by remember { mutableStateOf(false) }
    // The clock is read once, on first composition, and remembered, so isExpired is computed
    // against that moment for as long as this content stays composed.
    val nowSeconds = remember { System.currentTimeMillis() / 1000 }
    // An expiresAt of 0 or below means no expiry and is never expired; with nowSeconds = 1_000, an
    // expiresAt of 999 is expired while 1_000 and 1_001 are not.
    val isExpired = connection.expiresAt > 0 && connection.expiresAt < nowSeconds
    val permissions = connection.permissions

    // The dialog is composed only while the flag is set; tapping outside, pressing back or
    // pressing dismiss all just clear the flag without calling onRevoke.
    if (showRevokeDialog) {
        AlertDialog(
            onDismissRequest = { showRevokeDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    showRevokeDialog = false
                    onRevoke?.invoke()
                }) {
                    // Confirm clears the flag before invoking onRevoke so the dialog closes
                    // whatever the callback does; the safe call matches the nullable parameter
                    // even though the button that opens the dialog exists only when onRevoke is
                    // non-null.
                    Text(strings.nwc.revokeDialogConfirm, color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = {
                TextButton(onClick = { showRevokeDialog = false }) {
                    Text(strings.nwc.revokeDialogDismiss)
                }
            },
            title = { Text(strings.nwc.revokeDialogTitle) },
            text = { Text(strings.nwc.revokeDialogBody) }
        )
    }

    // Items come in a fixed order: header, details, then permissions and budgets only when their
    // lists are non-empty, then revoke only when a callback exists, each separated by 12dp.
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Connection header
        item {
            // Header card: circular icon, connection name and the active or expired status chip,
            // centred.
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Surface(
                        modifier = Modifier.size(56.dp),
                        shape = CircleShape,
                        color = MaterialTheme.colorScheme.secondaryContainer
                    ) {
                        ConnectionIcon()
                    }
                    Spacer(Modifier.height(12.dp))
                    // A blank description, empty or whitespace only, falls back to the
                    // unknown-wallet label so the header never shows an empty title.
                    Text(
                        connection.description.ifBlank { strings.nwc.connectionUnknownWallet },
                        style = MaterialTheme.typography.headlineSmall,
                        textAlign = TextAlign.Center
                    )
                    Spacer(Modifier.height(12.dp))
                    // The chip gets the same isExpired as the Expires row below, so both always
                    // agree.
                    ConnectionStatusChip(isExpired = isExpired)
                }
            }
        }

        // Details
        item {
            DetailSection(title = strings.nwc.connectionSectionDetails) {
                DetailRow(strings.nwc.connectionRowCreated, formatEpoch(connection.createdAt))
                // A lastUsed of 0 or less is shown as never used instead of being formatted as an
                // epoch time.
                DetailRow(
                    strings.nwc.connectionRowLastUsed,
                    if (connection.lastUsed > 0) formatEpoch(connection.lastUsed)
                    else strings.nwc.connectionNeverUsed
                )
                // Three cases: expiresAt <= 0 shows no expiry, a past time wraps the formatted
                // date in the expired text, and a future time shows the date alone.
                DetailRow(
                    strings.nwc.connectionRowExpires,
                    if (connection.expiresAt <= 0) strings.nwc.connectionNoExpiry
                    else if (isExpired) strings.nwc.connectionExpired(formatEpoch(connection.expiresAt))
                    else formatEpoch(connection.expiresAt)
                )
                // Only the first and last 8 characters are displayed with an ellipsis between, so
                // a 64-character key shows as 17 characters; the copy action still copies the full
                // pubkey.
                DetailRow(
                    strings.nwc.connectionRowPubkey,
                    connection.pubkey.take(8) + "…" + connection.pubkey.takeLast(8),
                    monospace = true,
                    copyable = true,
                    onCopy = { scope.launch { copyPubkeyToClipboard(clipboard, connection) } }
                )
            }
        }

        // Permissions
        if (permissions.isNotEmpty()) {
            // The whole permission list is a single lazy item, so its rows and dividers stay
            // together in one section.
            item {
                DetailSection(title = strings.nwc.connectionSectionPermissions) {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(0.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Dividers go only between rows: with 3 permissions lastIndex is 2, so
                        // dividers follow indices 0 and 1 but not the last row.
                        permissions.forEachIndexed { idx, permission ->
                            PermissionRow(permission, strings)
                            if (idx < permissions.lastIndex) {
                                HorizontalDivider(
                                    thickness = 0.5.dp,
                                    color = MaterialTheme.colorScheme.outlineVariant
                                )
                            }
                        }
                    }
                }
            }
        }

        // Budgets
        if (budgets.isNotEmpty()) {
            // The budgets heading is its own item, so it scrolls independently of the cards that
            // follow.
            item {
                Text(
                    strings.nwc.connectionSectionBudgets,
                    style = MaterialTheme.typography.titleSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(horizontal = 4.dp)
                )
            }
            // Cards are keyed by budget id so each keeps its identity when the list changes; ids
            // must be unique within budgets, since LazyColumn throws on duplicate keys.
            items(budgets, key = { it.id }) { budget ->
                BudgetCard(budget)
            }
        }

        // Revoke action
        if (onRevoke != null) {
            // Clicking only opens the confirmation dialog; the revoke itself happens in the
            // dialog's confirm button.
            item {
                Spacer(Modifier.height(4.dp))
                OutlinedButton(
                    onClick = { showRevokeDialog = true },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = MaterialTheme.colorScheme.error
                    ),
                    border = BorderStroke(1.dp, MaterialTheme.colorScheme.error)
                ) {
                    // The icon is decorative, with no content description, because the text beside
                    // it already names the action.
                    Icon(Icons.Default.LinkOff, contentDescription = null, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(8.dp))
                    Text(strings.nwc.connectionRevoke)
                }
            }
        }
    }
}

// ═══════════════════════════ CARD: Budget ═══════════════════════════

/**
 * Budget card with a progress bar.
 * Shows the spent amount (usedBudgetMsats), the total (budgetMsats) and the
 * refresh window (refreshWindow).
 *
 * Budget values are in millisatoshis (msats).
 * 1000 msats = 1 satoshi. All sats displays use /1000.
 *
 * @param budget The budget to show.
 */
@Composable
fun BudgetCard(budget: BudgetData) {
    val strings = LocalAppStrings.current
    // Integer division drops any remainder, so amounts below one MSAT_PER_SAT show as 0 sats and
    // 2_999 msats shows as 2 when the divisor is 1000.
    val totalSats = budget.budgetMsats / WalletConstants.MSAT_PER_SAT
    val usedSats = budget.usedBudgetMsats / WalletConstants.MSAT_PER_SAT
    // The bar shows what remains: budget 10_000 with 2_500 used gives 1 - 0.25 = 0.75; spending
    // past the budget would go negative and is clamped to 0, and a zero or negative budget skips
    // the division and shows an empty bar.
    val progress = if (budget.budgetMsats > 0) {
        // Shows how much is LEFT (not used): 0 used = full bar, budget reached = empty bar.
        (1f - budget.usedBudgetMsats.toFloat() / budget.budgetMsats).coerceIn(0f, 1f)
    } else 0f
    // Over budget only when strictly above the limit; used equal to the budget gives an empty bar
    // in the normal primary colour.
    val isOverBudget = budget.usedBudgetMsats > budget.budgetMsats

    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The title embeds the refresh window label produced by formatRefreshWindow.
            Text(
                strings.nwc.connectionBudgetTitle(formatRefreshWindow(budget.refreshWindow)),
                style = MaterialTheme.typography.titleSmall
            )

            // Progress is passed as a lambda, the Material3 form read at draw time; the bar turns
            // to the error colour only when over budget.
            LinearProgressIndicator(
                progress = { progress },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(6.dp)
                    .clip(RoundedCornerShape(3.dp)),
                color = if (isOverBudget) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
                trackColor = MaterialTheme.colorScheme.surfaceVariant
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // Used amount turns red together with the bar when over budget, while the total
                // keeps the neutral colour.
                Text(
                    strings.nwc.connectionBudgetUsed(usedSats),
                    style = MaterialTheme.typography.bodySmall,
                    color = if (isOverBudget) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant
                )
                Text(
                    strings.nwc.connectionBudgetTotal(totalSats),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }

            // The budget's creation date reuses the connection's Created label and the same epoch
            // formatting.
            DetailRow(strings.nwc.connectionRowCreated, formatEpoch(budget.createdAt))
        }
    }
}

// ═══════════════════════════ SUBCOMPONENTS ═══════════════════════════

/** One permission row with an icon and translated name. */
@Composable
private fun PermissionRow(permission: ConnectionPermission, strings: AppStrings) {
    // Fixed vertical padding gives each permission the same height so the dividers between rows
    // stay evenly spaced.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Surface(
            modifier = Modifier.size(32.dp),
            shape = CircleShape,
            color = MaterialTheme.colorScheme.primaryContainer
        ) {
            // The icon comes from the permission itself; it has no content description because the
            // label beside it names it.
            Icon(
                imageVector = permission.icon,
                contentDescription = null,
                modifier = Modifier
                    .padding(7.dp)
                    .fillMaxSize(),
                tint = MaterialTheme.colorScheme.onPrimaryContainer
            )
        }
        // weight(1f) gives the label all remaining width after the 32dp icon and spacing, so long
        // translations wrap instead of overflowing.
        Text(
            permission.label(strings),
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.weight(1f)
        )
    }
}

/** The header's icon, filling the circle it is drawn in. */
@Composable
private fun ConnectionIcon() {
    // Padding of 14dp on every side inside the 56dp header circle leaves a 28dp glyph.
    Icon(
        imageVector = Icons.Default.Link,
        contentDescription = null,
        modifier = Modifier
            .padding(14.dp)
            .fillMaxSize(),
        tint = MaterialTheme.colorScheme.onSecondaryContainer
    )
}

/** Small chip showing whether the connection is active or expired. */
@Composable
private fun ConnectionStatusChip(isExpired: Boolean) {
    val strings = LocalAppStrings.current
    // RoundedCornerShape(50) rounds corners by 50 percent of the size, giving a pill shape.
    Surface(
        shape = RoundedCornerShape(50),
        color = if (isExpired) MaterialTheme.colorScheme.errorContainer
        else MaterialTheme.colorScheme.primaryContainer
    ) {
        // Text and background colours switch together so the expired state uses the error
        // container pair and the active state the primary container pair.
        Text(
            text = if (isExpired) strings.nwc.connectionStatusExpired else strings.nwc.connectionStatusActive,
            style = MaterialTheme.typography.labelSmall,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            color = if (isExpired) MaterialTheme.colorScheme.onErrorContainer
            else MaterialTheme.colorScheme.onPrimaryContainer
        )
    }
}

// ═══════════════════════════ HELPERS ═══════════════════════════

private fun formatRefreshWindow(seconds: Long): String =
    // The window is in seconds and only BudgetRefreshWindow's exact values get its label (0 is
    // Never, Monthly 2_592_000, Yearly 31_536_000). Other values show whole days rounded down:
    // 172_800 gives "2 days", and any value from 1 to 86_399 gives "0 days".
    BudgetRefreshWindow.entries.firstOrNull { it.seconds.toLong() == seconds }?.label
        ?: "${seconds / 86_400L} days"

/** Formats epoch seconds like the history's timestamps. */
private fun formatEpoch(epochSeconds: Long): String = formatTimestamp(epochSeconds, epochSeconds.toString())

/**
 * Copies the full, untruncated pubkey through the history screen's copyNodeId; it suspends, so
 * callers launch it in the remembered scope.
 */
private suspend fun copyPubkeyToClipboard(clipboard: Clipboard, connection: ConnectionData) =
    copyNodeId(clipboard, connection.pubkey)

/** Permission label with i18n translations. */
fun ConnectionPermission.label(strings: AppStrings): String {
    // Matching on serverKey is exact and case-sensitive, and any unknown key falls back to the raw
    // key, so a new permission still shows text, untranslated.
    return when (serverKey) {
        "pay" -> strings.nwc.permSendPayments
        "history" -> strings.nwc.permReadTransactionHistory
        "balance" -> strings.nwc.permReadWalletBalance
        "info" -> strings.nwc.permReadAccountInfo
        "lookup" -> strings.nwc.permLookupInvoiceStatus
        "invoice" -> strings.nwc.permCreateInvoices
        else -> serverKey
    }
}

/**
 * Formats a raw NWC permission key for display using the translated strings.
 * Unknown keys are returned unchanged.
 */
@Composable
private fun formatPermissionLabel(permission: String, strings: AppStrings): String {
    // Input is trimmed and lowercased before matching, so " Get_Info " matches get_info; anything
    // unmatched is returned as the original, untrimmed string.
    return when (permission.trim().lowercase()) {
        "pay_invoice" -> strings.nwc.permPayInvoice
        "make_invoice" -> strings.nwc.permMakeInvoice
        "lookup_invoice" -> strings.nwc.permLookupInvoice
        "get_balance" -> strings.nwc.permGetBalance
        "get_info" -> strings.nwc.permGetInfo
        "list_transactions" -> strings.nwc.permListTransactions
        "sign_message" -> strings.nwc.permSignMessage
        else -> permission
    }
}

/**
 * Maps a NWC permission key to a Material Icon for display.
 * Each permission gets an icon that visually represents it
 * (arrows for in/out, magnifier for lookup, wallet for balance, etc.).
 *
 * @param permission Raw NWC permission as string from the server.
 * @return The corresponding [ImageVector] icon.
 */
private fun permissionIcon(permission: String): ImageVector = when (permission.trim().lowercase()) {
    "pay_invoice" -> Icons.Default.ArrowUpward
    "make_invoice" -> Icons.Default.ArrowDownward
    "lookup_invoice" -> Icons.Default.Search
    "get_balance" -> Icons.Default.AccountBalanceWallet
    "get_info" -> Icons.Default.Info
    "list_transactions" -> Icons.AutoMirrored.Filled.List
    "sign_message" -> Icons.Default.Draw
    else -> Icons.Default.Key
}
