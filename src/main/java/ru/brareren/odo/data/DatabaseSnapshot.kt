/*
 * Groups vehicle, event, reminder, fuel type and fuel station entity lists into one immutable
 * value.
 */
package ru.brareren.odo.data

data class DatabaseSnapshot(
    val vehicles: List<VehicleEntity>,
    val events: List<EventEntity>,
    val reminders: List<ReminderEntity>,
    val fuelTypes: List<FuelTypeEntity>,
    val fuelStations: List<FuelStationEntity>,
)
