package com.evnovio.gudariwallet.ui.receive

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evnovio.gudariwallet.LocalAppStrings

// Memo step: shows the amount, a memo field, a create-invoice button and a back button.
@Composable
private fun MemoStepContent(
    confirmedSats: Long,
    fiatLabel: String,
    isLoading: Boolean,
    onCreateInvoice: (String) -> Unit,
    onBack: () -> Unit,
) {
    val strings = LocalAppStrings.current
    // The memo survives recomposition but lives only while this step stays in composition, so
    // leaving the step clears it.
    var memo by remember { mutableStateOf("") }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        AmountDisplay(sats = confirmedSats, fiatLabel = fiatLabel)

        OutlinedTextField(
            value = memo,
            onValueChange = { memo = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(strings.memoOptional) },
            placeholder = { Text(strings.memoPlaceholder) },
            singleLine = true
        )

        if (isLoading) {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }

        // Disabled while isLoading, so repeated taps can't start a second invoice request. The
        // memo is trimmed before it is passed on: "  tip " is sent as "tip", and a blank or
        // all-space memo is sent as "".
        Button(
            onClick = { onCreateInvoice(memo.trim()) },
            modifier = Modifier.fillMaxWidth(),
            enabled = !isLoading
        ) {
            // The label changes along with the disabled state, which shows why taps do nothing
            // while loading.
            Text(if (isLoading) strings.creatingInvoice else strings.createInvoice)
        }

        TextButton(onClick = onBack, modifier = Modifier.fillMaxWidth()) {
            Text(strings.back)
        }
    }
}
