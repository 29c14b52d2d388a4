/*
 * Exposes a single MainUiState for the main screen, combining the vehicle list, the effectively
 * selected vehicle, that vehicle's events and reminders, settings, and the fuel type and station
 * lists. The selection comes from the in-memory choice or the stored active vehicle, and it drives
 * the per-vehicle queries through flatMapLatest. The command methods launch repository or settings
 * writes in viewModelScope, and the state shows their results when the observed flows re-emit.
 */
package ru.brareren.odo.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.time.LocalDate
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import ru.brareren.odo.data.OdoRepository
import ru.brareren.odo.data.SettingsRepository
import ru.brareren.odo.data.ThemeMode
import ru.brareren.odo.domain.CarEvent
import ru.brareren.odo.domain.EventType
import ru.brareren.odo.domain.Reminder
import ru.brareren.odo.domain.Vehicle

class MainViewModel(
    private val repository: OdoRepository,
    private val settingsRepository: SettingsRepository,
) : ViewModel() {
    /**
     * Holds the in-session choice, and stays null until selectVehicle is called.
     */
    private val selected = MutableStateFlow<Long?>(null)

    private val vehicles = repository.vehicles()

    // Prefers the explicit selection, then the stored active vehicle, then the first vehicle,
    // each only if it still exists in the list.
    private val effectiveSelected = combine(vehicles, selected, settingsRepository.activeVehicleId) { list, current, active ->
        current?.takeIf { id -> list.any { it.id == id } }
            ?: active?.takeIf { id -> list.any { it.id == id } }
            ?: list.firstOrNull()?.id
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * flatMapLatest cancels the previous vehicle's event collection when the selection changes, so
     * stale lists from an old vehicle cannot arrive after a switch; a null id yields an empty
     * list.
     */
    private val events = effectiveSelected.flatMapLatest { vehicleId ->
        if (vehicleId == null) flowOf(emptyList()) else repository.events(vehicleId)
    }
    private val reminders = effectiveSelected.flatMapLatest { vehicleId ->
        if (vehicleId == null) flowOf(emptyList()) else repository.reminders(vehicleId)
    }
    /**
     * Settings and both fuel lists are bundled into a Triple so that the state combine below takes
     * five flows, the largest count the typed combine overloads accept.
     */
    private val preferencesAndFuelLists = combine(
        settingsRepository.settings,
        repository.fuelTypes(),
        repository.fuelStations(),
    ) { settings, fuelTypes, stations ->
        Triple(settings, fuelTypes, stations)
    }

    /**
     * WhileSubscribed(5000) keeps the upstream flows alive for five seconds after the last
     * collector leaves, and collectors see an empty MainUiState() until every source has emitted
     * once.
     */
    val state: StateFlow<MainUiState> = combine(
        vehicles,
        effectiveSelected,
        events,
        reminders,
        preferencesAndFuelLists,
    ) { list, vehicleId, eventList, reminderList, (settings, fuelTypes, stations) ->
        MainUiState(list, vehicleId, eventList, reminderList, settings, fuelTypes, stations)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), MainUiState())

    /**
     * Updates the in-memory selection synchronously so effectiveSelected switches at once, then
     * persists it asynchronously as the active vehicle for later sessions.
     */
    fun selectVehicle(id: Long) {
        selected.value = id
        viewModelScope.launch { settingsRepository.setActiveVehicle(id) }
    }

    /**
     * Like the other command methods, this returns the launched Job, so a caller can join or
     * cancel the write.
     */
    fun saveVehicle(value: Vehicle) = viewModelScope.launch { repository.saveVehicle(value) }

    fun deleteVehicle(value: Vehicle) = viewModelScope.launch { repository.deleteVehicle(value) }

    fun saveEvent(value: CarEvent) = viewModelScope.launch { repository.saveEvent(value) }

    fun deleteEvent(value: CarEvent) = viewModelScope.launch { repository.deleteEvent(value) }

    fun saveReminder(value: Reminder) = viewModelScope.launch { repository.saveReminder(value) }

    fun deleteReminder(value: Reminder) = viewModelScope.launch { repository.deleteReminder(value) }

    fun completeMaintenance(
        value: Reminder,
        serviceDate: LocalDate,
        odometerKm: Long,
        nextDueDate: LocalDate?,
        nextDueOdometerKm: Long?,
        scheduleNext: Boolean,
    ) = viewModelScope.launch {
        // Every completion is logged as a SERVICE event with zero cost, using the reminder title
        // as its title and note.
        repository.saveEvent(
            CarEvent(
                vehicleId = value.vehicleId,
                type = EventType.SERVICE,
                date = serviceDate,
                odometerKm = odometerKm,
                amountMinor = 0L,
                title = value.title,
                note = value.title,
            ),
        )
        // Only reminders with a km or month interval get a next cycle. Otherwise the reminder is
        // just marked completed and its due values stay unchanged.
        if (scheduleNext && (value.intervalKm != null || value.intervalMonths != null)) {
            // Caps warningKm below the interval, so the warning point is never at or before the
            // previous service. Example: intervalKm 5000 gives a cap of 4999, so a warningKm of
            // 6000 becomes 4999; intervalKm 0 or 1 gives a cap of 0; a null intervalKm leaves
            // warningKm as is.
            val intervalOdometerCap = value.intervalKm?.let { (it - 1L).coerceAtLeast(0L) }
            val nextWarningKm = intervalOdometerCap
                ?.let { value.warningKm.coerceAtMost(it) }
                ?: value.warningKm
            // completed and notificationSent are cleared so the next due point is treated as a new cycle.
            repository.saveReminder(
                value.copy(
                    dueDate = nextDueDate,
                    dueOdometerKm = nextDueOdometerKm,
                    warningKm = nextWarningKm,
                    completed = false,
                    notificationSent = false,
                ),
            )
        } else {
            // Due values, warningKm and notificationSent are kept, and only the completed flag
            // changes.
            repository.saveReminder(value.copy(completed = true))
        }
    }

    fun setTheme(value: ThemeMode) = viewModelScope.launch { settingsRepository.setTheme(value) }

    fun setNotifications(value: Boolean) = viewModelScope.launch { settingsRepository.setNotifications(value) }

    fun setFuelTypes(value: List<String>) = viewModelScope.launch { repository.setFuelTypes(value) }

    fun setFuelStations(value: List<String>) = viewModelScope.launch { repository.setFuelStations(value) }

    /**
     * Both calls run in one coroutine, so the rename finishes before the station list is replaced
     * with the caller's already-updated list.
     */
    fun renameFuelStation(oldName: String, newName: String, updatedStations: List<String>) = viewModelScope.launch {
        repository.renameFuelStation(oldName, newName)
        repository.setFuelStations(updatedStations)
    }

    /**
     * The type rename likewise completes before the caller's updated type list is stored.
     */
    fun renameFuelType(oldName: String, newName: String, updatedTypes: List<String>) = viewModelScope.launch {
        repository.renameFuelType(oldName, newName)
        repository.setFuelTypes(updatedTypes)
    }

    /**
     * Delegates entirely to the repository, and the resulting rows reach the state through the
     * observed flows.
     */
    fun seedDemoData() = viewModelScope.launch { repository.seedDemoData() }
}
