/*
 * Shows the open maintenance reminders of the active vehicle, sorted by urgency, and hosts the
 * dialogs that create, edit and complete them. MaintenanceScreen keeps only ids and flags in
 * saveable state. It finds the reminder to edit or complete in state.reminders on every
 * recomposition, so a dialog closes by itself once its reminder leaves the list. The card menu,
 * ReminderDialog and CompleteMaintenanceDialog report back through callbacks. Those callbacks call
 * MainViewModel and then clear the flag or id that opened the dialog. ReminderDialog turns its
 * text fields into a Reminder when Save is pressed. CompleteMaintenanceDialog enables Save only
 * after its own checks and finishEnabled both pass.
 */
package ru.brareren.odo

import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import ru.brareren.odo.domain.Calculations
import ru.brareren.odo.domain.Reminder
import ru.brareren.odo.domain.ReminderStatus
import ru.brareren.odo.presentation.MainUiState
import ru.brareren.odo.presentation.MainViewModel

/**
 * Three pieces of UI state drive the dialogs. showDialog opens an empty create dialog. editId and
 * completeId name the reminder being edited or completed. All three sit in rememberSaveable, so an
 * open dialog comes back after a configuration change.
 */
@Composable
fun MaintenanceScreen(state: MainUiState, vm: MainViewModel) {
    // Открытие редактирования по id в saveable, чтобы переживать поворот экрана.
    var editId by rememberSaveable { mutableStateOf<Long?>(null) }
    // Only the FAB sets this flag. It opens ReminderDialog with existing = null unless editId also
    // points to a live reminder.
    var showDialog by rememberSaveable { mutableStateOf(false) }
    // Holding an id rather than a Reminder means the completion dialog always uses the latest copy
    // from state.reminders.
    var completeId by rememberSaveable { mutableStateOf<Long?>(null) }
    // Read again on every recomposition, so statuses move to the new day the next time the screen
    // recomposes.
    val today = LocalDate.now()
    // Completed reminders are dropped first. Each remaining one is paired with its status, so the
    // sort and the cards share one status computation. Example: two DUE reminders, one with a due
    // date and one without. The one without sorts last, because a null date compares as
    // LocalDate.MAX. A null km likewise compares as Long.MAX_VALUE.
    val sorted = state.reminders
        .filter { !it.completed }
        .map { it to Calculations.reminderStatus(it, today, state.currentOdometer) }
        .sortedWith(
            // Сначала наступившие, затем скорые, затем остальные; внутри — по дате и пробегу.
            compareBy<Pair<Reminder, ReminderStatus>> {
                // This `when` is an expression over an enum, so it must be exhaustive. A new
                // ReminderStatus value will not compile until it gets a rank here.
                when (it.second) {
                    ReminderStatus.DUE -> 0
                    ReminderStatus.SOON -> 1
                    ReminderStatus.UPCOMING -> 2
                }
            }.thenBy { it.first.dueDate ?: LocalDate.MAX }
             .thenBy { it.first.dueOdometerKm ?: Long.MAX_VALUE },
        )

    // Zero content insets means the Scaffold adds no system-bar padding of its own. Only its own
    // slots (here the FAB) affect `padding`.
    Scaffold(
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
        floatingActionButton = {
            if (state.activeVehicle != null) {
                // No vehicle means no FAB, because a new reminder needs vehicle.id.
                FloatingActionButton(onClick = { showDialog = true }) {
                    Icon(Icons.Default.Add, contentDescription = stringResource(R.string.reminder_add))
                }
            }
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The heading is always the first list item, whichever branch follows.
            item {
                Text("Обслуживание", style = MaterialTheme.typography.headlineSmall)
            }

            // Three exclusive cases: no vehicle, a vehicle with no open reminders, or the sorted
            // list.
            if (state.activeVehicle == null) {
                item {
                    Text(
                        "Добавьте автомобиль",
                        style = MaterialTheme.typography.bodyLarge,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            } else if (sorted.isEmpty()) {
                item {
                    Text(
                        "Пока нет напоминаний.\nНажмите + чтобы добавить первое.",
                        style = MaterialTheme.typography.bodyLarge,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            } else {
                // Keys are reminder ids, so each card keeps its own remembered menu state when the
                // order changes. LazyColumn requires keys to be unique, so open reminders must
                // have distinct ids.
                items(sorted, key = { it.first.id }) { (reminder, status) ->
                    MaintenanceListCard(
                        reminder = reminder,
                        status = status,
                        currentOdometer = state.currentOdometer,
                        edit = { editId = reminder.id },
                        delete = { vm.deleteReminder(reminder) },
                        complete = { completeId = reminder.id },
                    )
                }
            }
        }
    }

    // Resolved by id on each recomposition. If the reminder has been removed, editing becomes null
    // and the edit dialog is not shown.
    val editing = editId?.let { eid -> state.reminders.firstOrNull { it.id == eid } }
    // When both are set, the dialog edits `editing`. Close and save reset both, so neither trigger
    // is left behind.
    if (showDialog || editing != null) {
        val vehicle = state.activeVehicle
        // Without an active vehicle no dialog is drawn, even if a flag is still set.
        if (vehicle != null) {
            ReminderDialog(
                vehicleId = vehicle.id,
                currentOdometer = state.currentOdometer,
                existing = editing,
                close = { showDialog = false; editId = null },
                save = { reminder ->
                    vm.saveReminder(reminder)
                    showDialog = false
                    editId = null
                },
            )
        }
    }

    // Диалог «Выполнено»: пользователь фиксирует дату, одометр и, при желании, следующий срок.
    val completing = completeId?.let { cid -> state.reminders.firstOrNull { it.id == cid } }
    // Clearing completeId after onSubmit or onDismiss is what removes this dialog from the
    // composition.
    if (completing != null) {
        CompleteMaintenanceDialog(
            reminder = completing,
            currentOdometer = state.currentOdometer,
            onDismiss = { completeId = null },
            onSubmit = { date, odometerKm, nextDueDate, nextDueOdometerKm, scheduleNext ->
                vm.completeMaintenance(
                    completing,
                    serviceDate = date,
                    odometerKm = odometerKm,
                    nextDueDate = nextDueDate,
                    nextDueOdometerKm = nextDueOdometerKm,
                    scheduleNext = scheduleNext,
                )
                completeId = null
            },
        )
    }
}

/**
 * Validates the completion inputs in a fixed order and returns false at the first failure. Example
 * with currentOdometer 12000: odoInput "11 999" becomes 11999 and fails, while "12 500" becomes
 * 12500 and passes. If requiresNextDate is true, the next date must then fall strictly after the
 * service date. The next odometer text must be blank or a number once spaces are removed.
 */
internal fun finishEnabled(
    dateInput: String,
    odoInput: String,
    requiresNextDate: Boolean,
    nextDateInput: String,
    currentOdometer: Long?,
    nextOdoInput: String,
): Boolean {
    // Text that is not an ISO date makes parse throw. runCatching turns that into null and the
    // result into false.
    val date = runCatching { LocalDate.parse(dateInput, DateTimeFormatter.ISO_DATE) }.getOrNull() ?: return false
    // Spaces are removed so grouped digits still parse. Any other non-digit character gives null
    // and therefore false.
    val odo = odoInput.trim().replace(" ", "").toLongOrNull() ?: return false
    // A reading equal to the current odometer is accepted. When currentOdometer is null this check
    // is skipped.
    if (currentOdometer != null && odo < currentOdometer) return false
    // Without a required next date, the next-odometer text is never checked here.
    if (!requiresNextDate) return true
    val nextDate = runCatching { LocalDate.parse(nextDateInput, DateTimeFormatter.ISO_DATE) }.getOrNull() ?: return false
    // A next date on the same day as the service date is rejected, as is any earlier one.
    if (!nextDate.isAfter(date)) return false
    // The next odometer is only checked for format. It is not compared with the service odometer.
    return nextOdoInput.trim().isEmpty() || nextOdoInput.trim().replace(" ", "").toLongOrNull() != null
}

/**
 * Returns the id of the Reminder in pair.first. The cast throws ClassCastException when first is
 * not a Reminder.
 */
fun reminderId(pair: Pair<*, *>): Any? {
    val reminder = pair.first as Reminder
    return reminder.id
}

/**
 * Closes the reminder dialog in both modes at once: the create flag is cleared and the edit id is
 * dropped.
 */
fun dismissEdit(dialogState: MutableState<Boolean>, editState: MutableState<Long?>) {
    dialogState.value = false
    editState.value = null
}

/**
 * Does the same job as the save lambda in MaintenanceScreen, but works on MutableState holders
 * instead of delegated locals.
 */
fun saveReminderAndClose(
    model: MainViewModel,
    dialogState: MutableState<Boolean>,
    editState: MutableState<Long?>,
    it: Reminder,
) {
    // The reminder is saved first, then the dialog closes and the edited id is cleared.
    model.saveReminder(it)
    dialogState.value = false
    editState.value = null
}

/**
 * Setting the id to null is enough to remove the completion dialog, because MaintenanceScreen
 * shows it only while the id resolves.
 */
fun clearCompleteId(completeState: MutableState<Long?>) {
    completeState.value = null
}

/**
 * Arguments are passed positionally, in the order MaintenanceScreen uses as named arguments. The
 * dialog id is cleared only after the call returns.
 */
fun completeAndClose(
    model: MainViewModel,
    reminder: Reminder,
    completeState: MutableState<Long?>,
    serviceDate: LocalDate,
    odometerKm: Long,
    nextDueDate: LocalDate?,
    nextDueOdometerKm: Long?,
    scheduleNext: Boolean,
) {
    model.completeMaintenance(reminder, serviceDate, odometerKm, nextDueDate, nextDueOdometerKm, scheduleNext)
    completeState.value = null
}

/**
 * One reminder row. A long press opens a menu with complete, edit and delete. A plain tap is
 * handled but does nothing. The supporting text prefers kilometres over the date.
 */
@Composable
fun MaintenanceListCard(
    reminder: Reminder,
    status: ReminderStatus,
    currentOdometer: Long,
    edit: () -> Unit,
    delete: () -> Unit,
    complete: () -> Unit,
) {
    // Uses plain remember, so the menu closes after a configuration change. The item key in the
    // list keeps this state tied to the right reminder.
    val menuExpanded = remember { mutableStateOf(false) }
    // Positive means km still left, negative means overdue. Example: due at 15000 with the
    // odometer at 14200 gives 800. With the odometer at 15300 it gives -300, shown as 300 km
    // overdue.
    val remaining: Long? = reminder.dueOdometerKm?.let { it - currentOdometer }
    Box {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .combinedClickable(
                    onLongClick = { setMenuExpanded(menuExpanded, true) },
                    onClick = {},
                ),
        ) {
            ListItem(
                headlineContent = { Text(reminder.title) },
                supportingContent = {
                    val dueDate = reminder.dueDate
                    val text = when {
                        // Negated so the overdue message gets a positive distance.
                        remaining != null && remaining < 0L ->
                            stringResource(R.string.maintenance_overdue_km, -remaining)
                        // Any reminder with a km target takes this branch, so a due date set
                        // alongside it is not shown.
                        remaining != null ->
                            stringResource(
                                R.string.maintenance_remaining_km,
                                remaining,
                                reminder.dueOdometerKm ?: 0L,
                            )
                        // Used only for date-only reminders, formatted day.month.year.
                        dueDate != null ->
                            stringResource(
                                R.string.maintenance_until_date,
                                dueDate.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")),
                            )
                        else -> stringResource(R.string.maintenance_required)
                    }
                    Text(text)
                },
                leadingContent = {
                    val icon = when (status) {
                        // Icon, tint and label are chosen separately but from the same status, so
                        // all three must be updated together when a status is added.
                        ReminderStatus.DUE -> Icons.Filled.Warning
                        ReminderStatus.SOON -> Icons.Filled.NotificationsActive
                        ReminderStatus.UPCOMING -> Icons.Filled.Build
                    }
                    val tint: Color = when (status) {
                        ReminderStatus.DUE -> MaterialTheme.colorScheme.error
                        // A fixed color literal, so unlike the other two tints it does not change
                        // with the theme.
                        ReminderStatus.SOON -> Color(0xFFFFB300)
                        ReminderStatus.UPCOMING -> MaterialTheme.colorScheme.primary
                    }
                    val label = when (status) {
                        // The label becomes the icon's contentDescription, so accessibility
                        // services can announce the status.
                        ReminderStatus.DUE -> R.string.maintenance_status_due
                        ReminderStatus.SOON -> R.string.maintenance_status_soon
                        ReminderStatus.UPCOMING -> R.string.maintenance_status_upcoming
                    }
                    Icon(
                        imageVector = icon,
                        contentDescription = stringResource(label),
                        tint = tint,
                    )
                },
            )
        }
        // Sits in the same Box as the card and is anchored to its top end, so the menu opens over
        // the card's corner.
        DropdownMenu(
            expanded = isMenuExpanded(menuExpanded),
            onDismissRequest = { setMenuExpanded(menuExpanded, false) },
            modifier = Modifier.align(Alignment.TopEnd),
        ) {
            // The expanded state is passed down so each menu item can close the menu itself before
            // running its action.
            MaintenanceMenuContent(complete, edit, delete, menuExpanded)
        }
    }
}

/**
 * Reads the state holder directly, so the DropdownMenu recomposes whenever the flag changes.
 */
private fun isMenuExpanded(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setMenuExpanded(state: MutableState<Boolean>, expanded: Boolean) {
    state.value = expanded
}

/**
 * Adds the three menu items in a fixed order: complete, edit, delete. Their texts and icons come
 * from HistorySlots.
 */
@Composable
private fun ColumnScope.MaintenanceMenuContent(
    onComplete: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    menuExpanded: MutableState<Boolean>
) {
    // Closes the menu before running the action, so the menu is already gone when the action opens
    // a dialog or deletes the row. Keyed on the callback, so a new callback gives a new wrapper.
    val closeAndComplete = remember(onComplete) {
        {
            menuExpanded.value = false
            onComplete()
        }
    }
    DropdownMenuItem(
        text = HistorySlots.maintenanceWorkLabel,
        onClick = closeAndComplete,
        leadingIcon = HistorySlots.maintenanceIcon
    )
    // Same close-then-act order, for editing.
    val closeAndEdit = remember(onEdit) { {
        menuExpanded.value = false
        onEdit()
    } }
    DropdownMenuItem(
        text = HistorySlots.editLabel,
        onClick = closeAndEdit,
        leadingIcon = HistorySlots.editIcon
    )
    // Same close-then-act order. Delete runs at once, with no confirmation step here.
    val closeAndDelete = remember(onDelete) { {
        menuExpanded.value = false
        onDelete()
    } }
    DropdownMenuItem(
        text = HistorySlots.deleteLabel,
        onClick = closeAndDelete,
        leadingIcon = HistorySlots.deleteIcon
    )
}

/**
 * Creates a reminder when existing is null and edits it otherwise. Fields hold raw text and are
 * parsed on every recomposition. Save turns them into a Reminder, and closing asks for
 * confirmation when the text differs from its starting values.
 */
@Composable
fun ReminderDialog(
    vehicleId: Long,
    currentOdometer: Long,
    existing: Reminder? = null,
    close: () -> Unit,
    save: (Reminder) -> Unit
) {
    // Every field is keyed on existing?.id, so opening the dialog for another reminder starts from
    // that reminder's values.
    val title = rememberSaveable(existing?.id) { mutableStateOf(existing?.title.orEmpty()) }
    // Odometer reading the reminder interval is counted from
    val initialOdometer = existing?.dueOdometerKm
        ?.let { due -> due - (existing.intervalKm ?: 0L) }
        ?.toString()
        ?: currentOdometer.toString()
    // Prefilled with the last service km worked back from the saved due km. Example: due 20000
    // with interval 10000 gives "10000". With no interval it gives the due km itself. With no
    // reminder or no due km it gives the current odometer.
    val odometer = rememberSaveable(existing?.id) {
        mutableStateOf(initialOdometer)
    }
    // Blank when the reminder has no km interval, which parses to null below.
    val intervalKm = rememberSaveable(existing?.id) {
        mutableStateOf(existing?.intervalKm?.toString().orEmpty())
    }
    val intervalMonths = rememberSaveable(existing?.id) {
        mutableStateOf(existing?.intervalMonths?.toString().orEmpty())
    }
    // A new reminder, or one without warningKm, starts with a 500 km warning.
    val warning = rememberSaveable(existing?.id) { mutableStateOf(existing?.warningKm?.toString() ?: "500") }
    // Set by requestClose when there are unsaved edits. It shows DiscardChangesDialog over this
    // dialog.
    val confirmDiscard = rememberSaveable(existing?.id) { mutableStateOf(false) }
    // Zero, blank and out-of-range text all become null, so "0" does not count as an interval for
    // Save.
    val parsedKm = intervalKm.value.toLongOrNull()?.takeIf { it > 0 }
    val parsedMonths = intervalMonths.value.toIntOrNull()?.takeIf { it > 0 }
    // Compares each field's text with the same default it started from, so an untouched dialog
    // reports no changes. Retyping a value exactly as it was also counts as unchanged.
    val hasChanges = title.value != (existing?.title.orEmpty()) ||
        odometer.value != initialOdometer ||
        intervalKm.value != (existing?.intervalKm?.toString().orEmpty()) ||
        intervalMonths.value != (existing?.intervalMonths?.toString().orEmpty()) ||
        warning.value != (existing?.warningKm?.toString() ?: "500")
    // Back presses and taps outside go through requestClose, the same path as Cancel.
    AlertDialog(
        onDismissRequest = { requestClose(hasChanges, close, confirmDiscard) },
        confirmButton = {
            saveButton(
                reminder = existing,
                vehicleId = vehicleId,
                title = title,
                kmInterval = parsedKm,
                monthsInterval = parsedMonths,
                lastServiceText = odometer,
                currentKm = currentOdometer,
                leadText = warning,
                onSave = save,
            )
        },
        dismissButton = {
            cancelButton(hasChanges, confirmDiscard, close)
        },
        title = { dialogHeader(existing) },
        text = {
            dialogFields(
                title,
                kmIntervalText = intervalKm,
                monthsText = intervalMonths,
                lastServiceText = odometer,
                kmInterval = parsedKm,
                leadText = warning,
            )
        }
    )
    // Keeping the edits only hides the prompt. Discarding calls close directly, so nothing is
    // saved.
    if (confirmDiscard.value) {
        DiscardChangesDialog(
            dismiss = remember(confirmDiscard) { { confirmDiscard.value = false } },
            discard = close
        )
    }
}

/**
 * With no edits the dialog closes at once. Otherwise only the confirmation flag is raised.
 */
internal fun requestClose(hasChanges: Boolean, close: () -> Unit, showDiscard: MutableState<Boolean>) {
    if (hasChanges) showDiscard.value = true else close()
}

/**
 * Builds the Reminder at click time from the current text. The button is enabled only when the
 * trimmed title is not blank and at least one interval parsed. The due date counts from today, not
 * from the service km field. id 0 is used when there is no existing reminder. The warning is
 * capped at one less than the km step. Example: step 300 with lead 500 saves 299, and step 1 saves
 * 0. Without a km step the lead is saved unchanged, and blank lead text falls back to 500.
 */
@Composable
fun saveButton(
    reminder: Reminder?,
    vehicleId: Long,
    title: MutableState<String>,
    kmInterval: Long?,
    monthsInterval: Int?,
    lastServiceText: MutableState<String>,
    currentKm: Long,
    leadText: MutableState<String>,
    onSave: (Reminder) -> Unit,
) {
    TextButton(
        onClick = {
            val dueDate =
                monthsInterval?.let { LocalDate.now().plusMonths(it.toLong()) }
            // Due km counts the step from the entered km, or from the current odometer when that is empty.
            val dueKm = kmInterval?.let { step ->
                val lastServiceKm = lastServiceText.value.toLongOrNull() ?: currentKm
                // Example: text "10000" with a step of 5000 gives 15000. Blank text uses currentKm
                // instead.
                lastServiceKm + step
            }
            val lead = leadText.value.toLongOrNull() ?: 500L
            // The warning distance never reaches the km step itself.
            val warn =
                if (kmInterval != null) lead.coerceAtMost((kmInterval - 1).coerceAtLeast(0)) else lead
            onSave(
                Reminder(
                    id = reminder?.id ?: 0,
                    vehicleId = vehicleId,
                    title = title.value.trim(),
                    dueDate = dueDate,
                    dueOdometerKm = dueKm,
                    intervalKm = kmInterval,
                    intervalMonths = monthsInterval,
                    warningKm = warn,
                )
            )
        },
        enabled = title.value.isNotBlank() && (kmInterval != null || monthsInterval != null),
    ) { Text(stringResource(R.string.action_save)) }
}

/**
 * Goes through the same check as dismissing the dialog, so Cancel with unsaved edits shows the
 * prompt instead of closing.
 */
@Composable
fun cancelButton(hasChanges: Boolean, showDiscard: MutableState<Boolean>, close: () -> Unit) {
    TextButton(onClick = { requestClose(hasChanges, close, showDiscard) }) { Text(stringResource(R.string.action_cancel)) }
}

/**
 * The header depends only on whether a reminder was passed in, not on any field values.
 */
@Composable
fun dialogHeader(reminder: Reminder?) {
    Text(stringResource(if (reminder == null) R.string.maintenance_create else R.string.maintenance_edit))
}

/**
 * Numeric fields keep only digits as the user types. Their text can therefore fail to parse only
 * when it is blank or too large.
 */
@Composable
fun dialogFields(title: MutableState<String>, kmIntervalText: MutableState<String>, monthsText: MutableState<String>, lastServiceText: MutableState<String>, kmInterval: Long?, leadText: MutableState<String>) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(value = title.value, onValueChange = { title.value = it }, singleLine = true, label = { Text(stringResource(R.string.maintenance_subject)) })
        OutlinedTextField(value = kmIntervalText.value, onValueChange = { kmIntervalText.value = it.filter(Char::isDigit) }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), label = { Text(stringResource(R.string.maintenance_mileage_interval)) }, suffix = { Text(stringResource(R.string.unit_km)) })
        OutlinedTextField(value = monthsText.value, onValueChange = { monthsText.value = it.filter(Char::isDigit) }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), label = { Text(stringResource(R.string.maintenance_time_interval)) }, suffix = { Text(stringResource(R.string.suffix_months)) })
        OutlinedTextField(value = lastServiceText.value, onValueChange = { lastServiceText.value = it.filter(Char::isDigit) }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), label = { Text(stringResource(R.string.maintenance_last_mileage)) }, suffix = { Text(stringResource(R.string.unit_km)) })
        // The warning field appears only once a km interval parses. Its text stays in state while
        // hidden, and saveButton still reads it.
        if (kmInterval != null) OutlinedTextField(value = leadText.value, onValueChange = { leadText.value = it.filter(Char::isDigit) }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), label = { Text(stringResource(R.string.maintenance_warn_early)) }, suffix = { Text(stringResource(R.string.unit_km)) })
    }
}

/**
 * Hides the discard prompt but leaves the dialog under it open.
 */
fun dismissDiscardDialog(showDiscard: MutableState<Boolean>) {
    showDiscard.value = false
}

/**
 * A free-text dialog. It passes the note to onSave exactly as typed, including an empty one, and
 * does not close itself: the caller's onSave or onDismiss must do that.
 */
@Composable
fun ContextNoteDialog(
    onDismiss: () -> Unit,
    onSave: (String) -> Unit
) {
    // Plain remember: the text is lost if the dialog leaves the composition or the configuration
    // changes.
    var note by remember { mutableStateOf("") }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Доп. информация") },
        text = {
            OutlinedTextField(
                value = note,
                onValueChange = { note = it },
                label = { Text("Произвольный текст") },
                singleLine = false,
                minLines = 2,
                maxLines = 5
            )
        },
        confirmButton = {
            TextButton(onClick = { onSave(note) }) { Text("Сохранить") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Отмена") }
        }
    )
}

/**
 * Dialog for completing a reminder. onSubmit gets the service date, service odometer, next due
 * date, next due odometer and whether the next service is scheduled.
 */
@Composable
fun CompleteMaintenanceDialog(
    reminder: Reminder,
    currentOdometer: Long,
    onDismiss: () -> Unit,
    onSubmit: (LocalDate, Long, LocalDate?, Long?, Boolean) -> Unit,
) {
    // Dates are kept as epoch days so a Long state can hold them. The service date defaults
    // to today.
    var serviceEpochDay by remember { mutableLongStateOf(LocalDate.now().toEpochDay()) }
    // Prefilled with the current odometer. All of this dialog's state uses plain remember, so
    // after a configuration change the dialog reopens with these defaults.
    var serviceOdometerText by remember { mutableStateOf(currentOdometer.toString()) }
    // Null means no next due date has been picked yet.
    var nextDueEpochDay by remember { mutableStateOf<Long?>(null) }
    var nextDueOdometerText by remember { mutableStateOf("") }
    var showServiceDatePicker by remember { mutableStateOf(false) }
    var showNextDuePicker by remember { mutableStateOf(false) }
    // Off by default, so the next-due fields stay hidden and are sent as null.
    var scheduleNext by remember { mutableStateOf(false) }
    // Raised only by cancel(), and only when hasChanges is true.
    var showDiscardConfirm by remember { mutableStateOf(false) }

    // Recomputed from state on every recomposition, so the fields, the Save check and onSubmit all
    // see the same values.
    val serviceDate = LocalDate.ofEpochDay(serviceEpochDay)
    // Parsed as typed, so spaces give null and keep Save disabled. Example: "12 500" is null here
    // even though finishEnabled would accept it.
    val serviceOdometer = serviceOdometerText.toLongOrNull()
    val nextDueDate = nextDueEpochDay?.let { LocalDate.ofEpochDay(it) }
    // Same raw parse as the service odometer. Blank or non-numeric text is null.
    val nextDueOdometer = nextDueOdometerText.toLongOrNull()
    // Compares text, not numbers: with currentOdometer 12000, "012000" counts as a change. A new
    // service date alone does not count.
    val hasChanges = serviceOdometerText != currentOdometer.toString() || scheduleNext

    // Edited values are not dropped silently: ask first, otherwise just close.
    fun cancel() {
        if (hasChanges) showDiscardConfirm = true else onDismiss()
    }

    // Save is enabled only when all of these hold: the service odometer parses; if scheduling, a
    // next date or a next odometer exists; and finishEnabled passes. Because finishEnabled gets
    // requiresNextDate only when a next date exists, a chosen next date must fall after the
    // service date. The enabled check guarantees the non-null assertion on serviceOdometer in
    // onClick.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.maintenance_complete_work)) },
        text = {
            Column {
                // Read-only, so the date changes only through the picker opened by the trailing
                // icon.
                OutlinedTextField(
                    value = serviceDate.format(DateTimeFormatter.ISO_LOCAL_DATE),
                    onValueChange = {},
                    label = { Text(stringResource(R.string.maintenance_actual_date)) },
                    singleLine = true,
                    readOnly = true,
                    trailingIcon = {
                        IconButton(onClick = { showServiceDatePicker = true }) {
                            // No description because the button has no label of its own.
                            Icon(Icons.Default.DateRange, contentDescription = null)
                        }
                    }
                )
                // Not filtered to digits. Any text can be typed, but Save stays disabled until it
                // parses.
                OutlinedTextField(
                    value = serviceOdometerText,
                    onValueChange = { serviceOdometerText = it },
                    label = { Text(stringResource(R.string.maintenance_actual_mileage)) },
                    singleLine = true
                )
                // Whether to schedule the next service
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.clickable { scheduleNext = !scheduleNext }
                ) {
                    // Both the row click and the checkbox toggle scheduleNext, so either target works.
                    Checkbox(
                        checked = scheduleNext,
                        onCheckedChange = { scheduleNext = it }
                    )
                    // Not clickable itself; a tap on the text reaches the row's clickable
                    // modifier.
                    Text(
                        text = stringResource(R.string.maintenance_schedule_next),
                        modifier = Modifier.padding(start = 8.dp)
                    )
                }
                // Next-due fields exist only while scheduleNext is true. Their state remains when
                // the box is unchecked.
                if (scheduleNext) {
                    OutlinedTextField(
                        value = nextDueDate?.format(DateTimeFormatter.ISO_LOCAL_DATE) ?: "",
                        onValueChange = {},
                        label = { Text(stringResource(R.string.maintenance_next_date)) },
                        singleLine = true,
                        readOnly = true,
                        trailingIcon = {
                            Row {
                                if (nextDueDate != null) {
                                    // Only shown once a next due date exists. Clearing lets the
                                    // user save with just the next due odometer.
                                    IconButton(onClick = { nextDueEpochDay = null }) {
                                        Icon(Icons.Default.Clear, contentDescription = stringResource(R.string.action_clear))
                                    }
                                }
                                // Opens the picker at the chosen next date, or at today when none
                                // is set.
                                IconButton(onClick = { showNextDuePicker = true }) {
                                    Icon(Icons.Default.DateRange, contentDescription = null)
                                }
                            }
                        }
                    )
                    // With the next service scheduled, Save needs at least one of next due date or
                    // odometer. Values typed before unchecking stay in state but are sent as null.
                    OutlinedTextField(
                        value = nextDueOdometerText,
                        onValueChange = { nextDueOdometerText = it },
                        label = { Text(stringResource(R.string.maintenance_next_mileage)) },
                        singleLine = true
                    )
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    onSubmit(
                        serviceDate,
                        serviceOdometer!!,
                        if (!scheduleNext) null else nextDueDate,
                        if (!scheduleNext) null else nextDueOdometer,
                        scheduleNext
                    )
                },
                enabled = serviceOdometer != null && (!scheduleNext || nextDueDate != null || nextDueOdometer != null) &&
                    finishEnabled(
                        dateInput = serviceDate.format(DateTimeFormatter.ISO_LOCAL_DATE),
                        odoInput = serviceOdometerText,
                        requiresNextDate = scheduleNext && nextDueDate != null,
                        nextDateInput = nextDueDate?.format(DateTimeFormatter.ISO_LOCAL_DATE).orEmpty(),
                        currentOdometer = currentOdometer,
                        nextOdoInput = nextDueOdometerText,
                    )
            ) { Text(stringResource(R.string.action_save)) }
        },
        dismissButton = {
            TextButton(onClick = ::cancel) {
                Text(stringResource(R.string.action_cancel))
            }
        }
    )

    // The picker opens at the current service date. Picking a date stores it as an epoch day and
    // closes the picker. Cancelling keeps the old date.
    if (showServiceDatePicker) {
        MaintenanceDatePicker(
            initial = serviceDate,
            close = { showServiceDatePicker = false },
            select = { picked ->
                serviceEpochDay = picked.toEpochDay()
                showServiceDatePicker = false
            }
        )
    }
    // A pick sets nextDueEpochDay. That shows the clear icon and makes finishEnabled require the
    // date to fall after the service date.
    if (showNextDuePicker) {
        // With no next due date yet, the picker opens at today.
        MaintenanceDatePicker(
            initial = nextDueDate ?: LocalDate.now(),
            close = { showNextDuePicker = false },
            select = { picked ->
                nextDueEpochDay = picked.toEpochDay()
                showNextDuePicker = false
            }
        )
    }
    // Confirming calls onDismiss, which drops every edit. Dismissing the prompt only hides it and
    // leaves the completion dialog open.
    if (showDiscardConfirm) {
        AlertDialog(
            onDismissRequest = { showDiscardConfirm = false },
            text = { Text(stringResource(R.string.discard_changes_message)) },
            confirmButton = {
                TextButton(onClick = onDismiss) { Text(stringResource(R.string.discard_changes_confirm)) }
            }
        )
    }
}

/**
 * The Material3 DatePicker works in UTC milliseconds. Converting in UTC both ways returns the same
 * calendar day whatever the device time zone.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun MaintenanceDatePicker(
    initial: LocalDate,
    close: () -> Unit,
    select: (LocalDate) -> Unit,
) {
    // Midnight UTC of the given day. Example: epoch day 1 becomes 86400000 ms.
    val state = rememberDatePickerState(initialSelectedDateMillis = initial.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli())
    DatePickerDialog(
        onDismissRequest = close,
        confirmButton = {
            TextButton(
                onClick = {
                    state.selectedDateMillis?.let { millis ->
                        val localDate = Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate()
                        // Runs only when a date is selected. With no selection, Save does nothing
                        // and the picker stays open.
                        select(localDate)
                    }
                }
            ) { Text(stringResource(R.string.action_save)) }
        },
        dismissButton = { TextButton(onClick = close) { Text(stringResource(R.string.action_cancel)) } }
    ) { DatePicker(state = state) }
}
