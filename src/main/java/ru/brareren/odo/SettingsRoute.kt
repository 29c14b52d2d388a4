/*
 * Route strings for the four settings sub-screens, each prefixed with "settings/".
 */
package ru.brareren.odo

internal object SettingsRoute {
    const val VEHICLES = "settings/vehicles"
    const val FUEL_TYPES = "settings/fuel-types"
    const val FUEL_STATIONS = "settings/fuel-stations"
    const val THEME = "settings/theme"
}
