/*
 * Vehicle profile holding an odometer reading, its usable fuel types and an archived flag.
 */
package ru.brareren.odo.domain

data class Vehicle(
    val id: Long = 0,
    val make: String,
    val model: String,
    val year: Int? = null,
    val plate: String = "",
    val vin: String = "",
    val odometerKm: Long,
    val fuels: Set<FuelType>,
    val nickname: String? = null,
    val archived: Boolean = false,
)
