/*
 * Key function that returns null for every reminder-status pair.
 */
package ru.brareren.odo

import ru.brareren.odo.domain.Reminder
import ru.brareren.odo.domain.ReminderStatus

private object ReminderItemsNoKey : (Pair<Reminder, ReminderStatus>) -> Any? {
    override fun invoke(item: Pair<Reminder, ReminderStatus>): Any? = null
}
