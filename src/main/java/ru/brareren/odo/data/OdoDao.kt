/*
 * Room data-access layer for vehicles, their events and reminders, and the named fuel type and
 * fuel station lists. Flow queries feed live lists to observers, and suspend methods write single
 * rows. The snapshot methods read or rewrite all five tables in one transaction. Fuel types and
 * stations are never deleted by the list setters; they are hidden by clearing their enabled flag,
 * so events that point at them by id keep their joined names.
 */
package ru.brareren.odo.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface OdoDao {
    /**
     * COLLATE NOCASE sorts names case-insensitively, so "audi" and "BMW" stay in alphabetical
     * order.
     */
    @Query("SELECT * FROM vehicles ORDER BY name COLLATE NOCASE")
    fun vehicles(): Flow<List<VehicleEntity>>

    /**
     * Only enabled rows are listed; a disabled type stays in the table for old events to join
     * against.
     */
    @Query("SELECT name FROM fuel_types WHERE enabled = 1 ORDER BY name COLLATE NOCASE")
    fun fuelTypes(): Flow<List<String>>

    @Query("SELECT name FROM fuel_stations WHERE enabled = 1 ORDER BY name COLLATE NOCASE")
    fun fuelStations(): Flow<List<String>>

    /**
     * LEFT JOIN keeps events that have no fuel type or station, giving them null names. Events are
     * listed newest first.
     */
    @Transaction
    @Query("""
        SELECT e.*, ft.name AS fuelTypeName, fs.name AS fuelStationName
        FROM vehicle_events e
        LEFT JOIN fuel_types ft ON ft.id = e.fuelTypeId
        LEFT JOIN fuel_stations fs ON fs.id = e.fuelStationId
        WHERE e.vehicleId = :vehicleId
        ORDER BY e.date DESC
    """)
    fun events(vehicleId: Long): Flow<List<EventWithFuelNames>>

    /**
     * "dueDate IS NULL" is 0 for dated rows and 1 for undated ones, so dated reminders come first
     * in date order and undated ones come last.
     */
    @Query("SELECT * FROM reminders WHERE vehicleId = :vehicleId ORDER BY dueDate IS NULL, dueDate")
    fun reminders(vehicleId: Long): Flow<List<ReminderEntity>>

    /**
     * Returns the generated row id of the new vehicle.
     */
    @Insert
    suspend fun insertVehicle(value: VehicleEntity): Long

    @Update
    suspend fun updateVehicle(value: VehicleEntity)

    @Delete
    suspend fun deleteVehicle(value: VehicleEntity)

    @Query("UPDATE fuel_types SET enabled = 0")
    suspend fun disableFuelTypes()

    /**
     * Returns the number of rows whose name matched, even if they were already enabled;
     * setFuelTypes treats 0 as "name not stored yet".
     */
    @Query("UPDATE fuel_types SET enabled = 1 WHERE name = :name")
    suspend fun enableFuelType(name: String): Int

    @Insert
    suspend fun insertFuelType(value: FuelTypeEntity): Long

    /**
     * The row keeps its id, so events linked by fuelTypeId show the new name.
     */
    @Query("UPDATE fuel_types SET name = :newName WHERE name = :oldName")
    suspend fun renameFuelType(oldName: String, newName: String)

    @Query("UPDATE fuel_stations SET enabled = 0")
    suspend fun disableFuelStations()

    @Query("UPDATE fuel_stations SET enabled = 1 WHERE name = :name")
    suspend fun enableFuelStation(name: String): Int

    @Insert
    suspend fun insertFuelStation(value: FuelStationEntity): Long

    @Query("UPDATE fuel_stations SET name = :newName WHERE name = :oldName")
    suspend fun renameFuelStation(oldName: String, newName: String)

    @Insert
    suspend fun insertEvent(value: EventEntity): Long

    @Update
    suspend fun updateEvent(value: EventEntity)

    @Delete
    suspend fun deleteEvent(value: EventEntity)

    @Insert
    suspend fun insertReminder(value: ReminderEntity): Long

    @Update
    suspend fun updateReminder(value: ReminderEntity)

    @Delete
    suspend fun deleteReminder(value: ReminderEntity)

    @Query("SELECT * FROM vehicles ORDER BY name COLLATE NOCASE")
    suspend fun allVehiclesSnapshot(): List<VehicleEntity>

    @Query("SELECT * FROM vehicle_events ORDER BY date DESC")
    suspend fun allEventsSnapshot(): List<EventEntity>

    @Query("SELECT * FROM reminders")
    suspend fun allRemindersSnapshot(): List<ReminderEntity>

    @Query("SELECT * FROM fuel_types ORDER BY name COLLATE NOCASE")
    suspend fun allFuelTypesSnapshot(): List<FuelTypeEntity>

    @Query("SELECT * FROM fuel_stations ORDER BY name COLLATE NOCASE")
    suspend fun allFuelStationsSnapshot(): List<FuelStationEntity>

    @Query("DELETE FROM vehicle_events")
    suspend fun clearEvents()

    @Query("DELETE FROM reminders")
    suspend fun clearReminders()

    @Query("DELETE FROM vehicles")
    suspend fun clearVehicles()

    @Query("DELETE FROM fuel_types")
    suspend fun clearFuelTypes()

    @Query("DELETE FROM fuel_stations")
    suspend fun clearFuelStations()

    /**
     * Returns the first matching id, or null when no row has that name.
     */
    @Query("SELECT id FROM fuel_types WHERE name = :name LIMIT 1")
    suspend fun fuelTypeId(name: String): Long?

    @Query("SELECT id FROM fuel_stations WHERE name = :name LIMIT 1")
    suspend fun fuelStationId(name: String): Long?

    @Query("SELECT id FROM vehicles WHERE vin = :vin LIMIT 1")
    suspend fun findVehicleIdByVin(vin: String): Long?

    @Query("SELECT EXISTS(SELECT 1 FROM reminders WHERE vehicleId = :vehicleId AND title = :title)")
    suspend fun reminderExists(vehicleId: Long, title: String): Boolean

    /**
     * Has no WHERE clause, so it returns every reminder whatever its due date.
     */
    @Query("SELECT * FROM reminders")
    suspend fun pendingReminders(): List<ReminderEntity>

    /**
     * REPLACE overwrites any row with the same primary key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertVehiclesSnapshot(values: List<VehicleEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertEventsSnapshot(values: List<EventEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRemindersSnapshot(values: List<ReminderEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFuelTypesSnapshot(values: List<FuelTypeEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFuelStationsSnapshot(values: List<FuelStationEntity>)

    /**
     * Running the five reads in one transaction gives them all the same database state.
     */
    @Transaction
    suspend fun createSnapshot(): DatabaseSnapshot = DatabaseSnapshot(
        vehicles = allVehiclesSnapshot(),
        events = allEventsSnapshot(),
        reminders = allRemindersSnapshot(),
        fuelTypes = allFuelTypesSnapshot(),
        fuelStations = allFuelStationsSnapshot()
    )

    /**
     * If any step fails, the transaction rolls back, including the clears, so the old data is
     * kept.
     */
    @Transaction
    suspend fun replaceWithSnapshot(snapshot: DatabaseSnapshot) {
        // Events and reminders point at vehicles, fuel types and stations by id, so they are
        // removed before those rows.
        clearEvents()
        clearReminders()
        clearVehicles()
        clearFuelTypes()
        clearFuelStations()
        // Fuel types, stations and vehicles are restored before the events and reminders that
        // refer to them. Empty lists skip the insert call.
        if (snapshot.fuelTypes.isNotEmpty()) insertFuelTypesSnapshot(snapshot.fuelTypes)
        if (snapshot.fuelStations.isNotEmpty()) insertFuelStationsSnapshot(snapshot.fuelStations)
        if (snapshot.vehicles.isNotEmpty()) insertVehiclesSnapshot(snapshot.vehicles)
        if (snapshot.events.isNotEmpty()) insertEventsSnapshot(snapshot.events)
        if (snapshot.reminders.isNotEmpty()) insertRemindersSnapshot(snapshot.reminders)
    }

    /**
     * Replaces the enabled set with exactly these names. Example: stored {A, B}, input [B, C]
     * leaves A disabled, B enabled and C inserted. A name repeated in the input is inserted only
     * once, because its second enable call matches the new row.
     */
    @Transaction
    suspend fun setFuelTypes(names: List<String>) {
        disableFuelTypes()
        names.forEach { name ->
            if (enableFuelType(name) == 0) insertFuelType(FuelTypeEntity(name = name))
        }
    }

    /**
     * Works the same way as setFuelTypes, but on the fuel_stations table.
     */
    @Transaction
    suspend fun setFuelStations(names: List<String>) {
        disableFuelStations()
        names.forEach { name ->
            if (enableFuelStation(name) == 0) insertFuelStation(FuelStationEntity(name = name))
        }
    }
}
