package ru.brareren.odo

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import ru.brareren.odo.domain.Reminder

@Composable
private fun ColumnScope.MaintenanceMenuContent(
    onFirstClick: () -> Unit,
    onSecondClick: () -> Unit,
    onThirdClick: () -> Unit,
    menuOpen: MutableState<Boolean>
) {
    // Closes the menu before running the action; keyed on the callback so the lambda is rebuilt
    // only when it changes.
    val openAndClick = remember(onFirstClick) {
        {
            menuOpen.value = false
            onFirstClick()
        }
    }
    DropdownMenuItem(
        text = ComposableSingletonsMaintenanceScreenKt.lambda1118567058,
        onClick = openAndClick,
        leadingIcon = ComposableSingletonsMaintenanceScreenKt.lambda1832787665
    )
    val openAndClickSecond = remember(onSecondClick) { {
        menuOpen.value = false
        onSecondClick()
    } }
    DropdownMenuItem(
        text = ComposableSingletonsMaintenanceScreenKt.lambda2072104965,
        onClick = openAndClickSecond,
        leadingIcon = ComposableSingletonsMaintenanceScreenKt.lambda649388888
    )
    val openAndClickThird = remember(onThirdClick) { {
        menuOpen.value = false
        onThirdClick()
    } }
    DropdownMenuItem(
        text = ComposableSingletonsMaintenanceScreenKt.lambda1822003686,
        onClick = openAndClickThird,
        leadingIcon = ComposableSingletonsMaintenanceScreenKt.lambda899490167
    )
}

@Composable
fun ReminderDialog(
    vehicleId: Long,
    currentOdometer: Long,
    existing: Reminder? = null,
    close: () -> Unit,
    save: (Reminder) -> Unit
) {
    // Each field is keyed by the reminder id, so opening a different reminder resets the form,
    // while rememberSaveable keeps edits across configuration changes.
    val title = rememberSaveable(existing?.id) { mutableStateOf(existing?.title.orEmpty()) }
    // Odometer reading the reminder interval is counted from
    val initialOdometer = existing?.dueOdometerKm
        ?.let { due -> due - (existing.intervalKm ?: 0L) }
        ?.toString()
        ?: currentOdometer.toString()
    // With due 15000 and interval 5000 the field starts at 10000; with no interval it starts at
    // the due reading itself.
    val odometer = rememberSaveable(existing?.id) {
        mutableStateOf(initialOdometer)
    }
    val intervalKm = rememberSaveable(existing?.id) {
        mutableStateOf(existing?.intervalKm?.toString().orEmpty())
    }
    val intervalMonths = rememberSaveable(existing?.id) {
        mutableStateOf(existing?.intervalMonths?.toString().orEmpty())
    }
    // The "500" default must match the one in hasChanges below, or an untouched new form would
    // look edited.
    val warning = rememberSaveable(existing?.id) { mutableStateOf(existing?.warningKm?.toString() ?: "500") }
    val confirmDiscard = rememberSaveable(existing?.id) { mutableStateOf(false) }
    // Blank, non-numeric, zero and negative input all become null.
    val parsedKm = intervalKm.value.toLongOrNull()?.takeIf { it > 0 }
    val parsedMonths = intervalMonths.value.toIntOrNull()?.takeIf { it > 0 }
    // Compares raw text, not parsed values, so "0500" against a stored 500 still counts as a
    // change and triggers the discard prompt.
    val hasChanges = title.value != (existing?.title.orEmpty()) ||
        odometer.value != initialOdometer ||
        intervalKm.value != (existing?.intervalKm?.toString().orEmpty()) ||
        intervalMonths.value != (existing?.intervalMonths?.toString().orEmpty()) ||
        warning.value != (existing?.warningKm?.toString() ?: "500")
    AlertDialog(
        onDismissRequest = { requestClose(hasChanges, close, confirmDiscard) },
        confirmButton = {
            reminderFormContent(
                save,
                existing,
                vehicleId,
                title,
                parsedMonths,
                parsedKm,
                odometer,
                currentOdometer,
                warning,
            )
        },
        dismissButton = {
            reminderDialogActions(hasChanges, confirmDiscard, close)
        },
        title = { reminderDialogTitle(existing) },
        text = {
            reminderDialogText(
                title,
                odometer,
                intervalKm,
                intervalMonths,
                parsedKm,
                warning,
            )
        }
    )
    // Drawn after the form so it sits on top; dismissing it returns to the unsaved form.
    if (confirmDiscard.value) {
        DiscardChangesDialog(
            dismiss = remember(confirmDiscard) { { confirmDiscard.value = false } },
            close = close
        )
    }
}
