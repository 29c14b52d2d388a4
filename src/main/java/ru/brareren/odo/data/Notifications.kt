/*
 * Tells whether a reminder is within seven days of its due day or already past it.
 */
package ru.brareren.odo.data

import java.time.LocalDate

private const val REMINDER_WARNING_DAYS = 7L

fun shouldNotify(reminder: ReminderEntity, today: LocalDate): Boolean {
    val dueEpochDay = reminder.dueEpochDay ?: return false
    // A due day of 100 gives 93, so this is true from day 93 on, overdue days included.
    val notifyFromEpochDay = dueEpochDay - REMINDER_WARNING_DAYS
    val todayEpochDay = today.toEpochDay()
    return notifyFromEpochDay <= todayEpochDay
}
