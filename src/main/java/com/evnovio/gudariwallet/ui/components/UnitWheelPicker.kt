/*
 * Draws a three-row vertical wheel of unit labels that snaps to whole rows and reports which unit
 * rests in the middle row once scrolling ends. Ghost spacers above and below the labels shift list
 * positions by one, so the top visible list index equals the unit index in the centre row. The
 * highlight follows selectedIndex, so it moves only after the caller passes the reported index
 * back.
 */
package com.evnovio.gudariwallet.ui.components

import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// ─────────────────────────────────────────────────────────────────────────────
//  UNIT WHEEL PICKER
//
//  Shows  [ghost] [unit0] ... [unitN] [ghost]
//  The ghost spacers let the first and last unit reach the centre row.
// ─────────────────────────────────────────────────────────────────────────────
@Composable
fun UnitWheelPicker(
    units: List<String>,
    selectedIndex: Int,
    onIndexSelected: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    val itemHeight = 32.dp
    val visibleCount = 3
    // Three rows of 32.dp give 96.dp, so exactly one row sits above the centre row and one below
    // it.
    val pickerHeight = itemHeight * visibleCount

    // Because of the top ghost, centring unit k puts list index k in the top row; for example,
    // selectedIndex 2 shows unit 1 on top and unit 2 in the middle. The remembered state uses this
    // value only on first composition.
    val listState = rememberLazyListState(initialFirstVisibleItemIndex = selectedIndex)
    val snapFling = rememberSnapFlingBehavior(lazyListState = listState)
    val isScrolling = listState.isScrollInProgress

    // Report the settled selection once scrolling stops
    LaunchedEffect(isScrolling) {
        if (!listState.isScrollInProgress) {
            // Snapping leaves a whole row at the top, so the top list index is the index of the
            // centred unit.
            val index = listState.firstVisibleItemIndex.coerceIn(0, units.lastIndex)
            // The effect also runs on first composition, when the index still equals
            // selectedIndex, so nothing is reported then.
            if (index != selectedIndex) onIndexSelected(index)
        }
    }

    LazyColumn(
        modifier = modifier.height(pickerHeight),
        state = listState,
        horizontalAlignment = Alignment.CenterHorizontally,
        flingBehavior = snapFling
    ) {
        item(key = "ghost_top") { Spacer(Modifier.height(itemHeight)) }

        // These integer keys cannot clash with the two string keys of the ghost rows.
        items(units.size, key = { it }) { index ->
            val isCentre = index == selectedIndex
            val alpha = if (isCentre) 1f else 0.55f
            val fontWeight = if (isCentre) FontWeight.SemiBold else FontWeight.Normal

            Box(
                modifier = Modifier
                    .height(itemHeight)
                    .fillMaxWidth()
                    .graphicsLayer { this.alpha = alpha },
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = units[index],
                    color = if (isCentre) MaterialTheme.colorScheme.onSurface
                    else MaterialTheme.colorScheme.onSurfaceVariant,
                    fontWeight = fontWeight,
                    style = MaterialTheme.typography.bodyLarge
                )
            }
        }

        item(key = "ghost_bottom") { Spacer(Modifier.height(itemHeight)) }
    }
}
