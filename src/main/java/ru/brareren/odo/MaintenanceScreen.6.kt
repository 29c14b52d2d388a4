package ru.brareren.odo

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import ru.brareren.odo.domain.Reminder

/**
 * Dialog for completing a reminder. onSubmit gets start date, start odometer, end date, end
 * odometer and whether the end part was enabled.
 */
@Composable
fun CompleteMaintenanceDialog(
    reminder: Reminder,
    currentOdometer: Long,
    onDismiss: () -> Unit,
    onSubmit: (LocalDate, Long, LocalDate?, Long?, Boolean) -> Unit,
) {
    // Dates are kept as epoch days so a Long state can hold them. The start date defaults to
    // today.
    var startDateEpochDay by remember { mutableLongStateOf(LocalDate.now().toEpochDay()) }
    var startOdometerText by remember { mutableStateOf(currentOdometer.toString()) }
    // Stays null until a date is picked, and returns to null when cleared.
    var endDateEpochDay by remember { mutableStateOf<Long?>(null) }
    var endOdometerText by remember { mutableStateOf("") }
    var showStartPicker by remember { mutableStateOf(false) }
    var showEndPicker by remember { mutableStateOf(false) }
    var hasEnd by remember { mutableStateOf(false) }
    var showDiscardConfirm by remember { mutableStateOf(false) }

    val startDate = LocalDate.ofEpochDay(startDateEpochDay)
    // Empty, non-numeric or out-of-range text gives null, which keeps Save disabled.
    val startOdometer = startOdometerText.toLongOrNull()
    val endDate = endDateEpochDay?.let { LocalDate.ofEpochDay(it) }
    val endOdometer = endOdometerText.toLongOrNull()
    // Compares text, not numbers: with currentOdometer 12000, "012000" counts as a change. A new
    // start date alone does not count.
    val hasChanges = startOdometerText != currentOdometer.toString() || hasEnd

    // Edited values are not dropped silently: ask first, otherwise just close.
    fun cancel() {
        if (hasChanges) showDiscardConfirm = true else onDismiss()
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.completion_dialog_title)) },
        text = {
            Column {
                OutlinedTextField(
                    value = startDate.format(DateTimeFormatter.ISO_LOCAL_DATE),
                    onValueChange = {},
                    label = { Text(stringResource(R.string.input_date_field_1)) },
                    placeholder = { Text(stringResource(R.string.input_date_hint)) },
                    singleLine = true,
                    readOnly = true,
                    trailingIcon = {
                        IconButton(onClick = { showStartPicker = true }) {
                            Icon(Icons.Default.DateRange, contentDescription = null)
                        }
                    }
                )
                OutlinedTextField(
                    value = startOdometerText,
                    onValueChange = { startOdometerText = it },
                    label = { Text(stringResource(R.string.input_odometer_field_1)) },
                    singleLine = true
                )
                // Checkbox for mode
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.clickable { hasEnd = !hasEnd }
                ) {
                    // Both the row click and the checkbox toggle hasEnd, so either target works.
                    Checkbox(
                        checked = hasEnd,
                        onCheckedChange = { hasEnd = it }
                    )
                    Text(
                        text = stringResource(R.string.complete_end_text),
                        modifier = Modifier.padding(start = 8.dp)
                    )
                }
                if (hasEnd) {
                    OutlinedTextField(
                        value = endDate?.format(DateTimeFormatter.ISO_LOCAL_DATE) ?: "",
                        onValueChange = {},
                        label = { Text(stringResource(R.string.input_date_field_2)) },
                        placeholder = { Text(stringResource(R.string.input_date_hint)) },
                        singleLine = true,
                        readOnly = true,
                        trailingIcon = {
                            Row {
                                if (endDate != null) {
                                    // Only shown once an end date exists. Clearing lets the user
                                    // save with just the end odometer.
                                    IconButton(onClick = { endDateEpochDay = null }) {
                                        Icon(Icons.Default.Clear, contentDescription = "Clear")
                                    }
                                }
                                IconButton(onClick = { showEndPicker = true }) {
                                    Icon(Icons.Default.DateRange, contentDescription = null)
                                }
                            }
                        }
                    )
                    // With the end section enabled, Save needs at least one of end date or end
                    // odometer. Values typed before unchecking stay in state but are sent as null.
                    OutlinedTextField(
                        value = endOdometerText,
                        onValueChange = { endOdometerText = it },
                        label = { Text(stringResource(R.string.input_odometer_field_2)) },
                        singleLine = true
                    )
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    onSubmit(
                        startDate,
                        startOdometer!!,
                        if (!hasEnd) null else endDate,
                        if (!hasEnd) null else endOdometer,
                        hasEnd
                    )
                },
                enabled = startOdometer != null && (!hasEnd || endDate != null || endOdometer != null)
            ) { Text(stringResource(R.string.save_button)) }
        },
        dismissButton = {
            TextButton(onClick = ::cancel) {
                Text(stringResource(R.string.cancel_button))
            }
        }
    )

    if (showStartPicker) {
        MaintenanceDatePicker(
            initial = startDate,
            close = { showStartPicker = false },
            select = { picked ->
                startDateEpochDay = picked.toEpochDay()
                showStartPicker = false
            }
        )
    }
    if (showEndPicker) {
        // With no end date yet, the picker opens at today.
        MaintenanceDatePicker(
            initial = endDate ?: LocalDate.now(),
            close = { showEndPicker = false },
            select = { picked ->
                endDateEpochDay = picked.toEpochDay()
                showEndPicker = false
            }
        )
    }
    if (showDiscardConfirm) {
        // There is no dismiss button: tapping outside returns to editing, and only Discard closes
        // the form.
        AlertDialog(
            onDismissRequest = { showDiscardConfirm = false },
            text = { Text(stringResource(R.string.discard_changes_text)) },
            confirmButton = {
                TextButton(onClick = onDismiss) { Text(stringResource(R.string.discard_button)) }
            }
        )
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun MaintenanceDatePicker(
    initial: LocalDate,
    close: () -> Unit,
    select: (LocalDate) -> Unit,
) {
    // The picker works in UTC millis, so the day is converted at UTC midnight to show the same
    // calendar day in any device zone. For example, epoch day 1 becomes 86400000.
    val state = rememberDatePickerState(initialSelectedDateMillis = initial.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli())
    DatePickerDialog(
        onDismissRequest = close,
        confirmButton = {
            TextButton(
                onClick = {
                    state.selectedDateMillis?.let { millis ->
                        val localDate = Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate()
                        // Uses UTC again to mirror the conversion above. With nothing selected,
                        // the picker stays open and nothing is sent.
                        select(localDate)
                    }
                }
            ) { Text(stringResource(R.string.save_button)) }
        },
        dismissButton = { TextButton(onClick = close) { Text(stringResource(R.string.cancel_button)) } }
    ) { DatePicker(state = state) }
}
