/*
 * Renders the payment history screen: a top bar with search and filter toggles, an optional search
 * bar, one chip per active filter, and a list driven by the view model's filtered state.
 * HistoryScreen collects several flows from HistoryViewModel and passes the view model's setters
 * down as callbacks. SearchBar, ActiveFilterChips and the filter sheet hold no filter state of
 * their own: each change goes to the view model and comes back through filter or filteredState.
 * Paging starts from the list itself, which calls loadMore when the last visible row nears the
 * end. Whether the search bar, filter sheet and search help sheet are shown is local UI state kept
 * in this function.
 */
package com.evnovio.gudariwallet.ui.history

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentPaste
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.InputChip
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.Clipboard
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.unit.dp
import com.evnovio.gudariwallet.LocalAppStrings
import com.evnovio.gudariwallet.api.PaymentRecord
import com.evnovio.gudariwallet.ui.HistoryState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Wires HistoryViewModel to the screen, and is recomposed whenever any collected flow emits. Close
 * and payment taps are passed up through onClose and onPaymentClick, so this function does no
 * navigation itself.
 */
@Composable
fun HistoryScreen(
    vm: HistoryViewModel,
    onClose: () -> Unit,
    onPaymentClick: (PaymentRecord) -> Unit
) {
    val strings = LocalAppStrings.current
    // state is the filtered view that drives the list. loaded is the unfiltered state, and it is
    // read only as a key of the load-more effect below, so that effect re-runs when a page lands
    // even if the filtered result does not change.
    val state by vm.filteredState.collectAsState()
    val loaded by vm.state.collectAsState()
    val filter by vm.filter.collectAsState()
    val fiatCurrency by vm.fiatCurrency.collectAsState()
    val fiatSatsPerUnit by vm.fiatSatsPerUnit.collectAsState()
    val availableTypes by vm.availableTypes.collectAsState()
    val listState = rememberLazyListState()
    // rememberSaveable keeps the filter sheet and search bar open across configuration changes.
    // The help sheet flag below uses plain remember, so that sheet closes when the screen is
    // recreated.
    var filterSheetVisible by rememberSaveable { mutableStateOf(false) }
    var searchVisible by rememberSaveable { mutableStateOf(false) }
    var searchInfoSheetVisible by remember { mutableStateOf(false) }
    // skipPartiallyExpanded makes the filter sheet open straight to full height instead of
    // stopping at a half-expanded state.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    val isFiltered = filter.isActive

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(strings.historyTitle) },
                navigationIcon = {
                    IconButton(onClick = onClose) {
                        Icon(Icons.Default.Close, strings.historyClose)
                    }
                },
                actions = {
                    BadgedBox(badge = {
                        if (filter.searchQuery.isNotBlank()) Badge()
                    }) {
                        // Hiding the search bar also clears the query, so no search stays in
                        // effect once its text field is gone. Showing it only flips the flag; the
                        // LaunchedEffect below then moves focus into the field.
                        IconButton(onClick = {
                            searchVisible = !searchVisible
                            if (!searchVisible) vm.clearSearch()
                        }) {
                            Icon(Icons.Default.Search, strings.historySearchPayments)
                        }
                    }
                    BadgedBox(badge = {
                        if (isFiltered) Badge()
                    }) {
                        // This only sets the flag. The sheet itself is composed at the end of
                        // HistoryScreen, outside the Scaffold.
                        IconButton(onClick = { filterSheetVisible = true }) {
                            Icon(Icons.Default.FilterList, strings.historyFilterPayments)
                        }
                    }
                }
            )
        }
    ) { padding ->
        val focusRequester = remember { FocusRequester() }
        // Clipboard and a coroutine scope are handed to SearchBar because reading the clip entry
        // is a suspend call, and the paste button must launch it from its click handler.
        val clipboard = LocalClipboard.current
        val scope = rememberCoroutineScope()

        // Keyed on searchVisible, so it runs each time the bar is toggled. The effect starts after
        // composition, so the TextField carrying focusRequester is already attached when focus is
        // requested.
        LaunchedEffect(searchVisible) {
            if (searchVisible) focusRequester.requestFocus()
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
        ) {
            if (searchVisible) {
                SearchBar(
                    query = filter.searchQuery,
                    focusRequester = focusRequester,
                    clipboard = clipboard,
                    scope = scope,
                    onQueryChange = vm::setSearchQuery,
                    onClear = vm::clearSearch,
                    onInfoClick = { searchInfoSheetVisible = true }
                )
                HorizontalDivider()
            }

            // isNotBlank means a query of only spaces counts as no search. It shows neither the
            // search badge nor the search chip.
            val searchActive = filter.searchQuery.isNotBlank()
            if (isFiltered || searchActive) {
                // The status and type chips reuse the toggle functions. A chip exists only for a
                // selected value, so toggling it always removes that value.
                ActiveFilterChips(
                    filter = filter,
                    searchActive = searchActive,
                    onClearDirection = { vm.setDirectionFilter(DirectionFilter.ALL) },
                    onClearStatus = vm::toggleStatusFilter,
                    onClearType = vm::toggleTypeFilter,
                    onClearAmount = { vm.setAmountFilter(null, null) },
                    onClearDate = vm::clearDateFilter,
                    onClearSearch = {
                        vm.clearSearch()
                        searchVisible = false
                    }
                )
            }

            Box(modifier = Modifier.fillMaxSize()) {
            // Matching on the local s lets each branch use the smart-cast fields of that state,
            // such as message or payments.
            when (val s = state) {
                is HistoryState.Loading -> {
                    CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                }

                is HistoryState.Error -> {
                    Column(
                        modifier = Modifier.align(Alignment.Center),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(s.message, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
                        Spacer(Modifier.height(12.dp))
                        Button(onClick = vm::refresh) { Text(strings.historyRetry) }
                    }
                }

                is HistoryState.Success -> {
                    // True once the last visible row is within 8 items of the end of the list
                    val shouldLoadMore by remember {
                        // derivedStateOf makes the outer composition see only changes of the
                        // boolean, not every scroll frame. Example: with 50 items counted, index
                        // 42 or later being visible gives true, since 42 >= 50 - 8.
                        // totalItemsCount includes the loader row when it is present.
                        derivedStateOf {
                            val lastVisible = listState.layoutInfo.visibleItemsInfo.lastOrNull()
                            val total = listState.layoutInfo.totalItemsCount
                            lastVisible != null && lastVisible.index >= total - 8
                        }
                    }

                    // The effect is keyed on the flag and on both lists, so a list still near the end
                    // after a page is appended (or one that a filter keeps short) asks for the next.
                    LaunchedEffect(shouldLoadMore, s, loaded) {
                        // canLoadMore is checked here as well, so reaching the end of a fully
                        // loaded list makes no call.
                        if (shouldLoadMore && s.canLoadMore) vm.loadMore()
                    }

                    // An empty filtered result shows only the message, with no list and no refresh
                    // box around it.
                    if (s.payments.isEmpty()) {
                        Text(
                            strings.historyNoPayments,
                            modifier = Modifier.align(Alignment.Center),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    } else {
                        PullToRefreshBox(
                            isRefreshing = s.isRefreshing,
                            onRefresh = vm::refresh
                        ) {
                            // Capturing the list once means the key, the row and the click lambda
                            // all index the same snapshot.
                            val payments = s.payments
                            LazyColumn(
                                modifier = Modifier.fillMaxSize(),
                                state = listState,
                                contentPadding = PaddingValues(vertical = 8.dp)
                            ) {
                                // Rows are keyed by paymentHash so that scroll position and item
                                // state follow a payment when pages are appended. LazyColumn keys
                                // must be unique, so two records with the same paymentHash would
                                // make Compose throw.
                                items(
                                    count = payments.size,
                                    key = { payments[it].paymentHash },
                                    contentType = { "payment" }
                                ) { index ->
                                    PaymentRow(
                                        payment = payments[index],
                                        fiatCurrency = fiatCurrency,
                                        fiatSatsPerUnit = fiatSatsPerUnit,
                                        onClick = { onPaymentClick(payments[index]) }
                                    )
                                }
                                // The spinner row is added only while more pages can be loaded.
                                // Its own contentType keeps it from being reused as a payment row.
                                if (s.canLoadMore) {
                                    item(contentType = "loader") {
                                        Box(
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .padding(16.dp),
                                            contentAlignment = Alignment.Center
                                        ) {
                                            CircularProgressIndicator()
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            }
        }
    }

    // The sheet is in composition only while it is visible. Choosing a direction also closes it,
    // while status, type, amount and date controls leave it open for further changes. A custom
    // date range passes null as the third argument of setDateFilter, and the date chip then labels
    // a filter whose datePreset is null by its formatted bounds.
    if (filterSheetVisible) {
        FilterBottomSheet(
            currentFilter = filter,
            availableTypes = availableTypes,
            sheetState = sheetState,
            onDismiss = { filterSheetVisible = false },
            onDirectionSelected = {
                vm.setDirectionFilter(it)
                filterSheetVisible = false
            },
            onStatusToggled = vm::toggleStatusFilter,
            onTypeToggled = vm::toggleTypeFilter,
            onAmountFilterSet = vm::setAmountFilter,
            onDatePresetSelected = vm::applyDatePreset,
            onDateFilterSet = { min, max -> vm.setDateFilter(min, max, null) },
            onDateClearRequested = vm::clearDateFilter
        )
    }

    // Unlike the filter sheet, this one is always composed and is given its visibility as a
    // parameter.
    SearchInfoSheet(
        visible = searchInfoSheetVisible,
        onDismiss = { searchInfoSheetVisible = false }
    )
}

/**
 * A single-row search field whose text is owned by the caller: every edit, paste or clear goes
 * through the callbacks, and query flows back in as the value.
 */
@Composable
private fun SearchBar(
    query: String,
    focusRequester: FocusRequester,
    clipboard: Clipboard,
    scope: CoroutineScope,
    onQueryChange: (String) -> Unit,
    onClear: () -> Unit,
    onInfoClick: () -> Unit
) {
    val strings = LocalAppStrings.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Opens the search help sheet through onInfoClick, which HistoryScreen turns into its
        // searchInfoSheetVisible flag.
        IconButton(onClick = onInfoClick) {
            Icon(Icons.Default.Info, strings.historySearchHelp)
        }
        // weight(1f) gives the field all width left between the icon buttons. The transparent
        // container and indicator colors make it blend into the bar.
        TextField(
            value = query,
            onValueChange = onQueryChange,
            modifier = Modifier
                .weight(1f)
                .focusRequester(focusRequester),
            placeholder = { Text(strings.historySearchPlaceholder) },
            singleLine = true,
            colors = TextFieldDefaults.colors(
                focusedContainerColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent
            )
        )
        IconButton(onClick = {
            scope.launch {
                // Paste replaces the whole query with the text of the first clip item. The
                // itemCount check keeps getItemAt(0) in range, and an empty clipboard or a
                // non-text item ends the chain without calling onQueryChange.
                clipboard.getClipEntry()?.clipData
                    ?.takeIf { it.itemCount > 0 }
                    ?.getItemAt(0)?.text?.toString()
                    ?.let(onQueryChange)
            }
        }) {
            Icon(Icons.Default.ContentPaste, strings.historySearchPaste)
        }
        // The clear button is disabled while the query is empty.
        IconButton(
            onClick = onClear,
            enabled = query.isNotEmpty()
        ) {
            // The icon is dimmed to 38% alpha by hand while the button is disabled, and uses the
            // normal content color otherwise.
            val tint = if (query.isNotEmpty()) LocalContentColor.current
            else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f)
            Icon(Icons.Default.Close, strings.historySearchClear, tint = tint)
        }
    }
}

/**
 * Shows one removable InputChip for each active part of the filter, plus one for the search.
 * Tapping a chip calls the matching clear callback, which removes only that part.
 */
@Composable
private fun ActiveFilterChips(
    filter: PaymentFilter,
    searchActive: Boolean,
    onClearDirection: () -> Unit,
    onClearStatus: (StatusFilter) -> Unit,
    onClearType: (String) -> Unit,
    onClearAmount: () -> Unit,
    onClearDate: () -> Unit,
    onClearSearch: () -> Unit
) {
    val strings = LocalAppStrings.current
    FlowRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // Any direction other than ALL and OUTGOING is labelled as incoming.
        if (filter.direction != DirectionFilter.ALL) {
            InputChip(
                selected = true,
                onClick = onClearDirection,
                label = {
                    Text(
                        if (filter.direction == DirectionFilter.OUTGOING) strings.filterDirectionOutgoing
                        else strings.filterDirectionIncoming
                    )
                },
                trailingIcon = {
                    Icon(Icons.Default.Close, strings.filterClearDirection, modifier = Modifier.size(16.dp))
                }
            )
        }
        // One chip per selected status. The when has no else, so a new StatusFilter value would
        // fail to compile until it gets a label.
        for (status in filter.statuses) {
            InputChip(
                selected = true,
                onClick = { onClearStatus(status) },
                label = {
                    Text(
                        when (status) {
                            StatusFilter.COMPLETED -> strings.filterStatusCompleted
                            StatusFilter.PENDING -> strings.filterStatusPending
                            StatusFilter.FAILED -> strings.filterStatusFailed
                        }
                    )
                },
                trailingIcon = {
                    Icon(Icons.Default.Close, strings.filterRemoveStatus, modifier = Modifier.size(16.dp))
                }
            )
        }
        // One chip per selected type, shown in upper case as the raw type string.
        for (type in filter.types) {
            InputChip(
                selected = true,
                onClick = { onClearType(type) },
                label = { Text(type.uppercase()) },
                trailingIcon = {
                    Icon(Icons.Default.Close, strings.filterRemoveType, modifier = Modifier.size(16.dp))
                }
            )
        }
        if (filter.minAmountSat != null || filter.maxAmountSat != null) {
            // The label depends on which bounds are set. Example: min 1000 with no max gives
            // filterAmountMin(1000). The else branch is reached only when min is null, so the
            // outer condition ensures max is non-null there.
            val label = when {
                filter.minAmountSat != null && filter.maxAmountSat != null ->
                    strings.filterAmountRange(filter.minAmountSat, filter.maxAmountSat)
                filter.minAmountSat != null ->
                    strings.filterAmountMin(filter.minAmountSat)
                else ->
                    strings.filterAmountMax(filter.maxAmountSat!!)
            }
            InputChip(
                selected = true,
                onClick = onClearAmount,
                label = { Text(label) },
                trailingIcon = {
                    Icon(Icons.Default.Close, strings.filterClearAmount, modifier = Modifier.size(16.dp))
                }
            )
        }
        // The chip appears when either date bound is set. A named preset takes its fixed label,
        // and otherwise the label is built from whichever bounds exist.
        if (filter.minCreatedAt != null || filter.maxCreatedAt != null) {
            val presetLabel = when (filter.datePreset) {
                DatePreset.THIS_WEEK -> strings.filterDateThisWeek
                DatePreset.THIS_MONTH -> strings.filterDateThisMonth
                DatePreset.THIS_YEAR -> strings.filterDateThisYear
                null -> {
                    // Each bound is formatted only if present. The else branch below runs only
                    // when from is null, so the outer condition ensures until is non-null.
                    val from = filter.minCreatedAt?.let { formatEpochShort(it) }
                    val until = filter.maxCreatedAt?.let { formatEpochShort(it) }
                    when {
                        from != null && until != null -> strings.filterDateRange(from, until)
                        from != null -> strings.filterDateFrom(from)
                        else -> strings.filterDateUntil(until!!)
                    }
                }
            }
            InputChip(
                selected = true,
                onClick = onClearDate,
                label = { Text(presetLabel) },
                trailingIcon = {
                    Icon(Icons.Default.Close, strings.filterClearDate, modifier = Modifier.size(16.dp))
                }
            )
        }
        // The chip shows only the last 8 characters of the query. For example, a query of
        // abcdef0123456789 is shown as 23456789. Tapping it both clears the search and hides the
        // search bar.
        if (searchActive) {
            InputChip(
                selected = true,
                onClick = onClearSearch,
                label = {
                    Text(strings.historySearchChip(filter.searchQuery.takeLast(8)))
                },
                trailingIcon = {
                    Icon(Icons.Default.Close, strings.historyClearSearch, modifier = Modifier.size(16.dp))
                }
            )
        }
    }
}
