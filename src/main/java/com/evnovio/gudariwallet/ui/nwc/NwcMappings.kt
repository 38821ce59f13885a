package com.evnovio.gudariwallet.ui.nwc

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Search
import androidx.compose.ui.graphics.vector.ImageVector

import com.evnovio.gudariwallet.api.NwcBudget
import com.evnovio.gudariwallet.api.NwcKey

/**
 * Maps the snake_case API fields and turns the permissions string into parsed entries.
 */
fun NwcKey.toConnectionData(): ConnectionData =
    ConnectionData(
        pubkey = pubkey,
        wallet = wallet,
        description = description,
        expiresAt = expires_at,
        permissions = parsePermissions(permissions),
        createdAt = created_at,
        lastUsed = last_used,
    )

/**
 * Budget and used amounts stay in msats, with no unit conversion.
 */
fun NwcBudget.toBudgetData(): BudgetData =
    BudgetData(
        id = id.toLong(),
        pubkey = pubkey,
        budgetMsats = budget_msats,
        refreshWindow = refresh_window.toLong(),
        createdAt = created_at,
        usedBudgetMsats = used_budget_msats,
    )

/**
 * The permissions the create dialog offers, in display order; the server keys are those
 * [permissionIcon] and ConnectionPermission.label map. All but pay are checked by default, as the
 * server's own permission list has it; the labels are English and the dialog shows the translated
 * ones.
 */
val ALL_PERMISSIONS: List<NwcPermission> = listOf(
    NwcPermission("pay", "Send payments", default = false),
    NwcPermission("invoice", "Create invoices", default = true),
    NwcPermission("balance", "Read wallet balance", default = true),
    NwcPermission("info", "Read account info", default = true),
    NwcPermission("history", "Read transaction history", default = true),
    NwcPermission("lookup", "Lookup status of invoice", default = true),
)

// Keeps the known permissions whose server key appears in the whitespace-separated list.
private fun parsePermissions(raw: String): List<ConnectionPermission> {
    // The set makes repeated tokens count once, e.g. "pay  pay info" gives {pay, info}.
    val tokens = raw.trim().split(Regex("\\s+")).toSet()
    // Output follows ALL_PERMISSIONS order, not the raw string's order, and drops unknown tokens.
    return ALL_PERMISSIONS
        .filter { it.serverKey in tokens }
        .map { perm ->
            ConnectionPermission(
                serverKey = perm.serverKey,
                icon = permissionIcon(perm.serverKey),
            )
        }
}

/**
 * Any key not listed here falls back to the generic key icon.
 */
private fun permissionIcon(serverKey: String): ImageVector =
    when (serverKey) {
        "pay" -> Icons.Default.ArrowUpward
        "invoice" -> Icons.Default.ArrowDownward
        "balance" -> Icons.Default.AccountBalanceWallet
        "info" -> Icons.Default.Info
        "history" -> Icons.Default.List
        "lookup" -> Icons.Default.Search
        else -> Icons.Default.Key
    }
