/*
 * Checks that a fresh install of MainActivity shows onboarding's welcome page in the device
 * language: once for the default locale and once each with the Spanish and Basque qualifiers. Each
 * test compares the screen with the expected strings from appStrings for that language.
 */
package com.evnovio.gudariwallet

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The start: a fresh install opens on onboarding's welcome page, in the device's language. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val standIn = StandInRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(standIn).around(compose)

    @Test
    fun freshInstallOpensOnWelcome() = showsWelcomeIn("en")

    @Test
    @Config(qualifiers = "es")
    fun spanishDeviceShowsSpanish() = showsWelcomeIn("es")

    @Test
    @Config(qualifiers = "eu")
    fun basqueDeviceShowsBasque() = showsWelcomeIn("eu")

    private fun showsWelcomeIn(language: String) {
        val s = appStrings.getValue(language).onboarding
        // Waits up to 10 000 ms for the title to appear before asserting that the subtitle and the
        // next button exist.
        compose.waitUntil(10_000) { compose.onAllNodesWithText(s.title).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(s.subtitle).assertExists()
        compose.onNodeWithText(s.next).assertExists()
    }
}
