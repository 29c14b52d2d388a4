/*
 * Callback that stores one reminder's id in the shared reminderToCompleteId state, replacing any
 * id already there.
 */
package ru.brareren.odo

import androidx.compose.runtime.MutableState
import ru.brareren.odo.domain.Reminder

internal class ReminderCompleteClick(
    private val reminder: Reminder,
    private val reminderToCompleteId: MutableState<Long?>,
) : () -> Unit {
    override fun invoke() {
        reminderToCompleteId.value = reminder.id
    }
}
