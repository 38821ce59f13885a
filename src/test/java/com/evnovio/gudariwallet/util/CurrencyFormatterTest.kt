/*
 * Checks formatFiat for the euro under the JVM's default Locale, which the test changes and then
 * restores. A sub-cent amount keeps two significant digits and carries a leading "~" when digits
 * are dropped. The decimal separator follows the language of the default Locale.
 */
package com.evnovio.gudariwallet.util

import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class CurrencyFormatterTest {

    /**
     * Read when the test instance is built, before any test changes it.
     */
    private val saved = Locale.getDefault()

    /**
     * Resetting the default keeps later tests in the same JVM from seeing Spanish or Basque
     * formatting.
     */
    @After
    fun restoreLocale() = Locale.setDefault(saved)

    @Test
    fun subCentKeepsTwoSignificantDigitsInEachOfTheAppsLanguages() {
        Locale.setDefault(Locale.ENGLISH)
        // 0.000123 keeps two significant digits as 0.00012, and the "~" marks that a digit was
        // dropped.
        assertEquals("~€0.00012", formatFiat(0.000123, "EUR"))
        // Spanish and Basque write ',' for the decimal point, as they do for larger amounts.
        for (tag in listOf("es", "eu")) {
            Locale.setDefault(Locale.forLanguageTag(tag))
            assertEquals("~€0,00012", formatFiat(0.000123, "EUR"))
            // 0.0012 already has two significant digits, so no "~" appears.
            assertEquals("€0,0012", formatFiat(0.0012, "EUR"))
            assertEquals("€1,50", formatFiat(1.5, "EUR"))
        }
    }
}
