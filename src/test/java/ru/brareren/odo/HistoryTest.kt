/*
 * Drives MainActivity through Compose UI tests and checks both what the screens show and what the
 * repository stores. OdoTestRule has the lower order, so it is the outer rule and is applied
 * before the activity starts. Stored results can lag behind a click, so the tests poll with
 * waitUntil before reading the repository through runBlocking. The last two tests call the
 * formatting and Calculations functions directly, without the UI.
 */
package ru.brareren.odo

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import ru.brareren.odo.data.SettingsRepository
import ru.brareren.odo.domain.Calculations
import ru.brareren.odo.domain.CarEvent
import ru.brareren.odo.domain.EventType
import ru.brareren.odo.domain.Reminder

@RunWith(AndroidJUnit4::class)
class HistoryTest {
    @get:Rule(order = 0)
    val odo = OdoTestRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Blocks until the first value of the events flow, which is the current list for that vehicle.
     */
    private fun events(vehicleId: Long) = runBlocking { repository.events(vehicleId).first() }

    /**
     * Finds a field by its label and scrolls to it, so input also reaches fields below the visible
     * part of the form.
     */
    private fun field(label: Int) = compose.onNodeWithText(compose.s(label)).performScrollTo()

    /**
     * Opens the add menu and then picks the event type by its title resource.
     */
    private fun openNewEvent(type: EventType) {
        compose.onNodeWithContentDescription(compose.s(R.string.action_add)).performClick()
        compose.onNodeWithText(compose.s(type.titleRes)).performClick()
    }

    @Test
    fun fuelEventIsAddedEditedAndDeleted() {
        val vehicleId = addVehicle(odometerKm = 1000, nickname = "Альфа")
        compose.waitForText("Альфа")
        openNewEvent(EventType.FUEL)
        field(R.string.field_title).performTextInput("АЗС-1")
        field(R.string.field_mileage_km).performTextInput("1200")
        field(R.string.field_amount).performTextInput("2500")
        field(R.string.field_volume).performTextInput("50")
        // Price per litre is derived from the other two fields: 2500 / 50 = 50.
        field(R.string.field_price_per_liter).assert(hasText("50"))
        compose.onNodeWithText(compose.s(R.string.action_save)).performClick()
        compose.waitUntil(5_000) { events(vehicleId).isNotEmpty() }
        val saved = events(vehicleId).single()
        // An amount of 2500 is stored as 250_000 minor units and 50 litres as 50_000 millilitres;
        // mileage stays in kilometres.
        assertEquals(listOf(250_000L, 50_000L, 1200L), listOf(saved.amountMinor, saved.fuelMilliLitres, saved.odometerKm))
        assertEquals("АЗС-1", saved.title)

        // Edit: the dialog opens filled; a new price recomputes the amount, the id stays.
        compose.waitForText("АЗС-1")
        // A long click on the event's title opens its action menu.
        compose.onNodeWithText("АЗС-1").performTouchInput { longClick() }
        compose.onNodeWithText(compose.s(R.string.action_edit)).performClick()
        field(R.string.field_amount).assert(hasText("2500"))
        field(R.string.field_price_per_liter).performTextReplacement("60")
        // Changing the price to 60 recomputes the amount as 60 × 50 litres = 3000.
        field(R.string.field_amount).assert(hasText("3000"))
        compose.onNodeWithText(compose.s(R.string.action_save)).performClick()
        compose.waitUntil(5_000) { events(vehicleId).single().amountMinor == 300_000L }
        // The same id after editing shows that the save updated the existing event rather than
        // adding one.
        assertEquals(saved.id, events(vehicleId).single().id)

        compose.onNodeWithText("АЗС-1").performTouchInput { longClick() }
        compose.onNodeWithText(compose.s(R.string.action_delete)).performClick()
        compose.waitUntil(5_000) { events(vehicleId).isEmpty() }
        // With the last event gone, the history shows its empty text.
        compose.waitForText(compose.s(R.string.history_empty))
    }

    @Test
    fun chosenVehicleShowsItsOwnEventsAndIsKept() {
        val first = addVehicle(odometerKm = 1000, nickname = "Альфа")
        val second = addVehicle(odometerKm = 2000, nickname = "Бета")
        // Events are saved directly through the repository, one wash for each vehicle.
        runBlocking {
            listOf(first to "Мойка Альфы", second to "Мойка Беты").forEach { (id, title) ->
                repository.saveEvent(CarEvent(vehicleId = id, type = EventType.WASH, date = LocalDate.now(), odometerKm = null, amountMinor = 0, title = title))
            }
        }
        compose.waitForText("Мойка Альфы")
        // Opens the vehicle picker and switches to the second vehicle.
        compose.onNodeWithText(compose.s(R.string.vehicle)).performClick()
        compose.onNodeWithText("Бета").performClick()
        compose.waitForText("Мойка Беты")
        // Only the selected vehicle's events are listed.
        compose.onNodeWithText("Мойка Альфы").assertDoesNotExist()
        val settings = GlobalContext.get().get<SettingsRepository>()
        // The choice is persisted as activeVehicleId in the SettingsRepository taken from the Koin
        // container.
        compose.waitUntil(5_000) { runBlocking { settings.activeVehicleId.first() } == second }
    }

    @Test
    fun lowerMileageAsksFirstAndIsMarkedSuspicious() {
        val vehicleId = addVehicle(odometerKm = 5000, nickname = "Альфа")
        compose.waitForText("Альфа")
        openNewEvent(EventType.WASH)
        // 4000 km is below the vehicle's starting 5000 km.
        field(R.string.field_mileage_km).performTextInput("4000")
        compose.onNodeWithText(compose.s(R.string.action_save)).performClick()
        // The save is held back by a message that shows 5000, and nothing is stored until the user
        // confirms.
        compose.onNodeWithText(compose.s(R.string.mileage_lower_message, 5000L)).assertExists()
        assertEquals(emptyList<CarEvent>(), events(vehicleId))
        compose.onNodeWithText(compose.s(R.string.mileage_save_anyway)).performClick()
        compose.waitUntil(5_000) { events(vehicleId).isNotEmpty() }
        assertEquals(4000L, events(vehicleId).single().odometerKm)
        // Once saved anyway, the event is flagged as part of a suspicious mileage sequence.
        compose.waitForText(compose.s(R.string.mileage_suspicious_sequence))
    }

    @Test
    fun dueReminderIsShownAndCompleted() {
        val vehicleId = addVehicle(odometerKm = 5000, nickname = "Альфа")
        // Due at 4500 km while the odometer reads 5000, so the reminder's mileage is already
        // reached.
        runBlocking { repository.saveReminder(Reminder(vehicleId = vehicleId, title = "Замена масла", dueOdometerKm = 4500)) }
        compose.waitForText("Замена масла")
        compose.onNodeWithText(compose.s(R.string.history_service_soon)).assertExists()
        // Completing the reminder opens a form, and saving it records a SERVICE event.
        compose.onNodeWithText(compose.s(R.string.maintenance_complete)).performClick()
        compose.onNodeWithText(compose.s(R.string.action_save)).performClick()
        compose.waitUntil(5_000) { events(vehicleId).any { it.type == EventType.SERVICE } }
        // After completion the history_service_soon text is no longer shown anywhere.
        compose.waitUntil(5_000) { compose.onAllNodesWithText(compose.s(R.string.history_service_soon)).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun formattersParseAndFormatDecimals() {
        // Letters and the second separator are dropped, so "1,2.3a" becomes "1,23".
        assertEquals("1,23", "1,2.3a".decimalInput())
        // Only two fraction digits count: "12,345" gives 1234 minor units, not 1235.
        assertEquals(1234L, decimalMinorOrNull("12,345"))
        // A lone separator is not a number and gives null.
        assertNull(decimalMinorOrNull(","))
        assertEquals(45_500L, decimalMilliLitresOrNull("45.5"))
        // A zero fraction is dropped: 1000 minor units is "10", while 1250 is "12.5".
        assertEquals(listOf("12.5", "10"), listOf(minorToDecimalText(1250), minorToDecimalText(1000)))
        // Grouping may use a no-break or narrow no-break space depending on locale, so both are
        // turned into plain spaces before comparing.
        assertEquals("1 234,5 ₽", money(123450, "RUB").replace('\u00a0', ' ').replace('\u202f', ' '))
    }

    @Test
    fun thirdFuelFieldCompletesExactlyTwoKnownValues() {
        // Amount from volume × price: 45.5 litres × 55.00 = 2502.50, stored as 250_250 minor
        // units.
        assertEquals(Triple(250_250L, 45_500L, 5_500L), Calculations.thirdFuelField(null, 45_500, 5_500))
        // Volume from amount / price: 10.00 / 30.00 is about 0.333 litres, which comes back as 330
        // ml rather than 333.
        assertEquals(Triple(1_000L, 330L, 3_000L), Calculations.thirdFuelField(1_000, null, 3_000))
        // Price from amount / volume: 2500 / 50 litres = 50.00.
        assertEquals(Triple(250_000L, 50_000L, 5_000L), Calculations.thirdFuelField(250_000, 50_000, null))
        // A zero volume leaves the price null instead of dividing by zero.
        assertEquals(Triple(1_000L, 0L, null), Calculations.thirdFuelField(1_000, 0, null))
        // With only one known value nothing can be derived, so the missing fields stay null.
        assertEquals(Triple(1_000L, null, null), Calculations.thirdFuelField(1_000, null, null))
    }
}
