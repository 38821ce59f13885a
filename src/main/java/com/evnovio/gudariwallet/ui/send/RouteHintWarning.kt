/*
 * Renders a warning card for a payment whose route hint pushes it through a costly node, using a
 * RouteHintRisk computed by the caller. RouteHintWarningBanner picks error or tertiary colours
 * from the risk level, names the worst hop by alias or shortened key, and prints its fee rate and
 * an estimated fee in sats. When hops are supplied, a toggle kept in local remembered state opens
 * RouteHintDetailsPanel. That panel lists every hop with a link to its Amboss node page, a copy
 * button and its own fees. All wording comes from LocalAppStrings.
 */
package com.evnovio.gudariwallet.ui.send

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.evnovio.gudariwallet.LocalAppStrings
import com.evnovio.gudariwallet.api.RouteHintHop
import com.evnovio.gudariwallet.ui.components.CopyIconButton
import com.evnovio.gudariwallet.util.RiskLevel
import com.evnovio.gudariwallet.util.RouteHintRisk
import com.evnovio.gudariwallet.util.WalletConstants
import com.evnovio.gudariwallet.util.baseFeeLabel

/**
 * Tinted warning banner (tertiary colours for an elevated risk, error colours for
 * [RiskLevel.HIGH]) explaining that the destination's route hint forces the payment
 * through an expensive routing node.
 *
 * `allRouteHints` + `routeHintAliases` power a compact "details" expander that lists
 * every decoded hop with its alias or short node id (tappable to Amboss) and its
 * per-hop fee schedule.
 */
@Composable
fun RouteHintWarningBanner(
    risk: RouteHintRisk,
    allRouteHints: List<RouteHintHop>,
    routeHintAliases: Map<String, String>,
) {
    val s = LocalAppStrings.current
    // Only HIGH switches to the error colours; every other level gets the tertiary pair.
    val isHigh = risk.level == RiskLevel.HIGH
    val containerCol = if (isHigh) MaterialTheme.colorScheme.errorContainer else MaterialTheme.colorScheme.tertiaryContainer
    val contentCol = if (isHigh) MaterialTheme.colorScheme.onErrorContainer else MaterialTheme.colorScheme.onTertiaryContainer

    // A key absent from routeHintAliases yields null, so the label falls back to the first and
    // last eight characters of the key; a key of 16 characters or fewer has characters repeated
    // around the ellipsis.
    val alias = routeHintAliases[risk.worstHop.publicKey]
    val shortKey = "${risk.worstHop.publicKey.take(8)}…${risk.worstHop.publicKey.takeLast(8)}"
    val offendingNode = alias ?: shortKey
    // Adding 999 before dividing rounds a partial sat up. With 1000 msat per sat, 1 msat gives 1
    // sat, 1000 gives 1 and 1001 gives 2, so the shown fee never understates the estimate.
    val estFeeSats = (risk.estimatedFeeMsat + 999L) / WalletConstants.MSAT_PER_SAT
    // Plain remember keeps the expander state only while this banner stays in composition, so it
    // starts closed each time the banner re-enters.
    var detailsOpen by remember { mutableStateOf(false) }

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.small,
        color = containerCol,
    ) {
        Column(modifier = Modifier.padding(10.dp)) {
            Row(verticalAlignment = Alignment.Top) {
                Icon(Icons.Default.Warning, contentDescription = null, modifier = Modifier.size(16.dp), tint = contentCol)
                Spacer(Modifier.width(8.dp))
                // weight(1f) gives the text column the width left after the icon and spacer, so
                // long lines wrap instead of widening the card.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        if (isHigh) s.routeHintHighFees else s.routeHintElevatedFees,
                        style = MaterialTheme.typography.labelMedium, color = contentCol,
                    )
                    Spacer(Modifier.height(4.dp))
                    Text(
                        s.routeHintForcedChannel(offendingNode),
                        style = MaterialTheme.typography.bodySmall, color = contentCol,
                    )
                    Spacer(Modifier.height(4.dp))
                    // A zero base fee picks the shorter string without a base part; in both
                    // strings the effective ppm from the risk sits beside the hop's own ppm.
                    val rateText = if (risk.worstHop.baseFeeMsat > 0)
                        s.routeHintFeeRateBase(
                            risk.effectivePpm,
                            risk.worstHop.ppmFee,
                            baseFeeLabel(risk.worstHop.baseFeeMsat),
                        )
                    else
                        s.routeHintFeeRate(risk.effectivePpm, risk.worstHop.ppmFee)
                    Text(rateText, style = MaterialTheme.typography.bodySmall, color = contentCol)
                    Text(
                        s.routeHintEstimatedFee(estFeeSats),
                        style = MaterialTheme.typography.bodySmall, color = contentCol,
                    )
                }
            }
            // With no decoded hops, the toggle and panel are left out entirely and only the
            // summary shows.
            if (allRouteHints.isNotEmpty()) {
                Spacer(Modifier.height(4.dp))
                TextButton(
                    onClick = { detailsOpen = !detailsOpen },
                    modifier = Modifier.align(Alignment.End),
                    contentPadding = PaddingValues(horizontal = 4.dp, vertical = 0.dp),
                ) {
                    Text(
                        if (detailsOpen) s.routeHintHideDetails else s.routeHintShowDetails,
                        style = MaterialTheme.typography.labelSmall,
                        color = contentCol,
                    )
                }
                if (detailsOpen) {
                    // The worst hop's key is passed down so the panel can bold that row.
                    RouteHintDetailsPanel(allRouteHints, routeHintAliases, risk.worstHop.publicKey, contentCol)
                }
            }
        }
    }
}

/**
 * Expanded list shown under [RouteHintWarningBanner]. Each hop gets one compact
 * line: its alias or short node id (tappable to Amboss) + that hop's ppm/base fee.
 * The worst hop is shown in bold.
 */
@Composable
private fun RouteHintDetailsPanel(
    hops: List<RouteHintHop>,
    routeHintAliases: Map<String, String>,
    worstHopPubKey: String,
    contentColor: Color,
) {
    val s = LocalAppStrings.current
    val context = LocalContext.current
    Column(modifier = Modifier.padding(top = 6.dp)) {
        HorizontalDivider(color = contentColor.copy(alpha = 0.3f))
        Spacer(Modifier.height(6.dp))
        Text(
            s.routeHintHopsHeader,
            style = MaterialTheme.typography.labelSmall,
            color = contentColor.copy(alpha = 0.7f),
        )
        Spacer(Modifier.height(4.dp))
        // Spacing is added only between rows and not above the first, so N hops get N−1 gaps.
        hops.forEachIndexed { index, hop ->
            if (index > 0) Spacer(Modifier.height(6.dp))
            val alias = routeHintAliases[hop.publicKey]
            val shortKey = "${hop.publicKey.take(8)}…${hop.publicKey.takeLast(8)}"
            val displayLabel = alias ?: shortKey
            // The link is built from the full key rather than the displayed label, so it works
            // even when only an alias or short form is shown.
            val ambossUrl = "https://amboss.space/node/${hop.publicKey}"
            // Rows are matched by key alone, so if the same key appears in several hops, each of
            // those rows is bolded.
            val isWorst = hop.publicKey == worstHopPubKey
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // Single-line ellipsis plus weight(1f) keeps a long alias from crowding out the
                // copy button and fee text at the row's end.
                Text(
                    displayLabel,
                    style = MaterialTheme.typography.bodySmall.copy(
                        fontWeight = if (isWorst) FontWeight.Bold else FontWeight.Normal,
                        textDecoration = TextDecoration.Underline,
                    ),
                    color = contentColor,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier
                        .weight(1f)
                        .clickable { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(ambossUrl))) },
                )
                // Copies the full public key, since the visible label may be an alias or a
                // shortened key.
                CopyIconButton(
                    label = "node_id",
                    value = hop.publicKey,
                    size = 28.dp,
                    iconSize = 14.dp,
                )
                // Unlike the banner, each row always passes the base fee label, even when the base
                // fee is zero. widthIn caps this text at 160 dp so the node label keeps most of
                // the row.
                Text(
                    s.routeHintHopFees(hop.ppmFee, baseFeeLabel(hop.baseFeeMsat)),
                    style = MaterialTheme.typography.labelSmall,
                    color = contentColor.copy(alpha = 0.85f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.widthIn(max = 160.dp),
                )
            }
        }
        Spacer(Modifier.height(4.dp))
    }
}
