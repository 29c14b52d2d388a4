/*
 * Holds user preferences, defaulting to system theme, RUB currency, earlyKm 500 and notifications
 * off.
 */
package ru.brareren.odo.data

data class AppSettings(
    val theme: ThemeMode = ThemeMode.SYSTEM,
    val currency: String = "RUB",
    val earlyKm: Int = 500,
    val notifications: Boolean = false,
)
