/*
 * Renders the LNURL-pay amount and comment form and passes a validated amount to the view model.
 * Two remembered text states, the amount input and the comment, drive the form. Each recomposition
 * re-parses the input and checks it against the request's min..max bounds. The error flag,
 * supporting text, button enabled state and fiat preview all follow from that one check. The click
 * handler repeats the check before converting sats to millisatoshis.
 */
package com.evnovio.gudariwallet.ui.send

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.evnovio.gudariwallet.LocalAppStrings
import com.evnovio.gudariwallet.ui.SendState
import com.evnovio.gudariwallet.ui.WalletViewModel
import com.evnovio.gudariwallet.util.WalletConstants
import com.evnovio.gudariwallet.util.fiatLabel
import com.evnovio.gudariwallet.util.formatFiat
import com.evnovio.gudariwallet.util.payingToLabel
import com.evnovio.gudariwallet.util.satsToFiat

/**
 * The LNURL-pay amount/comment step of the Send screen. The user picks an amount in sats
 * inside the [SendState.LnurlReady] min..max range (and optionally a comment up to
 * commentAllowed chars); pressing "Pay" calls [WalletViewModel.fetchLnurlInvoice].
 *
 * A fixed-amount request (min == max) pre-fills and disables the amount field.
 */
@Composable
fun LnurlPayForm(
    state: SendState.LnurlReady,
    vm: WalletViewModel,
    fiatRate: Double?,
    fiatCurrency: String?,
    sendStrings: SendStrings
) {
    val strings = LocalAppStrings.current
    // The input starts at minSats, so a fixed request shows its only valid amount. remember has no
    // key, so a later state with different bounds keeps the old input while this form stays in
    // composition.
    var input by remember { mutableStateOf(state.minSats.toString()) }
    var comment by remember { mutableStateOf("") }
    val fixed = state.minSats == state.maxSats

    // Blank input, or a digit string too large for Long, parses to null, which makes amountValid
    // false and disables the button. For example, "" gives null, and "007" gives 7.
    val sats = input.toLongOrNull()
    val amountValid = sats != null &&
        sats in state.minSats..state.maxSats
    // A null result here falls back to the sats-only button label below.
    val fiatPreview = fiatLabel(sats, fiatRate, fiatCurrency)

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            strings.payingTo(payingToLabel(state.lnurl, state.domain)),
            style = MaterialTheme.typography.titleMedium
        )
        if (state.description.isNotBlank()) {
            Spacer(Modifier.height(4.dp))
            Text(
                state.description,
                style = MaterialTheme.typography.bodySmall
            )
        }
        Spacer(Modifier.height(12.dp))
        OutlinedTextField(
            value = input,
            onValueChange = { newValue ->
                // Whole sats only: accept digits, ignore anything else.
                if (newValue.all { it.isDigit() }) input = newValue
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !fixed,
            label = { Text(strings.amountInSats) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            isError = input.isNotBlank() && !amountValid,
            supportingText = {
                when {
                    // The error branch comes first, so an out-of-range amount hides the range
                    // line. For example, with bounds 1000..5000, the input "500" shows the error.
                    // Blank input shows no error and falls through to the range branches.
                    input.isNotBlank() && !amountValid ->
                        Text(
                            strings.lnurlAmountError(state.minSats, state.maxSats),
                            color = MaterialTheme.colorScheme.error
                        )
                    // Range line: with a cached rate show the fiat bounds, otherwise
                    // sats-only for a variable amount.
                    fiatRate != null && fiatCurrency != null -> {
                        // Both bounds use the same cached rate. For a fixed request they are
                        // equal, so only the fiat range is shown.
                        val minFiatLabel = formatFiat(satsToFiat(state.minSats, fiatRate), fiatCurrency)
                        val maxFiatLabel = formatFiat(satsToFiat(state.maxSats, fiatRate), fiatCurrency)
                        if (fixed) Text(strings.lnurlFiatRange(minFiatLabel, maxFiatLabel))
                        else Text(strings.lnurlSatsAndFiatRange(state.minSats, state.maxSats, minFiatLabel, maxFiatLabel))
                    }
                    // Without a rate, a fixed request shows no supporting text, since its field is
                    // pre-filled and disabled.
                    !fixed -> Text(strings.satsRange(state.minSats, state.maxSats))
                }
            }
        )
        // A commentAllowed of zero or less hides this field, so the comment stays empty and is
        // sent as null.
        if (state.commentAllowed > 0) {
            Spacer(Modifier.height(8.dp))
            OutlinedTextField(
                value = comment,
                onValueChange = { newValue ->
                    if (newValue.length <= state.commentAllowed) comment = newValue
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(strings.commentOptional(state.commentAllowed)) },
                supportingText = {
                    Text(strings.commentCounter(comment.length, state.commentAllowed))
                }
            )
        }
        Spacer(Modifier.height(16.dp))
        Button(
            onClick = {
                // Amount goes out in millisatoshis; a blank comment is sent as null.
                if (sats != null && amountValid) {
                    vm.fetchLnurlInvoice(
                        state.rawRes, state.lnurl, state.domain, sats * WalletConstants.MSAT_PER_SAT,
                        comment.takeIf { it.isNotBlank() }, sendStrings
                    )
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = amountValid
        ) {
            // The label shows the raw input text rather than the parsed number, so "007" appears
            // exactly as typed.
            Text(
                if (fiatPreview != null) strings.lnurlPayButtonWithFiat(input, fiatPreview)
                else strings.lnurlPayButton(input)
            )
        }
    }
}
