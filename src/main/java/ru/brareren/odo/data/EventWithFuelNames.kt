/*
 * Query row that embeds all event columns flat, plus nullable fuel type and station names.
 */
package ru.brareren.odo.data

import androidx.room.Embedded

data class EventWithFuelNames(
    @Embedded val event: EventEntity,
    val fuelTypeName: String?,
    val fuelStationName: String?,
)
