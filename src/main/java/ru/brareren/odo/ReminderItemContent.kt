package ru.brareren.odo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import ru.brareren.odo.domain.Reminder
import ru.brareren.odo.domain.ReminderStatus
import ru.brareren.odo.presentation.MainUiState

private class ReminderItemContent(
    private val items: List<Pair<Reminder, ReminderStatus>>,
    private val state: MainUiState,
    private val reminderToCompleteId: MutableState<Long?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Index comes from the lazy list and must be within items.
        val (reminder, status) = items[index]
        MaintenanceReminderCard(
            reminder,
            status,
            state.currentOdometer,
            remember(reminderToCompleteId, reminder) {
                ReminderCompleteClick(
                    reminder = reminder,
                    reminderToCompleteId = reminderToCompleteId,
                )
            },
        )
    }
}
