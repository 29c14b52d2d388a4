package ru.brareren.odo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import ru.brareren.odo.domain.Reminder

@Composable
fun CompleteMaintenanceDialog(
    reminder: Reminder,
    currentOdometer: Long,
    onDismiss: () -> Unit,
    onConfirm: (LocalDate, Long, LocalDate?, Long?, Boolean) -> Unit,
) {
    val today = LocalDate.now()
    val isoFormatter = DateTimeFormatter.ISO_DATE
    // Kept as text so a half-typed date survives recomposition and rotation; it is parsed only on
    // confirm.
    var date by rememberSaveable { mutableStateOf(today.format(isoFormatter)) }
    var odoInput by rememberSaveable { mutableStateOf(currentOdometer.toString()) }
    // Moving the schedule starts on only when the reminder has a month or km interval. Otherwise
    // it stays off and confirm sends no next due values.
    var resetSchedule by rememberSaveable { mutableStateOf(reminder.intervalMonths > 0 || reminder.intervalKm > 0) }
    // Keyed by reminder id, so opening the dialog for a different reminder resets these fields
    // instead of reusing old input.
    var recurring by rememberSaveable(reminder.id) { mutableStateOf(reminder.recurring || reminder.requiresTwoServices) }
    var nextDate by rememberSaveable(reminder.id) {
        mutableStateOf(
            when {
                // A known due date is shifted by the interval rather than counted from today.
                // Month arithmetic clamps the day, so a due date on the 31st plus one month lands
                // on the last day of a shorter month.
                reminder.dueDate != null && reminder.intervalMonths > 0 -> reminder.dueDate.plusMonths(reminder.intervalMonths.toLong()).format(isoFormatter)
                // This reads `recurring` only once, when the state is first created. Toggling the
                // switch later does not refill this field.
                recurring && reminder.intervalMonths > 0 -> today.plusMonths(reminder.intervalMonths.toLong()).format(isoFormatter)
                else -> ""
            }
        )
    }
    var nextOdo by rememberSaveable(reminder.id) {
        mutableStateOf(
            when {
                // Counts from the previous due reading: a due of 60000 with an interval of 15000
                // gives 75000.
                reminder.dueOdometerKm != null && reminder.intervalKm > 0 -> (reminder.dueOdometerKm + reminder.intervalKm).toString()
                // With no due reading, counts from the current one: 52300 plus 10000 gives 62300.
                recurring && reminder.intervalKm > 0 -> (currentOdometer + reminder.intervalKm).toString()
                else -> ""
            }
        )
    }
    var cost by rememberSaveable(reminder.id) { mutableStateOf("") }
    var addExpense by rememberSaveable(reminder.id) { mutableStateOf(false) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Отметить выполненным") },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier.verticalScroll(rememberScrollState()),
            ) {
                Text(
                    reminder.title,
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                OutlinedTextField(
                    value = date,
                    onValueChange = { date = it },
                    label = { Text("Дата (ГГГГ-ММ-ДД)") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = odoInput,
                    onValueChange = { odoInput = it },
                    label = { Text("Одометр, км") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                val hasSchedule = reminder.intervalMonths > 0 || reminder.intervalKm > 0
                if (hasSchedule) {
                    ZamyatinSwitchRow(
                        checked = resetSchedule,
                        onCheckedChange = { resetSchedule = it },
                        title = "Сдвинуть интервал от этого выполнения",
                    )
                    Text(
                        "Выключите, если это разовое списание по фактическому пробегу. Остальные напоминания пересчитать по одометру не получится.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    if (resetSchedule) {
                        if (reminder.intervalMonths > 0) {
                            ZamyatinSwitchRow(
                                checked = recurring,
                                onCheckedChange = { recurring = it },
                                title = "Это регулярное ТО с тем же интервалом",
                            )
                            if (recurring) {
                                OutlinedTextField(
                                    value = nextDate,
                                    onValueChange = { nextDate = it },
                                    label = { Text("Следующее выполнение (ГГГГ-ММ-ДД)") },
                                    singleLine = true,
                                    modifier = Modifier.fillMaxWidth(),
                                )
                                Text(
                                    "Приложение само вычислит следующий штатный интервал, когда дата выполнения станет известна.",
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            } else {
                                Text(
                                    "Разовое напоминание следующий раз не создаётся — вернуться к нему можно в карточке ТО.",
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                        }
                        if (reminder.intervalKm > 0) {
                            OutlinedTextField(
                                value = nextOdo,
                                onValueChange = { nextOdo = it },
                                label = { Text("Следующий одометр, км") },
                                singleLine = true,
                                modifier = Modifier.fillMaxWidth(),
                            )
                        }
                    }
                }
                OutlinedTextField(
                    value = cost,
                    onValueChange = { cost = it },
                    label = { Text("Стоимость, ₽ (необязательно)") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                ZamyatinSwitchRow(
                    checked = addExpense,
                    onCheckedChange = { addExpense = it },
                    title = "Добавить расход в журнал",
                )
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    val d = runCatching { LocalDate.parse(date, isoFormatter) }.getOrElse { today }
                    val odo = odoInput.trim().replace(" ", "").toLongOrNull() ?: currentOdometer
                    if (resetSchedule) {
                        // Only a recurring reset carries next due values. Every other path sends
                        // nulls for both.
                        if (recurring) {
                            // A blank or unparseable next date becomes null, and so does an
                            // unparseable next odometer. Spaces are stripped first, as in the
                            // enabled check.
                            onConfirm(d, odo, nextDate.takeIf { it.isNotBlank() }?.let { runCatching { LocalDate.parse(it, isoFormatter) }.getOrNull() }, nextOdo.trim().replace(" ", "").toLongOrNull(), addExpense)
                        } else {
                            onConfirm(d, odo, null, null, addExpense)
                        }
                    } else {
                        onConfirm(d, odo, null, null, addExpense)
                    }
                },
                enabled = finishEnabled(
                    dateInput = date,
                    odoInput = odoInput,
                    requiresNextDate = resetSchedule && recurring,
                    nextDateInput = nextDate,
                    currentOdometer = currentOdometer,
                    nextOdoInput = nextOdo,
                ),
            ) { Text("Готово") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Отмена") } },
    )
}
