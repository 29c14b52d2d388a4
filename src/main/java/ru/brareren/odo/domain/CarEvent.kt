/*
 * Immutable record of one event logged against a vehicle, linked by its id.
 */
package ru.brareren.odo.domain

import java.time.LocalDate

/**
 * Money is stored in minor currency units and fuel in millilitres, and odometerKm may be null.
 */
data class CarEvent(
    val id: Long = 0,
    val vehicleId: Long,
    val type: EventType,
    val date: LocalDate,
    val odometerKm: Long?,
    val amountMinor: Long,
    val fuelMilliLitres: Long? = null,
    val fuelType: String? = null,
    val title: String,
    val note: String = "",
    val fuelStation: String? = null,
    val fullTank: Boolean = false,
    val missedFillUp: Boolean = false,
)
