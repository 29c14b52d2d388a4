/*
 * Robolectric UI tests for the maintenance tab of MainActivity. Each test stores a vehicle, and
 * sometimes reminders, through the Koin repository, drives the screen with the Compose test rule,
 * and then checks both the visible text and the rows read back from the repository. OdoTestRule is
 * the outer rule, so WorkManager is in test mode before the activity starts, and the singletons
 * are reset only after the activity has closed. The last test calls finishEnabled directly,
 * without the UI.
 */
package ru.brareren.odo

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.viewModelScope
import java.time.LocalDate
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import ru.brareren.odo.domain.EventType
import ru.brareren.odo.domain.Reminder
import ru.brareren.odo.presentation.MainViewModel

@RunWith(RobolectricTestRunner::class)
class MaintenanceTest {
    @get:Rule(order = 0)
    val odo = OdoTestRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Polls the semantics tree until at least one node matches. If none appears within 5000 ms,
     * waitUntil fails the test with a timeout.
     */
    private fun waitFor(matcher: SemanticsMatcher) =
        compose.waitUntil(5_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Blocks the test thread and takes the first emission of the reminders flow, which is the
     * stored list at that moment.
     */
    private fun reminders(vehicleId: Long) = runBlocking { repository.reminders(vehicleId).first() }

    // The view model writes from the main looper, so it is let run between checks.
    private fun waitUntilStored(condition: () -> Boolean) = compose.waitUntil(5_000) { compose.waitForIdle(); condition() }

    // The tab's empty text, as MaintenanceScreen writes it.
    private val noReminders = "Пока нет напоминаний.\nНажмите + чтобы добавить первое."

    /**
     * Clicks the bottom navigation item, which is found by its content description rather than by
     * visible text.
     */
    private fun openTab() = compose.onNodeWithContentDescription(compose.s(R.string.nav_maintenance)).performClick()

    // A vehicle at 50000 km, stored through the app's repository; returns its id once the tab shows it.
    private fun openTabWithVehicle(): Long {
        val id = addVehicle(odometerKm = 50_000)
        openTab()
        // The add button does not exist until a vehicle is known, as the second test checks.
        // Waiting for the button therefore waits for the stored vehicle to reach the screen.
        waitFor(hasContentDescription(compose.s(R.string.reminder_add)))
        return id
    }

    /**
     * Long-pressing the title opens the reminder's menu. The click-action filter limits the match
     * to the clickable menu item, so that another node with the same text does not make onNode
     * ambiguous.
     */
    private fun menu(title: String, action: Int) {
        compose.onNodeWithText(title).performTouchInput { longClick() }
        compose.onNode(hasText(compose.s(action)) and hasClickAction()).performClick()
    }

    @Test
    fun addEditCompleteAndDeleteReminder() {
        val id = openTabWithVehicle()
        compose.onNodeWithText(noReminders).assertExists()

        compose.onNodeWithContentDescription(compose.s(R.string.reminder_add)).performClick()
        compose.onNodeWithText(compose.s(R.string.maintenance_subject)).performTextInput("Масло")
        compose.onNodeWithText(compose.s(R.string.maintenance_mileage_interval)).performTextInput("10000")
        compose.onNodeWithText(compose.s(R.string.action_save)).performClick()
        // The interval is measured from the current odometer: 50000 + 10000 gives a due mileage of
        // 60000, which leaves 10000 km.
        waitFor(hasText(compose.s(R.string.maintenance_remaining_km, 10_000L, 60_000L)))

        menu("Масло", R.string.action_edit)
        compose.onNodeWithText(compose.s(R.string.maintenance_subject)).performTextReplacement("Масло и фильтр")
        compose.onNodeWithText(compose.s(R.string.action_save)).performClick()
        // A rename changes no visible number, so the test checks the stored title instead of the
        // screen.
        waitUntilStored { reminders(id).single().title == "Масло и фильтр" }

        menu("Масло и фильтр", R.string.maintenance_work)
        compose.onNodeWithText(compose.s(R.string.maintenance_schedule_next)).performClick()
        compose.onNodeWithText(compose.s(R.string.maintenance_next_mileage)).performTextInput("70000")
        compose.onNodeWithText(compose.s(R.string.action_save)).performClick()
        // Completing with "schedule next" keeps the same reminder and moves its due mileage to the
        // entered 70000.
        waitUntilStored { reminders(id).single().dueOdometerKm == 70_000L }
        // The completion also stores exactly one SERVICE event, at the vehicle's odometer of
        // 50000, because the mileage field was left as it was.
        val service = runBlocking { repository.events(id).first() }.single()
        assertEquals(EventType.SERVICE, service.type)
        assertEquals(50_000L, service.odometerKm)
        // The new remaining distance is 70000 − 50000 = 20000 km.
        waitFor(hasText(compose.s(R.string.maintenance_remaining_km, 20_000L, 70_000L)))

        menu("Масло и фильтр", R.string.action_delete)
        waitFor(hasText(noReminders))
        // Deletion removes the stored row, and the list on screen returns to the empty text.
        assertTrue(reminders(id).isEmpty())
    }

    @Test
    fun withoutVehicleAsksForOneThenListsOpenRemindersDueSoonUpcoming() {
        openTab()
        waitFor(hasText("Добавьте автомобиль"))
        compose.onNodeWithContentDescription(compose.s(R.string.reminder_add)).assertDoesNotExist()

        val id = openTabWithVehicle()
        val today = LocalDate.now()
        runBlocking {
            // Stored in an order the database returns as Due, Upcoming, Soon.
            repository.saveReminder(Reminder(vehicleId = id, title = "Upcoming", dueDate = today.plusMonths(2)))
            // Due 300 km past the vehicle's 50000 km, which is inside the default 500 km warning.
            repository.saveReminder(Reminder(vehicleId = id, title = "Soon", dueOdometerKm = 50_300))
            repository.saveReminder(Reminder(vehicleId = id, title = "Due", dueDate = today.minusDays(1)))
            repository.saveReminder(Reminder(vehicleId = id, title = "Done", dueDate = today.minusDays(2), completed = true))
        }
        val titles = listOf("Due", "Soon", "Upcoming")
        titles.forEach { waitFor(hasText(it)) }
        // The top edge of each title's node is taken. A list that is already sorted means the
        // titles appear from top to bottom as Due, Soon, Upcoming.
        val tops = titles.map { compose.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top }
        assertEquals(tops.sorted(), tops)
        // A completed reminder is left out of the list, even though its date has passed.
        compose.onNodeWithText("Done").assertDoesNotExist()
    }

    @Test
    fun reminderDialogSavesOnlyWithTitleAndIntervalAndAsksBeforeDroppingChanges() {
        val id = openTabWithVehicle()
        compose.onNodeWithContentDescription(compose.s(R.string.reminder_add)).performClick()
        val save = compose.onNodeWithText(compose.s(R.string.action_save))
        save.assertIsNotEnabled()
        compose.onNodeWithText(compose.s(R.string.maintenance_subject)).performTextInput("Ремень")
        save.assertIsNotEnabled()
        compose.onNodeWithText(compose.s(R.string.maintenance_mileage_interval)).performTextInput("0")
        // An interval of 0 does not count as an interval.
        save.assertIsNotEnabled()
        compose.onNodeWithText(compose.s(R.string.maintenance_mileage_interval)).performTextReplacement("300")
        save.assertIsEnabled().performClick()
        // The default 500 km warning is kept below the 300 km interval.
        waitUntilStored { reminders(id).singleOrNull()?.warningKm == 299L }

        menu("Ремень", R.string.action_edit)
        compose.onNodeWithText(compose.s(R.string.action_cancel)).performClick()
        waitFor(hasText("Ремень"))
        // With no changes, cancel closes the edit dialog without a prompt.
        compose.onNodeWithText(compose.s(R.string.maintenance_edit)).assertDoesNotExist()
        menu("Ремень", R.string.action_edit)
        compose.onNodeWithText(compose.s(R.string.maintenance_subject)).performTextReplacement("Ремень ГРМ")
        compose.onNodeWithText(compose.s(R.string.action_cancel)).performClick()
        waitFor(hasText("Отменить изменения?"))
        // After the title is changed, cancel shows the confirmation, and the edit dialog stays
        // open behind it.
        compose.onNodeWithText(compose.s(R.string.maintenance_edit)).assertExists()
    }

    @Test
    fun completionCapsWarningBelowIntervalOrClosesTheReminder() {
        val id = openTabWithVehicle()
        runBlocking {
            repository.saveReminder(Reminder(vehicleId = id, title = "A", dueOdometerKm = 51_000, intervalKm = 1_000, warningKm = 1_500))
            repository.saveReminder(Reminder(vehicleId = id, title = "B", dueOdometerKm = 51_000, intervalKm = 1_000))
        }
        val (a, b) = reminders(id).sortedBy { it.title }
        val koin = GlobalContext.get()
        // A separate view model is built from the Koin graph, so completeMaintenance can be called
        // without going through the dialog.
        val vm = MainViewModel(koin.get(), koin.get())
        vm.completeMaintenance(a, LocalDate.now(), 50_000, null, 52_000, true)
        vm.completeMaintenance(b, LocalDate.now(), 50_000, null, 52_000, false)
        // The wait is on the one reminder that turns completed, which is B.
        waitUntilStored { reminders(id).count { it.completed } == 1 }
        // Stops this extra view model's coroutines once the writes are in.
        vm.viewModelScope.cancel()
        val (nextA, doneB) = reminders(id).sortedBy { it.title }
        // A's 1500 km warning is capped one below its 1000 km interval: 1000 − 1 = 999.
        assertEquals(999L, nextA.warningKm)
        assertEquals(52_000L, nextA.dueOdometerKm)
        assertFalse(nextA.completed)
        // B keeps its old due mileage of 51000 and is only marked completed.
        assertEquals(51_000L, doneB.dueOdometerKm)
        assertTrue(doneB.completed)
        waitFor(hasText("A"))
        // The completed reminder drops out of the list, while the rescheduled one stays.
        compose.onNodeWithText("B").assertDoesNotExist()
    }

    @Test
    fun finishNeedsIsoDateAndOdometerNotBelowCurrentAndALaterNextDate() {
        assertTrue(finishEnabled("2024-05-01", "120 500", false, "", 120_000, ""))
        assertTrue(finishEnabled("2024-05-01", "100", false, "", null, ""))
        assertFalse(finishEnabled("2024-05-01", "119999", false, "", 120_000, ""))
        assertFalse(finishEnabled("01.05.2024", "120000", false, "", 120_000, ""))
        assertFalse(finishEnabled("2024-05-01", "", false, "", null, ""))
        assertTrue(finishEnabled("2024-05-01", "120000", true, "2024-06-01", 120_000, ""))
        assertFalse(finishEnabled("2024-05-01", "120000", true, "2024-05-01", 120_000, ""))
        assertFalse(finishEnabled("2024-05-01", "120000", true, "2024-06-01", 120_000, "x"))
    }
}
