/*
 * Draws the wallet home screen from the view model's balance state: a loading spinner, the balance
 * with an optional fiat line and currency picker, or an error panel that may keep a dimmed last
 * balance. HomeTab collects balanceState, balanceHidden, selectedCurrency and the Lyricist state
 * as Compose state, so each change there redraws the screen. User actions go back only through
 * view-model calls and the two navigation callbacks. The currency list is fetched the first time
 * the picker opens, kept in remembered state, and handed to CurrencyPickerSheet, which filters it
 * locally. Two overlays sit over the scroll content: a language menu at the top left that writes
 * lyricist.languageTag, and an icon button at the top right.
 */
package com.evnovio.gudariwallet.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import cafe.adriel.lyricist.Lyricist
import com.evnovio.gudariwallet.LocalAppStrings
import com.evnovio.gudariwallet.appStrings
import com.evnovio.gudariwallet.i18n.AppStrings
import com.evnovio.gudariwallet.util.formatFiat
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * The lyricist parameter is both read, since its state gives the current language tag, and
 * written, since the language menu assigns languageTag.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeTab(
    vm: WalletViewModel,
    onHistoryClick: () -> Unit,
    onNwcClick: () -> Unit,
    lyricist: Lyricist<AppStrings>
) {
    // Every label on this screen comes from this AppStrings object supplied by the composition, so
    // the text follows whichever language set is provided above this composable.
    val strings = LocalAppStrings.current
    // The screen handles three states: Loading, Success and Error. In the isRefreshing calculation
    // below, Error falls into the else arm, so an error never shows the pull indicator.
    val balanceState by vm.balanceState.collectAsState()
    // This one flag is shared by the sats text, the fiat text and the stale balance in the error
    // view. While it is true, each of them swaps its number for bullet characters.
    val balanceHidden by vm.balanceHidden.collectAsState()
    // Collected so that the language button recomposes with the new tag as soon as
    // lyricist.languageTag changes.
    val lyricistState by lyricist.state.collectAsState()

    // isRefreshing drives PullToRefreshBox: true during initial load (full-screen spinner)
    // and during manual refresh of existing balance (pull-to-refresh indicator).
    val isRefreshing = when (val s = balanceState) {
        is BalanceState.Loading -> true
        is BalanceState.Success -> s.isRefreshing
        else -> false
    }

    // The outer Box stacks its children. The pull-to-refresh area fills it, and the language
    // switcher and icon button are drawn after it, aligned to its top corners and layered above
    // it.
    Box(modifier = Modifier.fillMaxSize()) {
        // Pulling calls vm.refreshBalance(). The indicator then stays up until the view model
        // publishes a state for which isRefreshing computes to false, so the view model, not this
        // screen, ends the refresh.
        PullToRefreshBox(
            isRefreshing = isRefreshing,
            onRefresh = { vm.refreshBalance() },
            modifier = Modifier.fillMaxSize(),
        ) {
            // verticalScroll makes the Column scrollable, and PullToRefreshBox needs that to
            // receive the pull gesture, since it reacts to nested-scroll events from its content.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(24.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
            // Each state draws its own content. Loading has no number yet, Success carries sats
            // and optional fiat data, and Error may carry staleSats, which is drawn dimmed.
            when (val state = balanceState) {
                is BalanceState.Loading -> {
                    // isRefreshing is also true in this state, so the pull indicator shows at the
                    // same time as this centred spinner.
                    CircularProgressIndicator()
                    Spacer(Modifier.height(12.dp))
                    Text(
                        text = strings.loadingBalance,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }

                is BalanceState.Success -> {
                    // A null selectedCurrency means fiat display is off. It decides below whether
                    // to show the fiat row or the show-fiat link, and both of those open the same
                    // picker.
                    val selectedCurrency by vm.selectedCurrency.collectAsState()
                    // These remembered values live only while the Success branch stays in
                    // composition. If the state moves to Loading or Error and back, the picker
                    // closes and the currency list is fetched again. A Success-to-Success refresh
                    // keeps them.
                    var showCurrencyPicker by remember { mutableStateOf(false) }
                    var isLoadingCurrencies by remember { mutableStateOf(false) }
                    var currencyList by remember { mutableStateOf<List<String>>(emptyList()) }

                    // Keyed on showCurrencyPicker, so the effect restarts each time the sheet
                    // opens or closes. The fetch runs only when the sheet opens, the list is empty
                    // and no fetch is running, so a list loaded once is reused on later openings.
                    LaunchedEffect(showCurrencyPicker) {
                        if (showCurrencyPicker && currencyList.isEmpty() && !isLoadingCurrencies) {
                            isLoadingCurrencies = true
                            // runCatching turns any exception from getSupportedCurrencies into a
                            // failure result. The loading flag is cleared before either branch, so
                            // the sheet stops its spinner whether the fetch succeeded or not.
                            runCatching { vm.getSupportedCurrencies() }.let { result ->
                                isLoadingCurrencies = false
                                // compareBy on length > 3 puts false before true, so three-letter
                                // codes come first, each group alphabetical: [USDT, EUR, BTC, USD]
                                // becomes [BTC, EUR, USD, USDT]. On failure the sheet simply
                                // closes with no message, and the list stays empty, so the next
                                // opening retries.
                                result
                                    .onSuccess { currencies ->
                                        // Fiat ISO 4217 first (A→Z), crypto next (A→Z).
                                        currencyList = currencies.sortedWith(
                                            compareBy<String> { it.length > 3 }.thenBy { it }
                                        )
                                    }
                                    .onFailure { showCurrencyPicker = false }
                            }
                        }
                    }

                    // Balance row with inline display toggle
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The eye icon only mirrors balanceHidden and has no click handler of its
                        // own; the toggle lives on the number. With a null contentDescription,
                        // accessibility services treat it as decorative.
                        Icon(
                            imageVector = if (balanceHidden) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                            contentDescription = null,
                            modifier = Modifier.size(20.dp),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        Spacer(Modifier.width(8.dp))
                        // The mask is a fixed six bullets whatever the balance, so the width of
                        // the hidden text does not depend on how many digits the balance has.
                        val dots = "\u2022\u2022\u2022\u2022\u2022\u2022"
                        val satsStr = if (balanceHidden) dots else formatSats(state.sats)
                        // A tap hides a visible balance but does nothing while it is hidden;
                        // revealing needs a long press. The accessibility labels follow the same
                        // split, so only the action that currently works is announced. indication
                        // = null removes the press ripple.
                        Text(
                            text = satsStr,
                            style = MaterialTheme.typography.displayLarge.copy(fontFamily = FontFamily.Monospace),
                            color = if (balanceHidden)
                                MaterialTheme.colorScheme.onSurface.copy(alpha = 0.35f)
                            else
                                MaterialTheme.colorScheme.primary,
                            softWrap = false,
                            maxLines = 1,
                            modifier = Modifier
                                .widthIn(max = 280.dp)
                                .combinedClickable(
                                    interactionSource = remember { MutableInteractionSource() },
                                    indication = null,
                                    onClickLabel = if (balanceHidden) null else strings.hideBalance,
                                    onLongClickLabel = if (balanceHidden) strings.revealBalance else null,
                                    onLongClick = {
                                        if (balanceHidden) vm.toggleBalanceVisibility()
                                    },
                                    onClick = {
                                        if (!balanceHidden) vm.toggleBalanceVisibility()
                                    },
                                ),
                        )
                        Spacer(Modifier.width(8.dp))
                        Text(
                            text = strings.sats,
                            style = MaterialTheme.typography.titleMedium.copy(fontFamily = FontFamily.Monospace),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        Spacer(Modifier.width(8.dp))
                    }

                    Spacer(Modifier.height(2.dp))

                    // With no currency chosen, a faint link replaces the fiat row. It opens the
                    // same sheet, whose None row can later set the currency back to null.
                    if (selectedCurrency != null) {
                        // Fiat row: amount (if loaded) · currency · picker
                    Row(
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The amount shows only when the state carries both a fiat amount and
                            // its currency. If either is null, the row shows just the selected
                            // code and its arrow, which still opens the picker.
                            if (state.fiatAmount != null && state.fiatCurrency != null) {
                                // While hidden, four bullets replace the formatted amount and the
                                // text dims from alpha 0.75 to 0.35.
                                Text(
                                    text = if (balanceHidden) "\u2022\u2022\u2022\u2022"
                                           else formatFiat(state.fiatAmount, state.fiatCurrency),
                                    style = MaterialTheme.typography.bodyMedium.copy(fontFamily = FontFamily.Monospace),
                                    color = if (balanceHidden)
                                        MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.35f)
                                    else
                                        MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.75f),
                                    softWrap = false,
                                    maxLines = 1,
                                )
                                Spacer(Modifier.width(4.dp))
                            }
                            // Currency tap target (tweak padding here to adjust hit area)
                            Row(
                                modifier = Modifier
                                    .clickable(
                                        interactionSource = remember { MutableInteractionSource() },
                                        indication = null,
                                        onClickLabel = strings.changeCurrency,
                                        onClick = { showCurrencyPicker = true },
                                    )
                                    .padding(horizontal = 4.dp, vertical = 4.dp),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // The !! is needed because Kotlin cannot smart-cast a property
                                // read through a by delegate. The check above already saw a
                                // non-null value during this composition.
                                Text(
                                    text = selectedCurrency!!,
                                    style = MaterialTheme.typography.bodyMedium.copy(fontFamily = FontFamily.Monospace),
                                    color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.75f),
                                )
                                Spacer(Modifier.width(2.dp))
                                Icon(
                                    imageVector = Icons.Filled.ArrowDropDown,
                                    contentDescription = strings.changeCurrency,
                                    modifier = Modifier.size(14.dp),
                                    tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f),
                                )
                            }
                        }
                    } else {
                        // No currency selected: subtle link to show it
                        TextButton(
                            onClick = { showCurrencyPicker = true },
                            contentPadding = PaddingValues(horizontal = 8.dp, vertical = 2.dp),
                        ) {
                            Text(
                                text = strings.showFiat,
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.45f),
                            )
                        }
                    }

                    Spacer(Modifier.height(8.dp))

                    // "Updated …" hidden while a manual refresh is in progress
                    if (!state.isRefreshing) {
                        // remember is keyed on lastUpdated, so the relative wording is computed
                        // once per timestamp. It does not advance on its own while the screen
                        // stays idle; it changes when a new lastUpdated arrives or the branch is
                        // composed again.
                        val updatedAt = remember(state.lastUpdated) { formatLastUpdated(state.lastUpdated, strings) }
                        Text(
                            text = strings.updatedAt(updatedAt),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }

                    Spacer(Modifier.height(16.dp))

                    // Navigation is left to the caller through onHistoryClick; this screen keeps
                    // no history state of its own.
                    TextButton(onClick = onHistoryClick) {
                        Text(
                            text = strings.viewHistory,
                            style = MaterialTheme.typography.labelLarge,
                            color = MaterialTheme.colorScheme.primary,
                        )
                    }

                    // Currency picker bottom sheet
                    if (showCurrencyPicker) {
                        // The sheet gets the list and the loading flag from the effect above.
                        // Choosing a row writes through vm.setSelectedCurrency, with null meaning
                        // no fiat, and then closes the sheet. A dismiss closes it and leaves the
                        // selection unchanged.
                        CurrencyPickerSheet(
                            currencies = currencyList,
                            isLoading = isLoadingCurrencies,
                            selectedCurrency = selectedCurrency,
                            onSelect = { code ->
                                vm.setSelectedCurrency(code)
                                showCurrencyPicker = false
                            },
                            onDismiss = { showCurrencyPicker = false },
                        )
                    }
                }

                is BalanceState.Error -> {
                    // staleSats decides the wording. With a cached value, the panel reports a
                    // failed refresh under the dimmed number; without one, it reports a failed
                    // load and shows no number at all.
                    val showCachedBalance = state.staleSats != null
                    if (showCachedBalance) {
                        // Show last-known balance in muted/dimmed style so the user knows
                        // this is old data, not a fresh successful refresh
                        Text(
                            text = if (balanceHidden) "\u2022\u2022\u2022\u2022\u2022\u2022" else formatSats(state.staleSats),
                            style = MaterialTheme.typography.displayLarge.copy(fontFamily = FontFamily.Monospace),
                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.4f),
                        )
                        Text(
                            text = strings.sats,
                            style = MaterialTheme.typography.titleMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.4f),
                        )
                        Spacer(Modifier.height(12.dp))
                    }
                    // The error panel spans 85% of the width and has no retry button. Retrying is
                    // a pull-down, because PullToRefreshBox wraps every state, this one included.
                    Surface(
                        modifier = Modifier.fillMaxWidth(0.85f),
                        shape = MaterialTheme.shapes.small,
                        color = MaterialTheme.colorScheme.errorContainer,
                    ) {
                        Text(
                            text = if (showCachedBalance) strings.couldNotRefresh
                                   else strings.couldNotLoadBalance,
                            modifier = Modifier.padding(12.dp),
                            color = MaterialTheme.colorScheme.onErrorContainer,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
            }
        } // end PullToRefreshBox

        // The language switcher sits at the top-left, opposite the NWC button. A regional tag
        // ("en-US", as the device gives it) is shown by its language, whose strings Lyricist uses.
        Box(modifier = Modifier.align(Alignment.TopStart).padding(8.dp)) {
            // substringBefore('-') turns "en-US" into "en" and leaves a plain "eu" unchanged, so
            // the current tag can match the plain keys of appStrings. onSelect stores the plain
            // tag, for example "es".
            LanguageSwitcherButton(
                currentTag = lyricistState.languageTag.substringBefore('-'),
                supportedTags = appStrings.keys.toList(),
                onSelect = { tag -> lyricist.languageTag = tag },
            )
        }

        // NWC button floats at the top-right over the scroll content.
        IconButton(
            onClick = onNwcClick,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(8.dp),
        ) {
            // The contentDescription is a fixed literal rather than an AppStrings entry, so it
            // reads the same in every language.
            Icon(
                imageVector = Icons.Filled.Apps,
                contentDescription = "NWC",
                tint = MaterialTheme.colorScheme.primary,
            )
        }
    }
}

/**
 * Shows the current language as a small text button that opens a dropdown of every supported tag.
 * The choice goes out through onSelect and the menu closes itself, so the caller only has to store
 * the new tag.
 */
@Composable
private fun LanguageSwitcherButton(
    currentTag: String,
    supportedTags: List<String>,
    onSelect: (String) -> Unit,
) {
    var expanded by remember { mutableStateOf(false) }
    // These names are fixed text, not taken from AppStrings, so each language is listed in its own
    // tongue whatever the current one is. Any other tag falls back to upper case, so "fr" shows as
    // "FR".
    val displayName: (String) -> String = { tag ->
        when (tag) {
            "en" -> "English"
            "es" -> "Español"
            "eu" -> "Euskara"
            else -> tag.uppercase()
        }
    }
    Box {
        TextButton(
            onClick = { expanded = true },
            contentPadding = PaddingValues(horizontal = 8.dp, vertical = 2.dp),
        ) {
            Icon(
                imageVector = Icons.Filled.Language,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
            )
            Spacer(Modifier.width(4.dp))
            Text(
                text = displayName(currentTag),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
            )
            Icon(
                imageVector = Icons.Filled.ArrowDropDown,
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.4f),
            )
        }
        // expanded is local to this button. A tap outside the menu or a choice inside it resets
        // the flag to false.
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
        ) {
            // The current tag is marked twice, by primary text colour and by a check icon. If
            // currentTag is not among supportedTags, no row is marked.
            supportedTags.forEach { tag ->
                DropdownMenuItem(
                    text = {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                text = displayName(tag),
                                style = MaterialTheme.typography.bodyMedium,
                                color = if (tag == currentTag)
                                    MaterialTheme.colorScheme.primary
                                else MaterialTheme.colorScheme.onSurface,
                            )
                        }
                    },
                    onClick = {
                        onSelect(tag)
                        expanded = false
                    },
                    trailingIcon = if (tag == currentTag) {
                        { Icon(Icons.Filled.Check, contentDescription = null, modifier = Modifier.size(16.dp), tint = MaterialTheme.colorScheme.primary) }
                    } else null,
                )
            }
        }
    }
}

/**
 * Locale.ROOT fixes commas as the grouping separator whatever the device locale, and those commas
 * are then replaced by spaces. So 1234567 becomes "1 234 567", and -1500 becomes "-1 500".
 */
private fun formatSats(sats: Long): String =
    String.format(Locale.ROOT, "%,d", sats).replace(',', ' ')

/**
 * The age is now minus the timestamp. Under one minute reads as just now, under an hour as whole
 * minutes rounded down, and anything older as a clock time. A future timestamp gives a negative
 * age and so reads as just now.
 */
private fun formatLastUpdated(epochMs: Long, strings: AppStrings): String {
    val ageMs = System.currentTimeMillis() - epochMs
    return when {
        ageMs < 60_000L -> strings.justNow
        // Integer division rounds down, so an age of 150000 ms gives minAgo(2), and 3599999 ms
        // gives minAgo(59).
        ageMs < 3_600_000L -> strings.minAgo((ageMs / 60_000L).toInt())
        else -> {
            // HH:mm is a 24-hour time with no date, so a timestamp from an earlier day shows only
            // its time of day. withZone is required because an Instant alone has no hour or minute
            // fields to format.
            val formatter = DateTimeFormatter.ofPattern("HH:mm")
                .withZone(ZoneId.systemDefault())
            strings.atTime(formatter.format(Instant.ofEpochMilli(epochMs)))
        }
    }
}

/**
 * A modal sheet with a None row and a searchable currency list. It owns only the search text; the
 * list, the loading flag and the selection come from HomeTab, and each choice goes back through
 * onSelect, with null meaning None.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun CurrencyPickerSheet(
    currencies: List<String>,
    isLoading: Boolean,
    selectedCurrency: String?,
    onSelect: (String?) -> Unit,
    onDismiss: () -> Unit,
) {
    val strings = LocalAppStrings.current
    // skipPartiallyExpanded = true opens the sheet straight to full height, so the search field
    // and the list are visible without dragging.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // query is remembered inside the sheet, which leaves composition when it closes, so each
    // reopening starts with an empty search.
    var query by remember { mutableStateOf("") }
    val focusManager = LocalFocusManager.current

    // Recomputed only when query or the list changes. The match is a case-insensitive substring of
    // the trimmed query, so " ur" matches EUR. A blank query keeps the list in the order HomeTab
    // sorted it.
    val filtered = remember(query, currencies) {
        if (query.isBlank()) currencies
        else currencies.filter { it.contains(query.trim(), ignoreCase = true) }
    }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = strings.selectCurrency,
                modifier = Modifier.padding(horizontal = 24.dp, vertical = 8.dp),
                style = MaterialTheme.typography.titleMedium,
            )

            // The None row is drawn in every case, during loading and when the search matches
            // nothing. It is not filtered by the query, so fiat can always be turned off from
            // here.
            ListItem(
                headlineContent = {
                    Text(
                        text = strings.currencyNone,
                        color = if (selectedCurrency == null)
                            MaterialTheme.colorScheme.primary
                        else MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                },
                supportingContent = {
                    Text(
                        text = strings.hideFiatEquivalent,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                },
                trailingContent = if (selectedCurrency == null) {
                    {
                        Icon(
                            imageVector = Icons.Filled.Check,
                            contentDescription = strings.selected,
                            modifier = Modifier.size(18.dp),
                            tint = MaterialTheme.colorScheme.primary,
                        )
                    }
                } else null,
                modifier = Modifier.clickable { onSelect(null) },
            )

            HorizontalDivider(thickness = 1.dp)

            // The search field is left out while loading, so query can only change once the list
            // has arrived.
            if (!isLoading) {
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    placeholder = { Text(strings.search) },
                    leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Text,
                        imeAction = ImeAction.Search,
                    ),
                    keyboardActions = KeyboardActions(
                        onSearch = { focusManager.clearFocus() },
                    ),
                )
            }

            when {
                // The cases are checked in order. Loading comes before the empty check, so the
                // no-currencies message never shows while the fetch is still running and the list
                // is still empty.
                isLoading -> Box(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 48.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(modifier = Modifier.size(28.dp))
                }
                // An empty result reads as none available when the query is blank, and as no match
                // for the typed text otherwise.
                filtered.isEmpty() -> {
                    Text(
                        text = if (query.isBlank()) strings.noCurrenciesAvailable
                               else strings.noCurrenciesMatch(query),
                        modifier = Modifier.padding(horizontal = 24.dp, vertical = 16.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                else -> LazyColumn(
                    modifier = Modifier.fillMaxWidth(),
                    contentPadding = PaddingValues(bottom = 32.dp),
                ) {
                    // Each code serves as its own item key, so the list must hold no duplicates;
                    // LazyColumn rejects repeated keys at runtime.
                    items(filtered, key = { it }) { currency ->
                        val selected = currency == selectedCurrency
                        // The selected row shows primary colour and a check icon labelled with
                        // strings.selected. A click passes the code up, and the caller closes the
                        // sheet.
                        ListItem(
                            headlineContent = {
                                Text(
                                    text = currency,
                                    color = if (selected) MaterialTheme.colorScheme.primary
                                            else MaterialTheme.colorScheme.onSurface,
                                    style = MaterialTheme.typography.bodyLarge,
                                )
                            },
                            trailingContent = if (selected) {
                                {
                                    Icon(
                                        imageVector = Icons.Filled.Check,
                                        contentDescription = strings.selected,
                                        modifier = Modifier.size(18.dp),
                                        tint = MaterialTheme.colorScheme.primary,
                                    )
                                }
                            } else null,
                            modifier = Modifier.clickable { onSelect(currency) },
                        )
                    }
                }
            }
        }
    }
}
