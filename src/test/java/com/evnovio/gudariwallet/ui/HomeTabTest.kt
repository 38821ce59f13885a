package com.evnovio.gudariwallet.ui

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import com.evnovio.gudariwallet.MainActivity
import com.evnovio.gudariwallet.StandInRule
import com.evnovio.gudariwallet.i18n.enStrings
import com.evnovio.gudariwallet.i18n.euStrings
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Home through MainActivity, the wallet being the stand-in's Alice (100 000 sats, 1 000 sats per
 * USD).
 */
@RunWith(RobolectricTestRunner::class)
class HomeTabTest {

    private val standIn = StandInRule(onboarded = true)
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(standIn).around(compose)

    private fun await(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    private fun gone(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

    /**
     * onNode fails unless exactly one node can scroll; swiping it down starts pull-to-refresh.
     */
    private fun pullToRefresh() = compose.onNode(hasScrollAction()).performTouchInput { swipeDown() }

    @Test
    fun balanceShowsTheWalletsSats() {
        await("100 000")
        compose.onNodeWithText(enStrings.viewHistory).assertExists()
    }

    @Test
    fun hideThenReveal() {
        await("100 000")
        // A tap hides, a long press reveals.
        compose.onNodeWithText("100 000").performClick()
        // Six bullets stand in for the amount while it is hidden.
        await("\u2022\u2022\u2022\u2022\u2022\u2022")
        gone("100 000")
        compose.onNodeWithText("\u2022\u2022\u2022\u2022\u2022\u2022").performTouchInput { longClick() }
        await("100 000")
    }

    @Test
    fun choosingACurrencyShowsItsEquivalentAndNoneRemovesIt() {
        await("100 000")
        compose.onNodeWithText(enStrings.showFiat).performClick()
        // EUR showing means the currency list has opened, before any search.
        await("EUR")
        // The search narrows the sorted list to the one code.
        compose.onNode(hasSetTextAction()).performTextInput("us")
        await("USD")
        gone("EUR")
        compose.onNodeWithText("USD").performClick()
        // At 1 000 sats per USD, 100 000 sats reads $100.00.
        await("$100.00")

        // Tapping the chosen code again reopens the picker, which now offers currencyNone.
        compose.onNodeWithText("USD").performClick()
        await(enStrings.currencyNone)
        compose.onNodeWithText(enStrings.currencyNone).performClick()
        await(enStrings.showFiat)
        // Removing the currency brings back the showFiat prompt and drops the equivalent.
        gone("$100.00")
    }

    @Test
    fun switchingToBasqueChangesTheText() {
        await("100 000")
        // The device's "en-US" shows as its language.
        compose.onNodeWithText("English").performClick()
        compose.onNodeWithText("Euskara").performClick()
        await(euStrings.viewHistory)
        gone(enStrings.viewHistory)
    }

    @Test
    fun serverErrorKeepsTheStaleBalance() {
        await("100 000")
        // The count is far above what one refresh asks, so the refresh fails; BalanceViewModelTest
        // passes 0 to turn this off.
        standIn.stub.failNextRequests(1_000)
        pullToRefresh()
        await(enStrings.couldNotRefresh)
        // The error appears alongside the old balance rather than replacing it.
        compose.onNodeWithText("100 000").assertExists()
    }
}
