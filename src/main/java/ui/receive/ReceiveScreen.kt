package com.evnovio.gudariwallet.ui.receive

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.evnovio.gudariwallet.LocalAppStrings
import com.evnovio.gudariwallet.ui.components.UnitWheelPicker
import com.evnovio.gudariwallet.util.fiatLabel

/**
 * Amount entry step. It passes the trimmed text and its unit to onNext only once the amount is
 * positive.
 */
@Composable
private fun AmountStepContent(
    fiatRate: Double?,
    fiatCurrency: String?,
    addressShowing: Boolean,
    onCollapseAddress: () -> Unit,
    onNext: (String, AmountUnit) -> Unit,
) {
    val strings = LocalAppStrings.current
    val showFiatToggle = fiatRate != null && fiatCurrency != null
    var amountText by remember { mutableStateOf("") }
    var amountError by remember { mutableStateOf<String?>(null) }
    var activeUnit  by remember { mutableStateOf(AmountUnit.SATS) }

    // Valid only when the trimmed text parses to a number above zero, so "0", "0.0" and a lone "."
    // all fail.
    val amountValid = amountText.trim().toDoubleOrNull()?.let { it > 0.0 } == true

    val conversionLabel = remember(amountText, activeUnit, fiatRate, fiatCurrency) {
        if (!showFiatToggle) null else amountText.trim().toDoubleOrNull()?.let { amt ->
            when (activeUnit) {
                // Fractional sats are truncated, so "12.9" is priced as 12.
                AmountUnit.SATS -> fiatLabel(amt.toLong(), fiatRate, fiatCurrency)
                // showFiatToggle has already checked that fiatRate is non-null. The product is
                // truncated, so 2.5 × 40000.0 shows "≈ 100000 sats".
                AmountUnit.FIAT -> "≈ ${(amt * fiatRate!!).toLong()} sats"
            }
        }
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Amount field + unit wheel on the same row
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The filter keeps digits and only the first '.', so typing "1.2.3" leaves "1.23", and
            // signs and commas are dropped. Any edit clears the error.
            OutlinedTextField(
                value = amountText,
                onValueChange = { newValue ->
                    amountText = newValue.filterIndexed { i, c ->
                        c.isDigit() || (c == '.' && newValue.indexOf('.') == i)
                    }
                    amountError = null
                },
                label = null,
                placeholder = { Text(if (showFiatToggle && activeUnit == AmountUnit.FIAT) "0.00" else "0", fontFamily = FontFamily.Monospace, color = Color(0xFF888888)) },
                isError = amountError != null,
                supportingText = when {
                    // A pending error replaces the conversion hint until the text changes.
                    amountError != null -> { { Text(amountError!!) } }
                    conversionLabel != null -> { { Text(conversionLabel) } }
                    else -> null
                },
                singleLine = true,
                textStyle = LocalTextStyle.current.copy(
                    fontFamily = FontFamily.Monospace,
                    textAlign  = TextAlign.End,
                ),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Decimal,
                    imeAction    = ImeAction.Done,
                ),
                keyboardActions = KeyboardActions(onDone = {
                    if (amountValid) { amountError = null; onNext(amountText.trim(), activeUnit) }
                    else amountError = strings.errInvalidAmount
                }),
                modifier = Modifier
                    .weight(1f)
                    .onFocusChanged { f -> if (addressShowing && f.isFocused) onCollapseAddress() },
            )
            // Index 1 (fiat) is offered only when a rate and currency exist. Switching units
            // clears the amount so a value typed in one unit is never read in the other.
            UnitWheelPicker(
                units         = if (showFiatToggle) listOf(strings.sats, fiatCurrency!!) else listOf(strings.sats),
                selectedIndex = if (activeUnit == AmountUnit.SATS) 0 else 1,
                onSelected    = { i ->
                    activeUnit = if (i == 0) AmountUnit.SATS else AmountUnit.FIAT
                    amountText = ""
                },
                modifier      = Modifier.width(64.dp),
            )
        }

        // Enabled for any non-blank text, so an entry like "0" is still rejected on click with
        // errInvalidAmount.
        OutlinedButton(
            onClick = {
                if (amountValid) { onNext(amountText.trim(), activeUnit) }
                else amountError = strings.errInvalidAmount
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = amountText.isNotBlank(),
        ) {
            Text(strings.btnNext)
        }

    }
}
