package ru.brareren.odo

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import ru.brareren.odo.domain.Reminder

/**
 * Every state holder is owned by the caller. This function only reads and writes them, so their
 * values outlive the dialog's recomposition.
 */
@Composable
fun maintenanceDialogContent(
    reminder: Reminder,
    date: LocalDate,
    currentKm: MutableState<String>,
    expanded: MutableState<Boolean>,
    intervalKm: MutableState<String>,
    intervalDate: LocalDate?,

    closeRequested: MutableState<Boolean>,
    showDatePicker: MutableState<Boolean>,
    showTimePicker: MutableState<Boolean>,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(
            text = reminder.title,
            style = MaterialTheme.typography.titleMedium,
        )

        // Read-only with a no-op onValueChange, so the date cannot be edited here. The pattern
        // zero-pads day and month.
        OutlinedTextField(
            value = date.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")),
            onValueChange = {},
            modifier = Modifier.fillMaxWidth(),
            readOnly = true,
            label = { Text("Дата обслуживания") },
            trailingIcon = {
                IconButton(
                    onClick = { closeRequested.value = true }
                ) {
                    Icon(
                        imageVector = Icons.Default.Warning,
                        contentDescription = null
                    )
                }
            }
        )

        OutlinedTextField(
            value = currentKm.value,
            onValueChange = { currentKm.value = it.filter { c -> c.isDigit() } },
            label = { Text("Текущий пробег") },
            suffix = { Text("км") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
        )

        HorizontalDivider()

        // The row click and the Switch write the same state, so both stay in sync. The headline is
        // deliberately empty.
        ListItem(
            headlineContent = { },
            modifier = Modifier.clickable { expanded.value = !expanded.value },
            trailingContent = {
                Switch(
                    checked = expanded.value,
                    onCheckedChange = { expanded.value = it }
                )
            },
            colors = ListItemDefaults.colors(
                containerColor = Color.Transparent
            )
        )

        // Hiding this field does not clear intervalKm. A value typed earlier stays in the state.
        if (expanded.value && reminder.intervalKm != null) {

            OutlinedTextField(
                value = intervalKm.value,
                onValueChange = { intervalKm.value = it.filter { c -> c.isDigit() } },
                label = { Text("Следующее ТО") },
                suffix = { Text("км") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
            )
        }

        if (expanded.value && reminder.intervalMonths != null) {
            // A null intervalDate shows as empty text. The date changes only through the picker
            // flags handed to intervalDateFieldContent.
            OutlinedTextField(
                value = intervalDate?.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")) ?: "",
                onValueChange = {},
                modifier = Modifier.fillMaxWidth(),
                readOnly = true,
                label = { Text("Дата следующего ТО") },
                trailingIcon = {
                    intervalDateFieldContent(intervalDate, showDatePicker, showTimePicker)
                }
            )
        }
    }
}
