package com.evnovio.gudariwallet.ui.receive

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evnovio.gudariwallet.i18n.AppStrings
import com.evnovio.gudariwallet.ui.ReceiveState

internal fun readAmountText(amountText: MutableState<String>): String = amountText.value

internal fun setAmountText(amountText: MutableState<String>, value: String) { amountText.value = value }

internal fun readAmountError(amountError: MutableState<String?>): String? = amountError.value

internal fun setAmountError(amountError: MutableState<String?>, value: String?) { amountError.value = value }

// Returns the entered amount when it is within range, otherwise sets the error message and returns null.
internal fun validateAmount(
    strings: AppStrings,
    state: ReceiveState.LnurlWithdrawReady,
    amountText: MutableState<String>,
    amountError: MutableState<String?>,
): Long? {
    // Trimming lets surrounding spaces pass, but blank, non-numeric or out-of-Long-range text all
    // parse to null and get the generic error.
    val sats = readAmountText(amountText).trim().toLongOrNull()
    // Checks run in order and the first failure wins; zero and negatives count as invalid rather
    // than below minimum. Both bounds are inclusive, so with min 10 and max 1000, "5" reports the
    // minimum and "1000" is accepted.
    return if (sats == null || sats <= 0) {
        setAmountError(amountError, strings.enterValidAmount); null
    } else if (sats < state.minSats) {
        setAmountError(amountError, strings.minimumSats(state.minSats)); null
    } else if (sats > state.maxSats) {
        setAmountError(amountError, strings.maximumSats(state.maxSats)); null
    } else { setAmountError(amountError, null); sats }
}

@Composable
internal fun ColumnScope.DescriptionLine(state: ReceiveState.LnurlWithdrawReady) {
    Text(state.defaultDescription, modifier = Modifier.padding(12.dp), style = MaterialTheme.typography.bodyMedium)
}

@Composable
internal fun ColumnScope.AmountRow(strings: AppStrings, state: ReceiveState.LnurlWithdrawReady) {
    Row(modifier = Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text(strings.amount, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSecondaryContainer)
        // This row always shows maxSats, matching the amount a fixed withdrawal sends.
        Text(strings.withdrawButtonAmount(state.maxSats), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSecondaryContainer)
    }
}

// Stores the new amount text and clears any previous error.
internal fun updateAmountText(
    amountText: MutableState<String>,
    amountError: MutableState<String?>,
    newText: String,
) {
    setAmountText(amountText, newText)
    setAmountError(amountError, null)
}

@Composable
internal fun AmountLabel(strings: AppStrings) { Text(strings.amountInSats) }

@Composable
internal fun AmountErrorOrRange(
    strings: AppStrings,
    state: ReceiveState.LnurlWithdrawReady,
    amountError: MutableState<String?>,
) {
    // A pending error replaces the range hint, so only one of the two lines is ever shown.
    if (readAmountError(amountError) != null) Text(readAmountError(amountError)!!, color = MaterialTheme.colorScheme.error)
    else Text(strings.satsRange(state.minSats, state.maxSats))
}

internal fun confirmWithdraw(
    fixedAmount: Boolean,
    state: ReceiveState.LnurlWithdrawReady,
    onConfirm: (Long) -> Unit,
    strings: AppStrings,
    amountText: MutableState<String>,
    amountError: MutableState<String?>,
) {
    // A fixed amount skips validation entirely and always withdraws maxSats, leaving the typed
    // text and error untouched.
    val sats = if (fixedAmount) state.maxSats else validateAmount(strings, state, amountText, amountError)
    // Null means validateAmount has already set the error message, so nothing else is needed
    // before returning.
    if (sats != null) onConfirm(sats)
}

@Composable
internal fun RowScope.ConfirmButtonLabel(
    fixedAmount: Boolean,
    strings: AppStrings,
    state: ReceiveState.LnurlWithdrawReady,
) {
    Text(if (fixedAmount) strings.withdrawButtonAmount(state.maxSats) else strings.withdrawButton)
}

@Composable
internal fun RowScope.CancelButtonLabel(strings: AppStrings) { Text(strings.cancel) }
