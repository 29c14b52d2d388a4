/*
 * Callback that deletes its captured reminder through MainViewModel.deleteReminder, with no
 * confirmation step of its own.
 */
package ru.brareren.odo

import ru.brareren.odo.domain.Reminder
import ru.brareren.odo.presentation.MainViewModel

internal class DeleteReminderAction(
    private val vm: MainViewModel,
    private val reminder: Reminder
) : () -> Unit {
    override fun invoke() {
        vm.deleteReminder(reminder)
    }
}
