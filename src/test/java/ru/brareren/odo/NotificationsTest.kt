/*
 * Tests the reminder notifications. ReminderWorker's doWork is run directly on the test thread,
 * and the posted notifications are read from Robolectric's shadow NotificationManager. The compose
 * rule is empty because the activity is started by hand, from the notification's content intent.
 */
package ru.brareren.odo

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.testing.TestListenableWorkerBuilder
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import ru.brareren.odo.data.ReminderWorker
import ru.brareren.odo.data.SettingsRepository
import ru.brareren.odo.domain.Reminder

@RunWith(AndroidJUnit4::class)
class NotificationsTest {
    @get:Rule(order = 0)
    val reset = OdoTestRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The shadow records every notification posted through the app's NotificationManager.
     */
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

    /**
     * Each call stores a new vehicle, together with one reminder dated the given number of days
     * from today.
     */
    private fun reminderDueIn(days: Long, title: String = "Замена масла", completed: Boolean = false) = runBlocking {
        repository.saveReminder(Reminder(vehicleId = addVehicle(), title = title, dueDate = LocalDate.now().plusDays(days), completed = completed))
    }

    private fun runWorker() = runBlocking { TestListenableWorkerBuilder<ReminderWorker>(app).build().doWork() }

    @Test
    fun dueReminderNotifiesOnceAndItsIntentOpensMaintenance() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The setting is switched on explicitly. The second test leaves it unset and expects
        // nothing to be posted.
        runBlocking { GlobalContext.get().get<SettingsRepository>().setNotifications(true) }
        reminderDueIn(3)
        // A completed reminder is no longer pending, however near its date.
        reminderDueIn(3, title = "Замена фильтров", completed = true)
        runWorker()
        val notification = notifications.allNotifications.single()
        assertEquals("Замена масла", notification.extras.getString("android.title"))
        // A second run with the same due reminder posts nothing more, so the count stays at one.
        runWorker()
        assertEquals(1, notifications.allNotifications.size)

        // savedIntent is the Intent wrapped by the notification's PendingIntent. Launching
        // MainActivity with it should leave the maintenance navigation item selected.
        ActivityScenario.launch<MainActivity>(shadowOf(notification.contentIntent).savedIntent).use {
            compose.onNodeWithContentDescription(app.getString(R.string.nav_maintenance)).assertIsSelected()
        }
    }

    @Test
    fun nothingIsPostedWhileNotificationsAreOff() {
        // The permission is granted, so only the notifications setting can hold the reminder back.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        reminderDueIn(3)
        runWorker()
        assertEquals(0, notifications.allNotifications.size)
    }
}
