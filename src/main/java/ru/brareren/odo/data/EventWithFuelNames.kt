package ru.brareren.odo.data

/**
 * Both names are nullable, so callers must handle either one being absent.
 */
data class EventWithFuelNames(
    val event: EventEntity,
    val fuelTypeName: String?,
    val fuelStationName: String?,
)
