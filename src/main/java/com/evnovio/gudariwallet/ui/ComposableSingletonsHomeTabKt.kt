/*
 * Holds three composable lambdas that each draw one icon, created once when the object initialises
 * and reused on every call. Each lambda runs its body only when composer.shouldExecute allows and
 * otherwise jumps to skipToGroupEnd. Each wraps that body in paired trace events, keyed by the
 * same id given to composableLambdaInstance.
 */
package com.evnovio.gudariwallet.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cable
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon_ww6aTOc
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object `ComposableSingletons$HomeTabKt` {
  /**
   * Draws the Cable icon with the accessibility label "Wallet Connect", tinted with the theme's
   * onSurfaceVariant colour at 70% opacity.
   */
  internal val `lambda$-355560499`: Function2<Composer, Int, Unit> = composableLambdaInstance(-355560499, false)
      { composer: Composer, changed: Int ->
    sourceInformation(composer,
        "C296@15384L11,293@15215L251:HomeTab.kt#2epod3")
    // For example, changed = 2 gives (2 and 3) = 2, so false is passed and the body may be
    // skipped, while changed = 0 or 1 passes true.
    if (composer.shouldExecute(changed and 3 != 2, changed and 1)) {
      // The start and end events are both guarded by isTraceInProgress, so they stay paired, and
      // the event id matches this lambda's key.
      if (isTraceInProgress()) {
        traceEventStart(-355560499, changed, -1,
            "com.evnovio.gudariwallet.ui.ComposableSingletons${'$'}HomeTabKt.lambda${'$'}-355560499.<anonymous> (HomeTab.kt:293)")
      }

      Icon_ww6aTOc(
        Icons.Filled.Cable, "Wallet Connect", null,
        MaterialTheme.getColorScheme(composer,
            0).onSurfaceVariant_0d7_KjU.copy_wmQWz5c(alpha = 0.7f), composer,
        48, 4)

      if (isTraceInProgress()) {
        traceEventEnd()
      }

    } else composer.skipToGroupEnd()
  }

  /**
   * Draws a 16 dp Check icon with no content description, tinted with the theme's primary colour.
   */
  internal val `lambda$-298108069`: Function2<Composer, Int, Unit> = composableLambdaInstance(-298108069, false)
      { composer: Composer, changed: Int ->
    sourceInformation(composer,
        "C369@18156L11,366@17963L309:HomeTab.kt#2epod3")
    if (composer.shouldExecute(changed and 3 != 2, changed and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(-298108069, changed, -1,
            "com.evnovio.gudariwallet.ui.ComposableSingletons${'$'}HomeTabKt.lambda${'$'}-298108069.<anonymous> (HomeTab.kt:366)")
      }

      Icon_ww6aTOc(Icons.Filled.Check, null,
        modifier = Modifier.size(16.dp),
        tint = MaterialTheme.getColorScheme(composer,
            0).primary_0d7_KjU, composer, 432, 0)

      if (isTraceInProgress()) {
        traceEventEnd()
      }

    } else composer.skipToGroupEnd()
  }

  /**
   * Draws an 18 dp Search icon with no content description and, unlike the other two, reads no
   * theme colour.
   */
  internal val `lambda$-137620200`: Function2<Composer, Int, Unit> = composableLambdaInstance(-137620200, false)
      { composer: Composer, changed: Int ->
    sourceInformation(composer,
        "C468@21886L226:HomeTab.kt#2epod3")
    if (composer.shouldExecute(changed and 3 != 2, changed and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(-137620200, changed, -1,
            "com.evnovio.gudariwallet.ui.ComposableSingletons${'$'}HomeTabKt.lambda${'$'}-137620200.<anonymous> (HomeTab.kt:468)")
      }

      // Default mask 8: tint falls back to its default value
      Icon_ww6aTOc(Icons.Filled.Search, null,
        modifier = Modifier.size(18.dp), tint =
            0L, composer = composer, changed =  432, 8)

      if (isTraceInProgress()) {
        traceEventEnd()
      }

    } else composer.skipToGroupEnd()
  }
}
