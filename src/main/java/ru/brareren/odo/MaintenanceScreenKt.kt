package ru.brareren.odo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost
import ru.brareren.odo.domain.Reminder

object MaintenanceScreenKt {

    /**
     * With unsaved changes this only raises the discard prompt; close runs only when nothing has
     * changed.
     */
    fun requestClose(hasChanges: Boolean, close: () -> Unit, showDiscard: MutableState<Boolean>) {
        if (hasChanges) showDiscard.value = true else close()
    }

    /**
     * Enabled only with a non-blank title and at least one of the km or month steps. A new
     * reminder is saved with id 0. The due date counts months from today. An empty lead falls back
     * to 500 km.
     */
    @Composable
    fun saveButton(
        reminder: Reminder?,
        vehicleId: Long,
        title: MutableState<String>,
        kmInterval: Long?,
        monthsInterval: Int?,
        kmIntervalText: MutableState<String>,
        currentKm: Long,
        leadText: MutableState<String>,
        onSave: (Reminder) -> Unit,
    ) {
        // With a step of 300 and a lead of 500, 299 is saved. With a step of 0, the coerceAtLeast
        // call keeps the warning at 0 rather than -1.
        TextButton(
            onClick = {
                val stepKm = kmInterval
                val savedKmInterval = stepKm
                val stepMonths = monthsInterval
                val savedMonthsInterval = stepMonths
                val dueDate =
                    stepMonths?.let { LocalDate.now().plusMonths(it.toLong()) }
                // Due km counts the step from the entered km, or from the current odometer when that is empty.
                val dueKm = stepKm?.let { step ->
                    val nextKm = reminderDialogKmInterval(kmIntervalText).toLongOrNull() ?: currentKm
                    // For example, 42000 entered with a 10000 step gives 52000.
                    nextKm + step
                }
                val lead = reminderDialogLead(leadText).toLongOrNull() ?: 500L
                // The warning distance never reaches the km step itself.
                val warn =
                    if (stepKm != null) lead.coerceAtMost((stepKm - 1).coerceAtLeast(0)) else lead
                onSave(
                    Reminder(
                        id = reminder?.id ?: 0,
                        vehicleId = vehicleId,
                        title = reminderDialogTitle(title).trim(),
                        dueDate = dueDate,
                        dueOdometerKm = dueKm,
                        kmInterval = savedKmInterval,
                        monthsInterval = savedMonthsInterval,
                        warnBeforeKm = warn,
                    )
                )
            },
            enabled = reminderDialogTitle(title).isNotBlank() && (kmInterval != null || monthsInterval != null),
        ) { Text(stringResource(R.string.save)) }
    }

    @Composable
    fun cancelButton(hasChanges: Boolean, showDiscard: MutableState<Boolean>, close: () -> Unit) {
        TextButton(onClick = { requestClose(hasChanges, close, showDiscard) }) { Text(stringResource(R.string.cancel)) }
    }

    @Composable
    fun dialogHeader(reminder: Reminder?) {
        // A null reminder means a new entry is being created.
        Text(stringResource(if (reminder == null) R.string.maintenance_create else R.string.maintenance_edit))
    }

    @Composable
    fun dialogFields(title: MutableState<String>, kmIntervalText: MutableState<String>, monthsText: MutableState<String>, lastServiceText: MutableState<String>, kmInterval: Long?, leadText: MutableState<String>) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(value = reminderDialogTitle(title), onValueChange = { setReminderDialogTitle(title, it) }, singleLine = true, label = { Text(stringResource(R.string.maintenance_title)) })
            // Non-digits are dropped, so later parsing fails only on empty text or a value too
            // large for Long, and then falls back.
            OutlinedTextField(value = reminderDialogKmInterval(kmIntervalText), onValueChange = { setReminderDialogKmInterval(kmIntervalText, it.filter(Char::isDigit)) }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), label = { Text(stringResource(R.string.maintenance_km_interval)) }, suffix = { Text(stringResource(R.string.unit_km)) })
            OutlinedTextField(value = reminderDialogMonths(monthsText), onValueChange = { setReminderDialogMonths(monthsText, it.filter(Char::isDigit)) }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), label = { Text(stringResource(R.string.maintenance_months_interval)) }, suffix = { Text(stringResource(R.string.unit_months)) })
            OutlinedTextField(value = reminderDialogLastService(lastServiceText), onValueChange = { setReminderDialogLastService(lastServiceText, it.filter(Char::isDigit)) }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), label = { Text(stringResource(R.string.maintenance_last_service_km)) }, suffix = { Text(stringResource(R.string.unit_km)) })
            // The lead field is shown only with a km step. Without one, the lead is saved
            // unclamped.
            if (kmInterval != null) OutlinedTextField(value = reminderDialogLead(leadText), onValueChange = { setReminderDialogLead(leadText, it.filter(Char::isDigit)) }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), label = { Text(stringResource(R.string.maintenance_lead_km)) }, suffix = { Text(stringResource(R.string.unit_km)) })
        }
    }

    fun dismissDiscardDialog(showDiscard: MutableState<Boolean>) {
        showDiscard.value = false
    }
}
