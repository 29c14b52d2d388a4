/*
 * Maps an index to the key function's result for the reminder-status pair there, which may be
 * null.
 */
package ru.brareren.odo

import ru.brareren.odo.domain.Reminder
import ru.brareren.odo.domain.ReminderStatus

private class ReminderItemsKey(
    private val key: (Pair<Reminder, ReminderStatus>) -> Any?,
    private val items: List<Pair<Reminder, ReminderStatus>>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
