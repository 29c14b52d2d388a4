/*
 * Kinds of car event, each tied to a string resource used as its display title.
 */
package ru.brareren.odo.domain

import androidx.annotation.StringRes
import ru.brareren.odo.R

enum class EventType(@StringRes val titleRes: Int) {
    FUEL(R.string.event_fuel),
    SERVICE(R.string.event_service),
    WASH(R.string.event_wash),
    EXPENSE(R.string.event_expense),
    ODOMETER(R.string.event_odometer),
    REMINDER_DONE(R.string.event_reminder),
}
