package ru.brareren.odo.data

/**
 * Either due field may be null; notificationSent blocks repeat notifications.
 */
data class ReminderEntity(
    val id: Long = 0,
    val vehicleId: Long,
    val title: String,
    val dueEpochDay: Long?,
    val dueOdometerKm: Long?,
    val completed: Boolean = false,
    val intervalKm: Long?,
    val intervalMonths: Int?,
    val warningKm: Long = 500,
    val notificationSent: Boolean = false,
)
