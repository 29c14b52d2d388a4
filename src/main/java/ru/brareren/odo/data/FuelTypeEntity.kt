package ru.brareren.odo.data

import androidx.room.PrimaryKey

/**
 * Id 0 lets Room generate the key; types start enabled.
 */
data class FuelTypeEntity(@PrimaryKey(true) val id: Long = 0, val name: String, val enabled: Boolean = true)
