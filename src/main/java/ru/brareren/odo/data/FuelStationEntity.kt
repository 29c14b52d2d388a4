package ru.brareren.odo.data

import androidx.room.PrimaryKey

/**
 * Id 0 lets Room generate the key on insert.
 */
data class FuelStationEntity(@PrimaryKey(true) val id: Long = 0, val name: String, val enabled: Boolean = true)
