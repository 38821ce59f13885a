/*
 * Each emitted Unit switches navigation to the Receive tab, saving and restoring per-tab state.
 */
package com.evnovio.gudariwallet.ui

import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

internal class ReceiveTabNavigator(private val navController: NavHostController) :
    FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        Timber.d("LNURL-WITHDRAW [NAV RECEIVED] switching to Receive tab")
        navController.navigate(TabItem.Receive.route) {
            // Pops back to the start destination, saving the popped screens' state for a later
            // return.
            popUpTo(navController.graph.findStartDestination().id) { saveState = true }
            // Avoids stacking a second Receive copy.
            launchSingleTop = true
            restoreState = true
        }
    }
}
