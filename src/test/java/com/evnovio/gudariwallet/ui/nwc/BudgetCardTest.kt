/*
 * Renders BudgetCard inside the app theme on a bare activity for two BudgetRefreshWindow values,
 * and checks that each card's heading is the window's name followed by "budget".
 */
package com.evnovio.gudariwallet.ui.nwc

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.evnovio.gudariwallet.ui.theme.GudariWalletTheme
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// A plain Application and Activity: the card needs none of the app's start-up.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BudgetCardTest {

    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun budgetWindowsAreLabelledAsBudgetRefreshWindowNamesThem() {
        // setup() brings the activity up before content is set, and the empty compose rule then
        // finds that composition.
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            GudariWalletTheme {
                Column {
                    listOf(BudgetRefreshWindow.YEARLY, BudgetRefreshWindow.NEVER).forEach {
                        // The first argument is the window's ordinal, so the two cards differ, and
                        // the fourth is its seconds, from which the heading should come.
                        BudgetCard(BudgetData(it.ordinal.toLong(), "pk", 1_000_000, it.seconds.toLong(), 1_700_000_000, 0))
                    }
                }
            }
        }
        compose.onNodeWithText("Yearly budget").assertExists()
        // NEVER also gets a heading of its own, even though it has no refresh.
        compose.onNodeWithText("Never budget").assertExists()
    }
}
