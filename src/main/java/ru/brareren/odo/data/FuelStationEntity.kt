/*
 * Room table row for a fuel station; an id of 0 lets Room generate one.
 */
package ru.brareren.odo.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "fuel_stations")
data class FuelStationEntity(@PrimaryKey(true) val id: Long = 0, val name: String, val enabled: Boolean = true)
