/*
 * Shows a modal sheet where the user narrows a payment list by direction, status, type, amount
 * range and creation date. The sheet keeps no filter of its own: each chip, field and dialog
 * reports the user's choice through a callback, and the chips show whatever currentFilter the
 * caller passes back on the next recomposition. Local state is limited to the amount field texts
 * and the visibility of the two date dialogs. The date dialogs use the two private helpers at the
 * end to convert between the picker's UTC-midnight milliseconds and the filter's local-day epoch
 * seconds.
 */
package com.evnovio.gudariwallet.ui.history

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.evnovio.gudariwallet.LocalAppStrings
import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset

/**
 * The caller owns both the PaymentFilter and the sheet state, and must apply each callback to
 * currentFilter and pass it back, or the chips and buttons will not change. Showing or hiding the
 * sheet is also up to the caller, which hears of a swipe or outside tap only through onDismiss.
 */
@Composable
fun FilterBottomSheet(
    currentFilter: PaymentFilter,
    availableTypes: List<String>,
    sheetState: SheetState,
    onDismiss: () -> Unit,
    onDirectionSelected: (DirectionFilter) -> Unit,
    onStatusToggled: (StatusFilter) -> Unit,
    onTypeToggled: (String) -> Unit,
    onAmountFilterSet: (min: Long?, max: Long?) -> Unit,
    onDatePresetSelected: (DatePreset) -> Unit,
    onDateFilterSet: (from: Long?, to: Long?) -> Unit,
    onDateClearRequested: () -> Unit
) {
    // All visible labels come from the composition-local string table, except the type chips and
    // the dash separators.
    val s = LocalAppStrings.current
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 24.dp, top = 0.dp, end = 24.dp, bottom = 32.dp),
            verticalArrangement = Arrangement.Top,
        ) {
            Text(text = s.filterSheetTitle, style = MaterialTheme.typography.titleMedium)
            Spacer(modifier = Modifier.height(20.dp))
            Text(
                text = s.filterSectionDirection,
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Spacer(modifier = Modifier.height(12.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Direction is single-select: a chip is marked only when it equals the current
                // direction. Tapping the marked chip calls onDirectionSelected again with the same
                // value rather than clearing it.
                DirectionFilter.entries.forEach { dir ->
                    FilterChip(
                        selected = currentFilter.direction == dir,
                        onClick = { onDirectionSelected(dir) },
                        label = {
                            Text(
                                when (dir) {
                                    DirectionFilter.ALL -> s.filterDirectionAll
                                    DirectionFilter.OUTGOING -> s.filterDirectionOutgoing
                                    DirectionFilter.INCOMING -> s.filterDirectionIncoming
                                }
                            )
                        }
                    )
                }
            }
            Spacer(modifier = Modifier.height(20.dp))
            Text(
                text = s.filterSectionStatus,
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Spacer(modifier = Modifier.height(12.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Statuses are multi-select: each chip is marked by membership in
                // currentFilter.statuses, and adding or removing the status is left to
                // onStatusToggled.
                StatusFilter.entries.forEach { status ->
                    FilterChip(
                        selected = currentFilter.statuses.contains(status),
                        onClick = { onStatusToggled(status) },
                        label = {
                            Text(
                                when (status) {
                                    StatusFilter.COMPLETED -> s.filterStatusCompleted
                                    StatusFilter.PENDING -> s.filterStatusPending
                                    StatusFilter.FAILED -> s.filterStatusFailed
                                }
                            )
                        }
                    )
                }
            }
            // With no available types the whole type section, heading and spacers included, is
            // left out. Each chip shows its type upper-cased but matches and reports the raw
            // string, so a type "abc" is shown as "ABC" while "abc" is looked up in
            // currentFilter.types and passed to onTypeToggled.
            if (availableTypes.isNotEmpty()) {
                Spacer(modifier = Modifier.height(20.dp))
                Text(
                    text = s.filterSectionType,
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                Spacer(modifier = Modifier.height(12.dp))
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    availableTypes.forEach { type ->
                        FilterChip(
                            selected = currentFilter.types.contains(type),
                            onClick = { onTypeToggled(type) },
                            label = {
                                Text(type.uppercase())
                            }
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.height(20.dp))
            Text(
                text = s.filterSectionAmount,
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Spacer(modifier = Modifier.height(12.dp))
            // rememberSaveable seeds the texts from the filter only on first composition and keeps
            // them across configuration changes. A bound changed elsewhere while the sheet stays
            // composed does not show up here. A null bound starts as empty text.
            var minText by rememberSaveable { mutableStateOf(currentFilter.minAmountSat?.toString() ?: "") }
            var maxText by rememberSaveable { mutableStateOf(currentFilter.maxAmountSat?.toString() ?: "") }
            // Each field is parsed after trimming. Empty text gives null, meaning no bound, and so
            // does text too long for a Long: "99999999999999999999" becomes null rather than
            // failing. No check keeps min at or below max.
            val commitAmount = {
                onAmountFilterSet(
                    minText.trim().toLongOrNull(),
                    maxText.trim().toLongOrNull()
                )
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Each change first strips non-digits, so a pasted "1,000" becomes "1000" and a
                // minus sign is dropped. It then commits both fields at once. commitAmount reads
                // minText after it is written in the same handler, so it sees the filtered value
                // and the filter follows every keystroke.
                OutlinedTextField(
                    value = minText,
                    onValueChange = {
                        minText = it.filter { c -> c.isDigit() }
                        commitAmount()
                    },
                    label = { Text(s.filterAmountMin_label) },
                    suffix = { Text(s.filterAmountSuffix) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                    modifier = Modifier.weight(1f)
                )
                Text(
                    text = "–",
                    style = MaterialTheme.typography.bodyLarge
                )
                OutlinedTextField(
                    value = maxText,
                    onValueChange = {
                        maxText = it.filter { c -> c.isDigit() }
                        commitAmount()
                    },
                    label = { Text(s.filterAmountMax_label) },
                    suffix = { Text(s.filterAmountSuffix) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                    modifier = Modifier.weight(1f)
                )
            }
            Spacer(modifier = Modifier.height(20.dp))
            Text(
                text = s.filterSectionDate,
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Spacer(modifier = Modifier.height(12.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The date presets work as toggles. Tapping the already-selected preset asks the
                // caller to clear the date filter, and tapping any other preset selects it.
                // Clearing is left to onDateClearRequested.
                DatePreset.entries.forEach { preset ->
                    FilterChip(
                        selected = currentFilter.datePreset == preset,
                        onClick = {
                            if (currentFilter.datePreset == preset) {
                                onDateClearRequested()
                            } else {
                                onDatePresetSelected(preset)
                            }
                        },
                        label = {
                            Text(
                                when (preset) {
                                    DatePreset.THIS_WEEK -> s.filterDateThisWeek
                                    DatePreset.THIS_MONTH -> s.filterDateThisMonth
                                    DatePreset.THIS_YEAR -> s.filterDateThisYear
                                }
                            )
                        }
                    )
                }
            }
            Spacer(modifier = Modifier.height(12.dp))
            // Plain remember, unlike the amount texts: an open dialog is closed again after a
            // configuration change.
            var showFromPicker by remember { mutableStateOf(false) }
            var showToPicker by remember { mutableStateOf(false) }
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Each button opens its own dialog. Its label is the current bound formatted by
                // formatEpochShort, or the from or to placeholder when that bound is null.
                OutlinedButton(
                    onClick = { showFromPicker = true },
                    modifier = Modifier.weight(1f)
                ) {
                    Text(
                        text = currentFilter.minCreatedAt
                            ?.let { formatEpochShort(it) }
                            ?: s.filterDateFrom_label
                    )
                }
                Text("–", style = MaterialTheme.typography.bodyLarge)
                OutlinedButton(
                    onClick = { showToPicker = true },
                    modifier = Modifier.weight(1f)
                ) {
                    Text(
                        text = currentFilter.maxCreatedAt
                            ?.let { formatEpochShort(it) }
                            ?: s.filterDateTo_label
                    )
                }
            }
            if (showFromPicker) {
                // The filter keeps epoch seconds of local days, while the picker works in
                // milliseconds of UTC days, so the stored bound's local day is handed over as its
                // UTC midnight.
                val pickerState = rememberDatePickerState(
                    initialSelectedDateMillis = currentFilter.minCreatedAt?.let { localDayToPickerMillis(it) }
                )
                // Confirming with no selected date sends null, which clears the lower bound.
                // Otherwise plusDays 0 makes the bound the local midnight that starts the chosen
                // calendar day. The upper bound is sent back unchanged, so setting one end never
                // moves the other. Cancel and dismiss only close the dialog and leave the filter
                // alone.
                DatePickerDialog(
                    onDismissRequest = { showFromPicker = false },
                    confirmButton = {
                        TextButton(onClick = {
                            val epochSec = pickerState.selectedDateMillis?.let { pickerDayToLocalEpoch(it, 0) }
                            onDateFilterSet(epochSec, currentFilter.maxCreatedAt)
                            showFromPicker = false
                        }) {
                            Text(s.filterDialogOk)
                        }
                    },
                    dismissButton = {
                        TextButton(onClick = { showFromPicker = false }) {
                            Text(s.filterDialogCancel)
                        }
                    }
                ) {
                    // The picker and the confirm button share pickerState, so OK sends whatever
                    // day is selected in the picker when it is pressed.
                    DatePicker(state = pickerState)
                }
            }
            if (showToPicker) {
                // The picker state is created inside the if, so it leaves composition when the
                // dialog closes, and each opening starts again from the current bound. Worked
                // example for confirm: in a UTC+2 zone, picking day D gives local midnight of D+1,
                // which is 22:00 UTC on D; minus one second gives 23:59:59 local on D. Using
                // plusDays rather than adding 86400 seconds keeps this right on days 23 or 25
                // hours long.
                val pickerState = rememberDatePickerState(
                    initialSelectedDateMillis = currentFilter.maxCreatedAt?.let { localDayToPickerMillis(it) }
                )
                // Confirming with no selected date sends null, which clears the upper bound.
                // Otherwise the bound is the last second of the chosen local day, so it takes in
                // that whole day. The lower bound is passed through unchanged.
                DatePickerDialog(
                    onDismissRequest = { showToPicker = false },
                    confirmButton = {
                        TextButton(onClick = {
                            // end of the selected day
                            val epochSec = pickerState.selectedDateMillis?.let { pickerDayToLocalEpoch(it, 1) - 1 }
                            onDateFilterSet(currentFilter.minCreatedAt, epochSec)
                            showToPicker = false
                        }) {
                            Text(s.filterDialogOk)
                        }
                    },
                    dismissButton = {
                        TextButton(onClick = { showToPicker = false }) {
                            Text(s.filterDialogCancel)
                        }
                    }
                ) {
                    // As with the from dialog, this picker drives the pickerState that the OK
                    // handler reads for the upper bound.
                    DatePicker(state = pickerState)
                }
            }
        }
    }
}

/**
 * The picker's selection is the UTC midnight of the chosen day; the filter and its chips work in
 * the local zone. Returns the local start, in epoch seconds, of that day plus [plusDays].
 */
private fun pickerDayToLocalEpoch(pickerMillis: Long, plusDays: Long): Long =
    Instant.ofEpochMilli(pickerMillis).atZone(ZoneOffset.UTC).toLocalDate()
        .plusDays(plusDays).atStartOfDay(ZoneId.systemDefault()).toEpochSecond()

/** The local day of [epochSecond] as the picker's UTC midnight, in milliseconds. */
private fun localDayToPickerMillis(epochSecond: Long): Long =
    Instant.ofEpochSecond(epochSecond).atZone(ZoneId.systemDefault()).toLocalDate()
        .atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
