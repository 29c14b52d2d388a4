/*
 * Reminder for a vehicle with an optional due date, due odometer and repeat intervals in km or
 * months.
 */
package ru.brareren.odo.domain

import java.time.LocalDate

/**
 * warningKm defaults to 500.
 */
data class Reminder(
    val id: Long = 0,
    val vehicleId: Long,
    val title: String,
    val dueDate: LocalDate? = null,
    val dueOdometerKm: Long? = null,
    val intervalKm: Long? = null,
    val intervalMonths: Int? = null,
    val warningKm: Long = 500,
    val completed: Boolean = false,
    val notificationSent: Boolean = false,
)
