/*
 * Implements OdoRepository on top of OdoDao by converting DAO rows to domain objects with domain()
 * and domain objects back to rows with entity(). Read methods pass through the DAO flows and map
 * each emitted list row by row. Save methods insert when the id is 0 and update otherwise. Events
 * store fuel type and station as ids, so saving first resolves each name to an id. The Context
 * supplies localized strings for demo data and is handed to ReminderWorker after each reminder
 * save.
 */
package ru.brareren.odo.data

import android.content.Context
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import java.time.LocalDate
import ru.brareren.odo.R
import ru.brareren.odo.domain.CarEvent
import ru.brareren.odo.domain.EventType
import ru.brareren.odo.domain.Reminder
import ru.brareren.odo.domain.Vehicle

class RoomOdoRepository(
    private val dao: OdoDao,
    private val context: Context
) : OdoRepository {
    /**
     * Each emission of the DAO flow is mapped as a whole list, so the order of the list is
     * whatever the DAO returns.
     */
    override fun vehicles(): Flow<List<Vehicle>> = dao.vehicles().map { rows -> rows.map { it.domain() } }

    override fun events(vehicleId: Long): Flow<List<CarEvent>> = dao.events(vehicleId).map { rows -> rows.map { it.domain() } }

    override fun reminders(vehicleId: Long): Flow<List<Reminder>> = dao.reminders(vehicleId).map { rows -> rows.map { it.domain() } }

    override fun fuelTypes(): Flow<List<String>> = dao.fuelTypes()

    override fun fuelStations(): Flow<List<String>> = dao.fuelStations()

    override suspend fun saveVehicle(value: Vehicle) {
        val entity = value.entity()
        // An id of 0 marks a vehicle that has not been stored yet, so it is inserted; any other id
        // updates the existing row.
        if (value.id == 0L) dao.insertVehicle(entity) else dao.updateVehicle(entity)
    }

    override suspend fun deleteVehicle(value: Vehicle) = dao.deleteVehicle(value.entity())

    override suspend fun saveEvent(value: CarEvent) {
        // A null fuel type gives a null id. A name that is not yet known is inserted, and the id
        // returned by insertFuelType is used. The fuel station below is resolved the same way.
        val fuelTypeId = value.fuelType?.let { name ->
            dao.fuelTypeId(name) ?: dao.insertFuelType(FuelTypeEntity(name = name))
        }
        val fuelStationId = value.fuelStation?.let { name ->
            dao.fuelStationId(name) ?: dao.insertFuelStation(FuelStationEntity(0L, name, false))
        }
        val entity = value.entity(fuelTypeId = fuelTypeId, fuelStationId = fuelStationId)
        // The branches are the reverse of saveVehicle's, but the rule is the same: a nonzero id
        // updates and 0 inserts.
        if (value.id != 0L) dao.updateEvent(entity) else dao.insertEvent(entity)
    }

    override suspend fun deleteEvent(value: CarEvent) {
        // Deleting only looks the names up and never inserts them, so a name that is not found
        // leaves its id null in the entity passed to deleteEvent.
        val fuelTypeId = value.fuelType?.let { dao.fuelTypeId(it) }
        val fuelStationId = value.fuelStation?.let { dao.fuelStationId(it) }
        dao.deleteEvent(value.entity(fuelTypeId = fuelTypeId, fuelStationId = fuelStationId))
    }

    override suspend fun renameFuelType(oldName: String, newName: String) = dao.renameFuelType(oldName, newName)

    override suspend fun renameFuelStation(oldName: String, newName: String) = dao.renameFuelStation(oldName, newName)

    override suspend fun setFuelTypes(value: List<String>) = dao.setFuelTypes(value)

    override suspend fun setFuelStations(value: List<String>) = dao.setFuelStations(value)

    override suspend fun seedDemoData(): Boolean {
        // The marker VIN finds an earlier demo vehicle. In that case only missing reminders are
        // added, using 54510, which is the mileage the loop below ends at: 42000 plus the sum of
        // 850 + 35·i for i from 0 to 11. The result tells whether anything was inserted.
        val existingId = dao.findVehicleIdByVin("__ODO_DEMO__")
        if (existingId != null) return seedDemoReminders(existingId, currentMileage = 54510)
        val vehicleId = dao.insertVehicle(
            VehicleEntity(
                0L,
                "Toyota",
                "Camry",
                2020,
                "",
                "__ODO_DEMO__",
                42_000L,
                "",
                context.getString(R.string.demo_vehicle)
            )
        )
        val today = LocalDate.now()
        var currentMileage = 42_000L
        // Twelve monthly fill-ups are created, each on the 10th. Index 0 falls eleven months back
        // and index 11 falls in the current month. Mileage grows by 850 + 35·index, giving 42850
        // at index 0 and 54510 at index 11.
        repeat(12) { index ->
            val date = today.minusMonths((11 - index).toLong()).withDayOfMonth(10)
            currentMileage += 850 + index * 35L
            // The fuel is AI-92 when index % 3 == 0 and AI-95 otherwise. The stations alternate
            // with the parity of index.
            val fuel = context.getString(if (index % 3 == 0) R.string.fuel_ai_92 else R.string.fuel_ai_95)
            val station = context.getString(if (index % 2 == 0) R.string.demo_station_lukoil else R.string.demo_station_gazprom)
            val fuelDomain = CarEvent(
                vehicleId = vehicleId,
                type = EventType.FUEL,
                date = date,
                odometerKm = currentMileage,
                amountMinor = 280_000L + index * 4_500L,
                fuelMilliLitres = 47_000L + index * 250L,
                fuelType = fuel,
                title = context.getString(EventType.FUEL.titleRes),
                fuelStation = station,
                fullTank = true
            )
            // This repeats saveEvent's look-up-or-insert resolution. insertEvent is called
            // directly because these new events have id 0.
            val fuelTypeId = fuelDomain.fuelType?.let { value -> dao.fuelTypeId(value) ?: dao.insertFuelType(FuelTypeEntity(name = value)) }
            val fuelStationId = fuelDomain.fuelStation?.let { value -> dao.fuelStationId(value) ?: dao.insertFuelStation(FuelStationEntity(0L, value, false)) }
            dao.insertEvent(fuelDomain.entity(fuelTypeId, fuelStationId))
            // Indices 0, 3, 6 and 9 add a service event five days after the fill-up, at 120 km
            // more. Only index 0 is titled as an oil change.
            if (index % 3 == 0) {
                val service = CarEvent(
                    vehicleId = vehicleId,
                    type = EventType.SERVICE,
                    date = date.plusDays(5),
                    odometerKm = currentMileage + 120,
                    amountMinor = 650_000L + index * 15_000L,
                    title = context.getString(if (index == 0) R.string.demo_oil_change else R.string.demo_scheduled_service)
                )
                dao.insertEvent(service.entity(null, null))
            }
        }
        // The reminder result is ignored here; a fresh seed always reports true.
        seedDemoReminders(vehicleId, currentMileage)
        return true
    }

    /**
     * The due values are relative to today and currentMileage. With 54510, brake fluid is due at
     * 53760 and ten days ago, LPG filters at 54810, and engine oil at 58010. The air conditioner
     * reminder has only a date.
     */
    private suspend fun seedDemoReminders(vehicleId: Long, currentMileage: Long): Boolean {
        val today = LocalDate.now()
        val demoReminders = listOf(
            Reminder(
                vehicleId = vehicleId,
                title = context.getString(R.string.demo_brake_fluid),
                dueDate = today.minusDays(10),
                dueOdometerKm = currentMileage - 750,
                intervalKm = 40_000,
                intervalMonths = 24,
                warningKm = 1_000
            ),
            Reminder(
                vehicleId = vehicleId,
                title = context.getString(R.string.demo_lpg_filters),
                dueOdometerKm = currentMileage + 300,
                intervalKm = 10_000,
                warningKm = 500
            ),
            Reminder(
                vehicleId = vehicleId,
                title = context.getString(R.string.demo_engine_oil),
                dueDate = today.plusMonths(8),
                dueOdometerKm = currentMileage + 3_500,
                intervalKm = 8_000,
                intervalMonths = 12,
                warningKm = 700
            ),
            Reminder(
                vehicleId = vehicleId,
                title = context.getString(R.string.demo_air_conditioner),
                dueDate = today.plusDays(5),
                intervalMonths = 12
            )
        )
        var changed = false
        for (reminder in demoReminders) {
            // Duplicates are detected by vehicle id and title, which makes repeated seeding add
            // only reminders that are absent.
            if (!dao.reminderExists(vehicleId, reminder.title)) {
                dao.insertReminder(reminder.entity())
                changed = true
            }
        }
        return changed
    }

    override suspend fun saveReminder(value: Reminder) {
        // notificationSent is cleared on every save, whether the reminder is inserted or updated.
        val entity = value.copy(notificationSent = false).entity()
        if (value.id == 0L) dao.insertReminder(entity) else dao.updateReminder(entity)
        // checkNow runs after the write, so the check happens once the reminder has been stored.
        ReminderWorker.checkNow(context)
    }

    /**
     * Deletion does not call ReminderWorker, unlike saveReminder.
     */
    override suspend fun deleteReminder(value: Reminder) = dao.deleteReminder(value.entity())
}
