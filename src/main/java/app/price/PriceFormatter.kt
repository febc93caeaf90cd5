/*
 * Formats store prices held as micros.
 */
package app.price

import java.util.Locale

object PriceFormatter {
    /**
     * A price in micros (millionths of the currency unit) as an amount with two decimals, without a currency:
     * 10,000,000 gives "10.00".
     */
    fun formatMicros(micros: Long): String = String.format(Locale.getDefault(), "%.2f", micros / 1_000_000.0)
}
