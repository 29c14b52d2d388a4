/*
 * Lays out a reminder row by index: the row's reminder and status come from the paired list, and
 * three remembered callbacks plus the current odometer reading go to MaintenanceListCard.
 */
package ru.brareren.odo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import ru.brareren.odo.domain.Reminder
import ru.brareren.odo.domain.ReminderStatus
import ru.brareren.odo.presentation.MainUiState
import ru.brareren.odo.presentation.MainViewModel

// Renders one reminder row of the maintenance list
class ReminderItemContent(
    private val items: List<Pair<Reminder, ReminderStatus>>,
    private val state: MainUiState,
    private val editorId: MutableState<Long?>,
    private val vm: MainViewModel,
    private val reminderToCompleteId: MutableState<Long?>
) {
    @Composable
    operator fun invoke(
        lazyItemScope: LazyItemScope,
        index: Int
    ) {
        // Destructures the pair at index; an index outside items throws IndexOutOfBoundsException.
        val (reminder, status) = items[index]
        // Each callback is remembered with its captures as keys, so recompositions reuse the
        // instance until the reminder or a captured state changes.
        val onEdit = remember(editorId, reminder) {
            OpenReminderEditorAction(
                reminder = reminder,
                editorId = editorId
            )
        }
        val onDelete = remember(vm, reminder) {
            DeleteReminderAction(
                vm = vm,
                reminder = reminder
            )
        }
        val onComplete = remember(reminderToCompleteId, reminder) {
            ReminderCompleteClick(
                reminder = reminder,
                reminderToCompleteId = reminderToCompleteId,
            )
        }
        MaintenanceListCard(
            reminder,
            status,
            state.currentOdometer,
            edit = onEdit,
            delete = onDelete,
            complete = onComplete
        )
    }
}
