/*
 * Shows a dialog for recording that a maintenance reminder was completed. It collects the
 * completion date, the odometer reading, whether the reminder keeps an interval, the next due
 * odometer and an optional next due date. All field state survives configuration changes, and the
 * keyed fields reset when reminder.id changes. Dismissing with edits first opens a discard
 * confirmation, and the confirm button hands the parsed values to save.
 */
package ru.brareren.odo

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.res.stringResource
import java.time.LocalDate
import ru.brareren.odo.domain.Reminder

@Composable
fun CompleteMaintenanceDialog(
    reminder: Reminder,
    currentOdometer: Long,
    close: () -> Unit,
    save: (LocalDate?, Long?, LocalDate?, Long?, Boolean) -> Unit,
) {
    // The date is held as an epoch-day Long so rememberSaveable can store it, and it is converted
    // back to LocalDate on each recomposition.
    val dateState = rememberSaveable(reminder.id) { mutableLongStateOf(LocalDate.now().toEpochDay()) }
    val date = LocalDate.ofEpochDay(dateState.longValue)
    val odometerText = rememberSaveable(reminder.id) { mutableStateOf(currentOdometer.toString()) }
    val newDateState = rememberSaveable(reminder.id) { mutableStateOf<Long?>(null) }
    val newDate = newDateState.value?.let(LocalDate::ofEpochDay)
    // This is the next due odometer, so intervalKm 5000 at odometer 42000 gives "47000"; the text
    // is empty when the reminder has no km interval.
    val initialIntervalKmText = reminder.intervalKm?.plus(currentOdometer)?.toString().orEmpty()
    val intervalText = rememberSaveable(reminder.id) { mutableStateOf(initialIntervalKmText) }
    // Unlike the other fields, the picker flags are not keyed on reminder.id, so they keep their
    // value when the reminder changes.
    val showDatePicker = rememberSaveable { mutableStateOf(false) }
    val showNewDatePicker = rememberSaveable { mutableStateOf(false) }
    val initialHasInterval = reminder.intervalKm != null || reminder.intervalMonths != null
    val hasInterval = rememberSaveable(reminder.id) { mutableStateOf(initialHasInterval) }
    val showDiscardDialog = rememberSaveable(reminder.id) { mutableStateOf(false) }
    // Empty or non-numeric text parses to null, which reaches save as null.
    val odometer = odometerText.value.toLongOrNull()
    val interval = intervalText.value.toLongOrNull()
    // Any field differing from its initial value means closing must be confirmed first
    val hasUnsavedChanges = date != LocalDate.now() ||
        odometerText.value != currentOdometer.toString() ||
        newDate != null ||
        intervalText.value != initialIntervalKmText ||
        hasInterval.value != initialHasInterval
    AlertDialog(
        onDismissRequest = {
            if (hasUnsavedChanges) showDiscardDialog.value = true else close()
        },
        confirmButton = { CompleteMaintenanceConfirmButton(save, date, odometer, newDate, hasInterval, interval) },
        dismissButton = { CompleteMaintenanceDismissButton(hasUnsavedChanges, showDiscardDialog, close) },
        title = { Text(stringResource(R.string.complete_maintenance)) },
        text = {
            CompleteMaintenanceDialogContent(reminder, date, odometerText, hasInterval, intervalText, newDate, showDatePicker, newDateState, showNewDatePicker)
        },
    )
    if (showDatePicker.value) MaintenanceDatePicker(date, { hideDatePicker(showDatePicker) }) { selectDate(dateState, showDatePicker, it) }
    // The picker opens on the chosen next date, or on the completion date while none is set.
    if (showNewDatePicker.value) MaintenanceDatePicker(newDate ?: date, { hideNewDatePicker(showNewDatePicker) }) { selectNewDate(newDateState, showNewDatePicker, it) }
    if (showDiscardDialog.value) DiscardChangesDialog({ hideDiscardDialog(showDiscardDialog) }, close)
}
