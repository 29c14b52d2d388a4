/*
 * Exercises the Room-backed repository, the backup service and SettingsRepository under the
 * Android test runner. JUnit creates a new instance for each test, so each one gets its own
 * in-memory database and no data carries over. The migration test instead opens the on-disk odo.db
 * through OdoDatabaseHolder. OdoTestRule is applied around every test.
 */
package ru.brareren.odo

import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import ru.brareren.odo.data.AppSettings
import ru.brareren.odo.data.BackupException
import ru.brareren.odo.data.OdoBackupService
import ru.brareren.odo.data.OdoDatabase
import ru.brareren.odo.data.OdoDatabaseHolder
import ru.brareren.odo.data.RoomOdoRepository
import ru.brareren.odo.data.SettingsRepository
import ru.brareren.odo.data.ThemeMode
import ru.brareren.odo.domain.CarEvent
import ru.brareren.odo.domain.EventType
import ru.brareren.odo.domain.Reminder
import ru.brareren.odo.domain.Vehicle

@RunWith(AndroidJUnit4::class)
class DataTest {
    @get:Rule
    val reset = OdoTestRule()

    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    /**
     * allowMainThreadQueries lets DAO calls run on the test thread, which Room otherwise refuses
     * when that thread is the main thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, OdoDatabase::class.java).allowMainThreadQueries().build()
    private val dao = db.dao()
    private val repository = RoomOdoRepository(dao, context)

    /**
     * Closing the in-memory database after each test discards its data.
     */
    @After
    fun close() = db.close()

    /**
     * Saves a vehicle and finds its new id by nickname, so nicknames must be unique within a test
     * or single throws.
     */
    private suspend fun vehicle(name: String?): Long {
        repository.saveVehicle(Vehicle(make = "Lada", model = "Vesta", odometerKm = 1000, fuels = emptySet(), nickname = name))
        return repository.vehicles().first().single { it.nickname == name }.id
    }

    @Test
    fun eventWithNewFuelTypeAndStationComesBackWithTheirNames() = runBlocking {
        val id = vehicle("Car")
        repository.saveEvent(
            CarEvent(vehicleId = id, type = EventType.FUEL, date = LocalDate.of(2026, 1, 5), odometerKm = 1200, amountMinor = 250_000,
                fuelMilliLitres = 40_000, fuelType = "АИ-95+", title = "Fuel", fuelStation = "Station 7"),
        )
        val event = repository.events(id).first().single()
        assertEquals("АИ-95+" to "Station 7", event.fuelType to event.fuelStation)
        // Saving the event also adds its new fuel type to the fuel type list.
        assertEquals(listOf("АИ-95+"), repository.fuelTypes().first())
        // A station typed in an event is stored, but not put on the popular list.
        assertEquals(emptyList<String>(), repository.fuelStations().first())
    }

    @Test
    fun vehiclesAreOrderedByNameIgnoringCase() = runBlocking {
        vehicle("beta"); vehicle("Alpha"); vehicle("gamma")
        // Alpha comes first although it was saved second, and lowercase beta still precedes gamma.
        assertEquals(listOf("Alpha", "beta", "gamma"), repository.vehicles().first().map { it.nickname })
    }

    @Test
    fun backupRoundTripReplacesAllData() = runBlocking {
        val id = vehicle("Old")
        repository.saveEvent(CarEvent(vehicleId = id, type = EventType.WASH, date = LocalDate.of(2026, 2, 1), odometerKm = null, amountMinor = 50_000, title = "Wash"))
        repository.saveReminder(Reminder(vehicleId = id, title = "Oil", dueOdometerKm = 9000, intervalKm = 8000))
        val service = OdoBackupService(dao)
        val file = ByteArrayOutputStream().also { service.export(it) }.toByteArray()
        // This snapshot, taken right after export, is the state the import must restore.
        val before = dao.createSnapshot()
        // The backup is inspected without importing it, and it reports one vehicle, one event and
        // one reminder.
        assertEquals(Triple(1, 1, 1), service.inspect(ByteArrayInputStream(file)).let { Triple(it.vehicleCount, it.eventCount, it.reminderCount) })

        // Deleting the only vehicle and adding a different one makes the data differ, so equality
        // after import shows that the backup replaced it rather than being merged in.
        repository.deleteVehicle(repository.vehicles().first().single())
        vehicle("New")
        service.importReplacing(ByteArrayInputStream(file))
        assertEquals(before, dao.createSnapshot())
    }

    @Test
    fun damagedBackupIsRejectedBeforeAnythingChanges() = runBlocking {
        vehicle("Kept")
        val service = OdoBackupService(dao)
        val file = ByteArrayOutputStream().also { service.export(it) }.toByteArray()
        val before = dao.createSnapshot()
        // Half a valid file is accepted with any exception type, while plain text must raise
        // BackupException.
        val truncated = file.copyOf(file.size / 2)
        assertThrows(Exception::class.java) { runBlocking { service.importReplacing(ByteArrayInputStream(truncated)) } }
        assertThrows(BackupException::class.java) { runBlocking { service.importReplacing(ByteArrayInputStream("not a backup".toByteArray())) } }
        // Neither failed import may leave any change in the stored data.
        assertEquals(before, dao.createSnapshot())
    }

    @Test
    fun databaseOfAnEarlierVersionOpens() = runBlocking {
        // Writes a bare odo.db with one vehicles table and user version 2; mkdirs first creates
        // the databases folder if it is missing.
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("odo.db").apply { parentFile!!.mkdirs() }, null).use {
            it.execSQL("CREATE TABLE vehicles(id INTEGER PRIMARY KEY)")
            it.version = 2
        }
        // Opening that file through OdoDatabaseHolder must not fail, and the vehicle list comes
        // back empty.
        assertEquals(emptyList<Vehicle>(), RoomOdoRepository(OdoDatabaseHolder.get(context).dao(), context).vehicles().first())
    }

    @Test
    fun settingsHaveDefaultsAndKeepStoredValues() = runBlocking {
        val settings = SettingsRepository(context)
        // A fresh store yields the AppSettings defaults and no active vehicle.
        assertEquals(AppSettings(), settings.settings.first())
        assertEquals(null, settings.activeVehicleId.first())
        settings.setTheme(ThemeMode.DARK)
        settings.setActiveVehicle(7)
        settings.setNotifications(true)
        // Only theme and notifications differ from the defaults in the expected value.
        assertEquals(AppSettings(theme = ThemeMode.DARK, notifications = true), settings.settings.first())
        // setActiveVehicle was given 7, and the flow returns it as a Long.
        assertEquals(7L, settings.activeVehicleId.first())
    }
}
