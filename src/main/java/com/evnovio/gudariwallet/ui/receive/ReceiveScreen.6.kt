/*
 * Event handlers and small composables for entering a receive amount: typing, focus, unit toggle,
 * and the keyboard Done action and Next button, which share one validation step. State lives in
 * MutableState holders owned by the caller, so each handler writes into them directly.
 */
package com.evnovio.gudariwallet.ui.receive

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.text.style.TextAlign
import com.evnovio.gudariwallet.i18n.AppStrings

/**
 * Any edit clears the shown error, so a stale message never sits beside new input.
 */
fun onAmountChange(amountText: MutableState<String>, amountError: MutableState<String?>, it: String) {
                    amountText.value = it; amountError.value = null
                }
/**
 * Collapses the address only when the field gains focus while the address is showing; losing focus
 * does nothing.
 */
fun onFocusChanged(addressShowing: Boolean, onCollapseAddress: () -> Unit, it: FocusState) {
                                if (it.isFocused && addressShowing) onCollapseAddress()
                            }
/**
 * Done on the keyboard follows the same path as the Next button, so both give the same validation
 * and callback.
 */
fun onKeyboardDone(
                        amountValid: Boolean,
                        strings: AppStrings,
                        onNext: (String, AmountUnit) -> Unit,
                        amountError: MutableState<String?>,
                        amountText: MutableState<String>,
                        activeUnit: MutableState<AmountUnit>,
thisKeyboardActions: KeyboardActionScope, ) {
                        tryNext(amountValid, strings, onNext, amountError, amountText, activeUnit)
                    }
/** Maps the selected toggle index to a unit; index 0 is sats, any other is fiat. */
fun onUnitSelected(activeUnit: MutableState<AmountUnit>, amountText: MutableState<String>, newIndex: Int) {
                                val newUnit = if (newIndex == 0) AmountUnit.SATS else AmountUnit.FIAT
                                // Reselecting the current unit keeps the typed text; only a real
                                // switch clears it. For example, index 2 maps to FIAT, and if FIAT
                                // is already active nothing changes.
                                if (newUnit != activeUnit.value) {
                                    activeUnit.value = newUnit
                                    amountText.value = ""  // clear on unit switch
                                }
                            }
fun onNextClicked(
                        amountValid: Boolean,
                        strings: AppStrings,
                        onNext: (String, AmountUnit) -> Unit,
                        amountError: MutableState<String?>,
                        amountText: MutableState<String>,
                        activeUnit: MutableState<AmountUnit>,
) {
                    tryNext(amountValid, strings, onNext, amountError, amountText, activeUnit)
                }
/**
 * amountValid is computed by the caller. When it is false, the localized message is shown and
 * onNext is not called. When it is true, the error is cleared first and the raw text and current
 * unit are passed on unchanged.
 */
private fun tryNext(
    amountValid: Boolean,
    strings: AppStrings,
    onNext: (String, AmountUnit) -> Unit,
    amountError: MutableState<String?>,
    amountText: MutableState<String>,
    activeUnit: MutableState<AmountUnit>,
) {
    if (!amountValid) amountError.value = strings.enterValidAmount
    else {
        amountError.value = null
        onNext(amountText.value, activeUnit.value)
    }
}
/**
 * Shows "0.00" only when the fiat toggle is shown and the unit is not SATS. A FIAT unit with the
 * toggle hidden shows "0".
 */
@Composable
fun AmountPlaceholder(showFiatToggle: Boolean, activeUnit: MutableState<AmountUnit>) {
                                Text(
                                    text = if (activeUnit.value != AmountUnit.SATS && showFiatToggle) "0.00" else "0",
                                    modifier = Modifier.fillMaxWidth(),
                                    textAlign = TextAlign.End,
                                    fontFamily = androidx.compose.ui.text.font.FontFamily.Monospace,
                                )
                            }
/**
 * Precondition: compose only while amountError holds a value, since the !! throws on null.
 */
@Composable
fun AmountErrorText(amountError: MutableState<String?>) {
                    Text(
                        amountError.value!!,
                        color = MaterialTheme.colorScheme.error
                    )
                }
@Composable
fun ConversionLabelText(conversionLabel: String) {
                            Text(
                                conversionLabel,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
/**
 * The RowScope receiver limits this to Row-scoped content such as a button body.
 */
@Composable
fun androidx.compose.foundation.layout.RowScope.NextButtonLabel(strings: AppStrings) {
                Text(strings.next)
            }
