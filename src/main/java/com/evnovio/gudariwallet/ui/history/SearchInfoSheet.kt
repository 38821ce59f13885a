/*
 * Shows a modal bottom sheet with a title, a subtitle, six titled descriptions and a footer, all
 * read from LocalAppStrings. The caller owns visibility: the sheet is composed only while visible
 * is true, and dismissal is only reported through onDismiss. SearchInfoItem gives every title and
 * description pair the same layout and styling.
 */
package com.evnovio.gudariwallet.ui.history

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.evnovio.gudariwallet.LocalAppStrings

@Composable
fun SearchInfoSheet(
    visible: Boolean,
    onDismiss: () -> Unit,
) {
    // Created before the visibility check, so the same remembered state is kept across visible
    // toggles; skipPartiallyExpanded makes the sheet open fully expanded, with no half-height
    // stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Nothing is composed while hidden, and the sheet never changes visible itself, so the caller
    // must set it to false inside onDismiss.
    if (!visible) return

    val strings =
        LocalAppStrings.current

    // A swipe down or a scrim tap only invokes onDismiss; closing depends on the caller.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 24.dp, end = 24.dp, bottom = 40.dp),
        ) {
            Text(
                strings.searchInfoTitle,
                style = MaterialTheme.typography.titleMedium,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                strings.searchInfoSubtitle,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.height(20.dp))

            // The six items appear in this fixed order.
            SearchInfoItem(
                title = strings.searchInfoMemoTitle,
                description = strings.searchInfoMemoDesc,
            )
            SearchInfoItem(
                title = strings.searchInfoInvoiceTitle,
                description = strings.searchInfoInvoiceDesc,
            )
            SearchInfoItem(
                title = strings.searchInfoHashTitle,
                description = strings.searchInfoHashDesc,
            )
            SearchInfoItem(
                title = strings.searchInfoPreimageTitle,
                description = strings.searchInfoPreimageDesc,
            )
            SearchInfoItem(
                title = strings.searchInfoNodeAliasTitle,
                description = strings.searchInfoNodeAliasDesc,
            )
            SearchInfoItem(
                title = strings.searchInfoNodeIdTitle,
                description = strings.searchInfoNodeIdDesc,
            )

            Spacer(Modifier.height(16.dp))

            Text(
                strings.searchInfoFooter,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

@Composable
private fun SearchInfoItem(
    title: String,
    description: String,
) {
    // This bottom padding spaces consecutive items; after the last item it adds to the 16dp
    // spacer, giving 32dp before the footer.
    Column(modifier = Modifier.padding(bottom = 16.dp)) {
        Text(
            title,
            style = MaterialTheme.typography.labelLarge,
        )
        Spacer(Modifier.height(2.dp))
        Text(
            description,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
