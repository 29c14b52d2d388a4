/*
 * Callback that marks its reminder for completion by writing the reminder's id into the shared
 * reminderToCompleteId state.
 */
package ru.brareren.odo

import androidx.compose.runtime.MutableState
import ru.brareren.odo.domain.Reminder

internal class CompleteReminderAction(
    private val reminder: Reminder,
    private val reminderToCompleteId: MutableState<Long?>
) : () -> Unit {
    override fun invoke() {
        reminderToCompleteId.value = reminder.id
    }
}
