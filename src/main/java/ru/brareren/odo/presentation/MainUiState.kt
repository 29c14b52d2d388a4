/*
 * Holds one immutable snapshot of what the screens show; the two derived properties are recomputed
 * from it on every read rather than stored.
 */
package ru.brareren.odo.presentation

import ru.brareren.odo.data.AppSettings
import ru.brareren.odo.domain.Calculations
import ru.brareren.odo.domain.CarEvent
import ru.brareren.odo.domain.Reminder
import ru.brareren.odo.domain.Vehicle

/**
 * Everything the screens show; events and reminders belong to the selected vehicle.
 */
data class MainUiState(
    val vehicles: List<Vehicle> = emptyList(),
    val selectedVehicleId: Long? = null,
    val events: List<CarEvent> = emptyList(),
    val reminders: List<Reminder> = emptyList(),
    val settings: AppSettings = AppSettings(),
    val fuelTypes: List<String> = emptyList(),
    val fuelStations: List<String> = emptyList(),
) {
    /**
     * Null when no vehicle is selected or when the selected id matches no vehicle in the list.
     */
    val activeVehicle: Vehicle? get() = vehicles.firstOrNull { it.id == selectedVehicleId }

    /**
     * Falls back to 0 without an active vehicle; otherwise Calculations combines that vehicle with
     * the loaded events.
     */
    val currentOdometer: Long get() = activeVehicle?.let { Calculations.currentOdometer(it, events) } ?: 0L
}
