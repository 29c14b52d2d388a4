/*
 * Converts typed decimal text into Longs counted in hundredths or thousandths, turns such Longs
 * back into plain text for editing, and formats money for display in ru-RU, alongside a dialog
 * confirming that edits are discarded.
 */
package ru.brareren.odo

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

// Keeps digits and only the first decimal separator ('.' or ',').
internal fun String.decimalInput(): String {
    var sawDecimalSeparator = false
    return filterTo(StringBuilder()) { character ->
        when {
            character.isDigit() -> true
            // The flag's old value is read before also sets it, so only the first separator
            // survives: "1,2.3" becomes "1,23".
            character == '.' || character == ',' -> !sawDecimalSeparator.also { sawDecimalSeparator = true }
            else -> false
        }
    }.toString()
}

/**
 * toLong drops digits past the second decimal place, so "12,345" gives 1234; non-numeric text
 * gives null.
 */
internal fun decimalMinorOrNull(value: String): Long? =
    value.replace(',', '.').toBigDecimalOrNull()?.movePointRight(2)?.toLong()

internal fun decimalMilliLitresOrNull(value: String): Long? =
    value.replace(',', '.').toBigDecimalOrNull()?.movePointRight(3)?.toLong()

internal fun minorToDecimalText(value: Long): String =
    BigDecimal(value).movePointLeft(2).stripTrailingZeros().toPlainString()

internal fun milliLitresToDecimalText(value: Long): String =
    BigDecimal(value).movePointLeft(3).stripTrailingZeros().toPlainString()

internal fun decimalMinor(value: String): Long = value.replace(',', '.').toBigDecimalOrNull()?.movePointRight(2)?.toLong() ?: 0L

/**
 * Divides by 100 as a double, prints up to two fraction digits with ru-RU grouping, then appends
 * the symbol of the ISO 4217 code; Currency.getInstance throws on an unknown code.
 */
internal fun money(value: Long, currency: String): String {
    val locale = Locale.forLanguageTag("ru-RU")
    return NumberFormat.getNumberInstance(locale).apply {
        minimumFractionDigits = 0
        maximumFractionDigits = 2
    }.format(value / 100.0) + " " + Currency.getInstance(currency).getSymbol(locale)
}

@Composable
internal fun DiscardChangesDialog(dismiss: () -> Unit, discard: () -> Unit) {
    AlertDialog(
        onDismissRequest = dismiss,
        title = { Text("Отменить изменения?") },
        text = { Text("Введённые данные будут потеряны.") },
        confirmButton = { TextButton(onClick = discard) { Text("Отменить") } },
        dismissButton = { TextButton(onClick = dismiss) { Text("Продолжить") } },
    )
}
