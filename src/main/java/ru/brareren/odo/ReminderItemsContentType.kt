/*
 * Maps an index to a content type by passing the reminder-status pair at it to contentType.
 */
package ru.brareren.odo

import ru.brareren.odo.domain.Reminder
import ru.brareren.odo.domain.ReminderStatus

private class ReminderItemsContentType(
    private val contentType: (Pair<Reminder, ReminderStatus>) -> Any?,
    private val items: List<Pair<Reminder, ReminderStatus>>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
