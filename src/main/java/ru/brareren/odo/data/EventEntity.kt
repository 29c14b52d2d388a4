package ru.brareren.odo.data

/**
 * Whole-number units avoid floating point: fuelMilliLitres 45500 means 45.5 litres.
 */
data class EventEntity(
    val id: Long = 0,
    val vehicleId: Long,
    val type: String,
    val epochDay: Long,
    val odometerKm: Long?,
    val amountMinor: Long,
    val fuelMilliLitres: Long?,
    val fuelTypeId: Long?,
    val title: String,
    val note: String,
    val fuelStationId: Long? = null,
    val fullTank: Boolean,
    val missedFillUp: Boolean,
)
