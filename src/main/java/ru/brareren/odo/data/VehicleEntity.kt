package ru.brareren.odo.data

/**
 * Only id, nickname and archived have defaults; year and nickname may be null.
 */
data class VehicleEntity(
    val id: Long = 0,
    val make: String,
    val model: String,
    val year: Int?,
    val plate: String,
    val vin: String,
    val odometerKm: Long,
    val fuels: String,
    val nickname: String? = null,
    val archived: Boolean = false,
)
