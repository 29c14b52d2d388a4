/*
 * UI tests for three settings lists: vehicles, fuel types and popular stations. Each list is
 * reached from the settings tab, and items are added, renamed, deleted and refused as duplicates.
 * Vehicle deletion waits out a 5 s undo window, which is passed by advancing Robolectric's main
 * looper. Fuel and station checks read the one stored event back: a rename rewrites the name on
 * that event, while a delete leaves the event as it was.
 */
package ru.brareren.odo

import android.os.Looper
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Duration
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import ru.brareren.odo.domain.CarEvent
import ru.brareren.odo.domain.EventType

@RunWith(AndroidJUnit4::class)
class SettingsListsTest {
    @get:Rule(order = 0)
    val odo = OdoTestRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The row may be off screen, so the settings list is scrolled to it before the click.
     */
    private fun open(row: Int) {
        compose.onNodeWithContentDescription(compose.s(R.string.nav_settings)).performClick()
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(compose.s(row)))
        compose.onNodeWithText(compose.s(row)).performClick()
    }

    /**
     * Finds the text field by its label and appends the text.
     */
    private fun type(field: Int, text: String) = compose.onNodeWithText(compose.s(field)).performTextInput(text)

    /**
     * Targets the only node that accepts text. onNode fails if a dialog shows more than one such
     * field.
     */
    private fun replace(text: String) = compose.onNode(hasSetTextAction()).performTextReplacement(text)

    /** A vehicle with one fuel event at [station] of type [fuelType]; returns the vehicle id. */
    private fun vehicleWithFuelEvent(fuelType: String?, station: String?): Long {
        val id = addVehicle("Alpha", "M")
        runBlocking {
            repository.saveEvent(
                CarEvent(
                    vehicleId = id, type = EventType.FUEL, date = LocalDate.now(), odometerKm = 1100, amountMinor = 100_000,
                    fuelType = fuelType, title = "fuel", fuelStation = station,
                )
            )
        }
        return id
    }

    /**
     * Returns the fuel type and station of the vehicle's only event. single() throws if there is
     * not exactly one event.
     */
    private fun eventNames(vehicleId: Long) = runBlocking { repository.events(vehicleId).first().single().let { it.fuelType to it.fuelStation } }

    /** Runs the main looper past the 5 s undo window. */
    private fun passUndoTime() {
        // idleFor moves the main looper's clock forward by 6 s and runs whatever became due,
        // including the delayed delete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        compose.waitForIdle()
    }

    @Test
    fun vehiclesAddDeleteAndUndo() {
        open(R.string.settings_vehicles)
        compose.onNodeWithText(compose.s(R.string.settings_no_vehicles)).assertExists()
        compose.onNodeWithText(compose.s(R.string.vehicle_add)).performClick()
        type(R.string.vehicle_model_required, "One")
        type(R.string.vehicle_mileage_required, "12000")
        compose.onNodeWithText(compose.s(R.string.action_save)).assertIsNotEnabled()
        type(R.string.vehicle_make_required, "Alpha")
        type(R.string.field_title, "Work")
        compose.onNodeWithText(compose.s(R.string.action_save)).assertIsEnabled().performClick()
        compose.onNodeWithText(compose.s(R.string.vehicle_add)).performClick()
        type(R.string.vehicle_make_required, "Beta")
        type(R.string.vehicle_model_required, "Two")
        type(R.string.vehicle_mileage_required, "500")
        compose.onNodeWithText(compose.s(R.string.action_save)).performClick()
        compose.waitUntil(10_000) { compose.shown("Beta Two") && compose.shown("Work") }
        compose.onNodeWithText("Alpha One, 12000 ${compose.s(R.string.unit_km)}").assertExists()

        // Deleted only when the snackbar's undo is not pressed within 5 s.
        compose.onAllNodesWithContentDescription(compose.s(R.string.action_delete))[0].performClick()
        compose.onNodeWithText(compose.s(R.string.vehicle_delete_message, "Beta Two")).assertExists()
        compose.onNodeWithText(compose.s(R.string.action_delete)).performClick()
        compose.waitUntil { compose.shown(compose.s(R.string.vehicle_delete_snackbar, "Beta Two")) }
        compose.onNodeWithText(compose.s(R.string.action_undo)).performClick()
        passUndoTime()
        // After undo, waiting out the window deletes nothing, and both vehicles remain stored.
        assertEquals(2, runBlocking { repository.vehicles().first().size })

        compose.onAllNodesWithContentDescription(compose.s(R.string.action_delete))[0].performClick()
        compose.onNodeWithText(compose.s(R.string.action_delete)).performClick()
        passUndoTime()
        // Without undo, only Alpha One, the vehicle with the nickname "Work", is left once the
        // window has passed.
        compose.waitFor { repository.vehicles().first().map { it.nickname } == listOf("Work") }
        compose.onNodeWithText("Beta Two").assertDoesNotExist()
    }

    @Test
    fun fuelTypesAddRenameDeleteAndRefuseDuplicates() {
        // E85 is known only from the stored event, yet it is already listed.
        val vehicleId = vehicleWithFuelEvent("E85", null)
        open(R.string.settings_fuel_types)
        compose.onNodeWithText("E85").assertExists()

        compose.onNodeWithContentDescription(compose.s(R.string.action_add)).performClick()
        // "e85" differs from E85 only in letter case and is still refused.
        type(R.string.field_title, "e85")
        compose.onNodeWithText(compose.s(R.string.fuel_type_duplicate)).assertExists()
        compose.onNodeWithText(compose.s(R.string.action_save)).assertIsNotEnabled()
        replace("B20")
        compose.onNodeWithText(compose.s(R.string.action_save)).performClick()
        compose.waitUntil { compose.shown("B20") }

        // Rows sort by name: B20 comes first, E85 second.
        compose.onAllNodesWithContentDescription(compose.s(R.string.action_rename))[1].performClick()
        replace("E90")
        compose.onNodeWithText(compose.s(R.string.action_save)).performClick()
        // Renaming the fuel type rewrites the type on the stored event.
        compose.waitFor { eventNames(vehicleId).first == "E90" }
        compose.waitUntil { compose.shown("E90") }

        // E90 is again second after B20.
        compose.onAllNodesWithContentDescription(compose.s(R.string.action_delete))[1].performClick()
        compose.waitUntil { !compose.shown("E90") }
        // Deleting the fuel type removes it from the list but leaves the event's fuel type
        // unchanged.
        assertEquals("E90", eventNames(vehicleId).first)
        assertEquals("B20", runBlocking { repository.fuelTypes().first().first() })
    }

    @Test
    fun stationsAddRenameDeleteAndRefuseDuplicates() {
        // A station known only from an event is not yet popular.
        val vehicleId = vehicleWithFuelEvent(null, "North")
        open(R.string.settings_popular_stations)
        compose.onNodeWithText(compose.s(R.string.station_empty)).assertExists()

        compose.onNodeWithContentDescription(compose.s(R.string.action_add)).performClick()
        type(R.string.field_title, "North")
        compose.onNodeWithText(compose.s(R.string.action_save)).performClick()
        // The empty text disappears once the first station is saved.
        compose.waitUntil { compose.shown("North") && !compose.shown(compose.s(R.string.station_empty)) }

        compose.onNodeWithContentDescription(compose.s(R.string.action_add)).performClick()
        // Station names are also compared without regard to case.
        type(R.string.field_title, "north")
        compose.onNodeWithText(compose.s(R.string.station_duplicate)).assertExists()
        compose.onNodeWithText(compose.s(R.string.action_save)).assertIsNotEnabled()
        compose.onNodeWithText(compose.s(R.string.action_cancel)).performClick()

        // Only one station exists, so there is only one rename icon to match.
        compose.onNodeWithContentDescription(compose.s(R.string.action_rename)).performClick()
        replace("South")
        compose.onNodeWithText(compose.s(R.string.action_save)).performClick()
        // The rename also rewrites the station name on the stored event.
        compose.waitFor { eventNames(vehicleId).second == "South" }

        compose.onNodeWithContentDescription(compose.s(R.string.action_delete)).performClick()
        compose.waitUntil { compose.shown(compose.s(R.string.station_empty)) }
        // Deleting the station leaves the event's station name unchanged.
        assertEquals("South", eventNames(vehicleId).second)
    }
}
