package ru.brareren.odo

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import ru.brareren.odo.domain.Reminder
import ru.brareren.odo.domain.ReminderStatus
import ru.brareren.odo.presentation.MainViewModel

fun reminderId(pair: Pair<*, *>): Any? {
    // Throws ClassCastException if the pair's first element is not a Reminder.
    val reminder = pair.first as Reminder
    return reminder.id
}

fun dismissEdit(dialogState: MutableState<Boolean>, editState: MutableState<Long?>) {
    setDialogOpen(dialogState, false)
    setEditOdometer(editState, null)
}

fun saveReminderAndClose(
    model: MainViewModel,
    dialogState: MutableState<Boolean>,
    editState: MutableState<Long?>,
    it: Reminder,
) {
    // The reminder is saved first, then the dialog closes and the edit odometer is cleared.
    model.saveReminder(it)
    setDialogOpen(dialogState, false)
    setEditOdometer(editState, null)
}

fun clearCompleteOdometer(completeState: MutableState<Long?>) {
    setCompleteOdometer(completeState, null)
}

fun completeAndClose(
    model: MainViewModel,
    reminder: Reminder,
    completeState: MutableState<Long?>,
    serviceDate: LocalDate,
    odometerKm: Long,
    nextDueDate: LocalDate?,
    nextDueOdometerKm: Long?,
    saveReminder: Boolean,
) {
    // Completion is requested first, then the complete state is reset to null, which closes that
    // flow.
    model.completeMaintenance(reminder, serviceDate, odometerKm, nextDueDate, nextDueOdometerKm, saveReminder)
    setCompleteOdometer(completeState, null)
}

@Composable
fun MaintenanceListCard(
    reminder: Reminder,
    status: ReminderStatus,
    currentOdometer: Long,
    edit: () -> Unit,
    delete: () -> Unit,
    complete: () -> Unit,
) {
    // Menu open state is remembered separately for each card. It starts closed and opens only on a
    // long click, because a plain click does nothing.
    val state = remember { mutableStateOf(false) }
    // Distance left to the odometer due point, or null when no odometer target is set. With a due
    // point of 60000 and a current reading of 58500 this is 1500. At 61000 it is -1000.
    val remaining: Long? = reminder.dueOdometerKm?.let { it - currentOdometer }
    Box {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .combinedClickable(
                    onLongClick = { setMenuExpanded(state, true) },
                    onClick = {},
                ),
        ) {
            ListItem(
                headlineContent = { Text(reminder.title) },
                supportingContent = {
                    val dueDate = reminder.dueDate
                    val text = when {
                        // Order matters. The odometer branches come before the date, so a reminder
                        // with both targets shows the km text. A negative remaining value is shown
                        // as a positive overdue amount, so -1000 reads as 1000 km overdue.
                        remaining != null && remaining < 0L ->
                            stringResource(ru.brareren.odo.R.string.maintenance_overdue_km, -remaining)
                        remaining != null ->
                            stringResource(
                                ru.brareren.odo.R.string.maintenance_remaining_km,
                                remaining,
                                reminder.dueOdometerKm ?: 0L,
                            )
                        // Reached only when no odometer target is set.
                        dueDate != null ->
                            stringResource(
                                ru.brareren.odo.R.string.maintenance_until_date,
                                dueDate.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")),
                            )
                        else -> stringResource(ru.brareren.odo.R.string.maintenance_required)
                    }
                    Text(text)
                },
                leadingContent = {
                    val warning = when (status) {
                        // These three when expressions have no else branch, so adding a status
                        // fails to compile until each one handles it.
                        ReminderStatus.DUE -> Icons.Filled.Warning
                        ReminderStatus.SOON -> Icons.Filled.NotificationsActive
                        ReminderStatus.UPCOMING -> Icons.Filled.Build
                    }
                    val tint: Color = when (status) {
                        ReminderStatus.DUE -> MaterialTheme.colorScheme.error
                        ReminderStatus.SOON -> Color(4294947584L)
                        ReminderStatus.UPCOMING -> MaterialTheme.colorScheme.primary
                    }
                    val label = when (status) {
                        ReminderStatus.DUE -> ru.brareren.odo.R.string.maintenance_status_due
                        ReminderStatus.SOON -> ru.brareren.odo.R.string.maintenance_status_soon
                        ReminderStatus.UPCOMING -> ru.brareren.odo.R.string.maintenance_status_upcoming
                    }
                    Icon(
                        imageVector = warning,
                        contentDescription = stringResource(label),
                        tint = tint,
                    )
                },
            )
        }
        DropdownMenu(
            expanded = isMenuExpanded(state),
            onDismissRequest = { setMenuExpanded(state, false) },
            modifier = Modifier.align(Alignment.TopEnd),
        ) {
            dropdownItems(complete, edit, delete, state)
        }
    }
}

private fun isMenuExpanded(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setMenuExpanded(state: MutableState<Boolean>, expanded: Boolean) {
    state.value = expanded
}
