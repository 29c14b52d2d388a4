package ru.brareren.odo.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Only id, nickname and archived have defaults; year and nickname may be null.
 */
@Entity(tableName = "vehicles")
data class VehicleEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val make: String,
    val model: String,
    val year: Int?,
    val plate: String,
    val vin: String,
    val odometerKm: Long,
    val fuels: String,
    @ColumnInfo(name = "name") val nickname: String? = null,
    val archived: Boolean = false,
)
