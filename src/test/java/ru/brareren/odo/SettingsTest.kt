/*
 * Drives MainActivity's settings screen under Robolectric with Compose test calls, then checks the
 * result in stored settings and in the repository. Each test opens the settings tab from its
 * navigation item and reaches rows by scrolling the one scrollable container. Backup tests click
 * an export or import row and then call pick, which answers the document request the screen
 * started with a URI backed by a real file. The tests cover the theme, the notification
 * permission, a backup round trip, a damaged archive, demo data and the about row.
 */
package ru.brareren.odo

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import ru.brareren.odo.data.OdoBackupService
import ru.brareren.odo.data.SettingsRepository
import ru.brareren.odo.data.ThemeMode

@RunWith(AndroidJUnit4::class)
class SettingsTest {
    /**
     * Order 0 makes this the outer rule, so its setup runs before the activity rule launches
     * MainActivity, and its teardown runs after the activity rule finishes.
     */
    @get:Rule(order = 0)
    val odo = OdoTestRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private fun openSettings() = compose.onNodeWithContentDescription(compose.s(R.string.nav_settings)).performClick()

    private fun clickRow(id: Int) {
        // The row may lie below the visible part of the list, so it is scrolled into view before
        // the click. hasScrollAction must match exactly one node, or the lookup fails.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(compose.s(id)))
        compose.onNodeWithText(compose.s(id)).performClick()
    }

    /**
     * Answers the file picker the screen started, as the system would. The resolver hands out plain
     * file streams: Robolectric's ParcelFileDescriptor cannot close under JDK 17's module rules.
     */
    private fun pick(file: File) {
        val uri = Uri.fromFile(file)
        // Both suppliers are registered on the same URI: export writes through the output stream
        // and import reads the same file back.
        shadowOf(compose.activity.contentResolver).registerInputStreamSupplier(uri) { file.inputStream() }
        shadowOf(compose.activity.contentResolver).registerOutputStreamSupplier(uri) { file.outputStream() }
        // Takes the latest activity started for a result, so pick must follow the click that
        // opened the picker.
        val started = shadowOf(compose.activity).nextStartedActivityForResult
        shadowOf(compose.activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    private fun vehicleMakes() = runBlocking { repository.vehicles().first().map { it.make } }

    @Test
    fun darkThemeIsKept() {
        openSettings()
        clickRow(R.string.settings_theme)
        compose.onNodeWithText(compose.s(R.string.theme_dark)).performClick()
        // Waits until the stored theme reads DARK, so the selection checks run only after the
        // choice has been saved.
        compose.waitFor { GlobalContext.get().get<SettingsRepository>().settings.first().theme == ThemeMode.DARK }
        compose.onNodeWithText(compose.s(R.string.theme_dark)).assertIsSelected()
        compose.onNodeWithText(compose.s(R.string.theme_system)).assertIsNotSelected()
    }

    @Test
    fun notificationsNeedThePermission() {
        openSettings()
        // The notification switch is found as the screen's only toggleable node; a second
        // toggleable node would make onNode fail.
        compose.onNode(hasScrollAction()).performScrollToNode(isToggleable())
        compose.onNode(isToggleable()).performClick()
        val request = shadowOf(compose.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        @Suppress("DEPRECATION")
        compose.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        compose.waitUntil { compose.shown(compose.s(R.string.notifications_permission_denied)) }
        compose.onNode(isToggleable()).assertIsOff()

        // With the permission granted up front, the second click should turn the setting on, which
        // the wait below confirms in storage.
        shadowOf(compose.activity.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        compose.onNode(isToggleable()).performClick()
        compose.waitFor { GlobalContext.get().get<SettingsRepository>().settings.first().notifications }
        compose.onNode(isToggleable()).assertIsOn()
    }

    @Test
    fun exportThenImportBringsTheOldDataBack() {
        // The archive is exported while Alpha is the only vehicle.
        addVehicle("Alpha", "M")
        val file = File(compose.activity.cacheDir, "backup.zip")
        openSettings()
        clickRow(R.string.backup_export)
        pick(file)
        compose.waitUntil(10_000) { compose.shown(compose.s(R.string.backup_export_success)) }

        // Beta exists only after the export, so a replacing import must remove it.
        addVehicle("Beta", "M")
        compose.waitFor { repository.vehicles().first().size == 2 }
        clickRow(R.string.backup_import)
        pick(file)
        compose.waitUntil(10_000) { compose.shown(compose.s(R.string.backup_import_confirm_title)) }
        // The expected date comes from the archive's own createdAt, formatted in the device zone
        // with the dialog's pattern, so the check holds whenever the test runs.
        val createdAt = GlobalContext.get().get<OdoBackupService>().inspect(file.inputStream()).createdAt
            .atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm"))
        // The confirmation text must match exactly, including the counts passed after the date.
        compose.onNodeWithText(compose.s(R.string.backup_import_confirm_message, createdAt, 1, 0, 0)).assertExists()
        compose.onNodeWithText(compose.s(R.string.backup_replace_data)).performClick()
        compose.waitUntil(10_000) { compose.shown(compose.s(R.string.backup_import_success)) }
        assertEquals(listOf("Alpha"), vehicleMakes())
    }

    @Test
    fun damagedBackupChangesNothing() {
        addVehicle("Alpha", "M")
        // Three bytes are no valid zip, so import should fail before any confirmation is shown.
        val file = File(compose.activity.cacheDir, "damaged.zip").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        openSettings()
        clickRow(R.string.backup_import)
        pick(file)
        compose.waitUntil(10_000) { compose.shown(compose.s(R.string.backup_operation_failed)) }
        compose.onNodeWithText(compose.s(R.string.backup_import_confirm_title)).assertDoesNotExist()
        assertEquals(listOf("Alpha"), vehicleMakes())
    }

    @Test
    fun demoDataIsAddedOnce() {
        openSettings()
        clickRow(R.string.settings_add_demo)
        // singleOrNull gives null while there is no vehicle or more than one, so the wait goes on
        // until the single demo vehicle has its four reminders.
        compose.waitFor { repository.vehicles().first().singleOrNull()?.let { repository.reminders(it.id).first().size } == 4 }
        val demo = runBlocking { repository.vehicles().first().single() }
        assertEquals(compose.s(R.string.demo_vehicle), demo.nickname)
        val events = runBlocking { repository.events(demo.id).first().size }
        // The first run creates 16 events for the demo vehicle; the second run is checked against
        // this count.
        assertEquals(16, events)

        // A second run adds only what is missing: the removed reminder, no vehicle, no events.
        runBlocking { repository.deleteReminder(repository.reminders(demo.id).first().first()) }
        clickRow(R.string.settings_add_demo)
        compose.waitFor { repository.reminders(demo.id).first().size == 4 }
        assertEquals(1, runBlocking { repository.vehicles().first().size })
        assertEquals(events, runBlocking { repository.events(demo.id).first().size })
        // The demo vehicle must also appear in the vehicle list, not only in the repository.
        clickRow(R.string.settings_vehicles)
        compose.onNodeWithText(compose.s(R.string.demo_vehicle)).assertExists()
    }

    @Test
    fun aboutRowShowsNameAndVersion() {
        openSettings()
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(compose.s(R.string.settings_about)))
        compose.onNodeWithText(compose.s(R.string.settings_about)).assertIsDisplayed()
        // The about row shows the app name and version as one fixed text.
        compose.onNodeWithText("Odo 0.2").assertIsDisplayed()
    }
}
