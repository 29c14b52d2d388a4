/*
 * Room table row for a fuel type; new rows start enabled unless stated.
 */
package ru.brareren.odo.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "fuel_types")
data class FuelTypeEntity(@PrimaryKey(true) val id: Long = 0, val name: String, val enabled: Boolean = true)
