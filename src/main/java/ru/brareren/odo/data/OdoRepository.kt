/*
 * Declares the app's data access in terms of domain values. Reads return Flows that a collector
 * can keep observing, and writes are suspend functions that must be called from a coroutine.
 * Events and reminders are always queried by vehicle id. Fuel types and stations are plain name
 * lists that can be renamed one name at a time or set as a whole list.
 */
package ru.brareren.odo.data

import kotlinx.coroutines.flow.Flow
import ru.brareren.odo.domain.CarEvent
import ru.brareren.odo.domain.Reminder
import ru.brareren.odo.domain.Vehicle

/**
 * The app's data as domain values; RoomOdoRepository stores it in Room.
 */
interface OdoRepository {
    fun vehicles(): Flow<List<Vehicle>>
    fun events(vehicleId: Long): Flow<List<CarEvent>>
    fun reminders(vehicleId: Long): Flow<List<Reminder>>
    fun fuelTypes(): Flow<List<String>>
    fun fuelStations(): Flow<List<String>>
    suspend fun saveVehicle(value: Vehicle)
    suspend fun deleteVehicle(value: Vehicle)
    suspend fun saveEvent(value: CarEvent)
    suspend fun deleteEvent(value: CarEvent)
    suspend fun renameFuelType(oldName: String, newName: String)
    suspend fun renameFuelStation(oldName: String, newName: String)
    suspend fun setFuelTypes(value: List<String>)
    suspend fun setFuelStations(value: List<String>)
    suspend fun seedDemoData(): Boolean
    suspend fun saveReminder(value: Reminder)
    suspend fun deleteReminder(value: Reminder)
}
