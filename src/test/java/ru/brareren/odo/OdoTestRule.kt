package ru.brareren.odo

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import ru.brareren.odo.data.OdoDatabase
import ru.brareren.odo.data.OdoDatabaseHolder
import ru.brareren.odo.data.OdoRepository
import ru.brareren.odo.domain.Vehicle

/**
 * Robolectric gives every test a new Application, but process-wide singletons outlive it: Koin (started
 * by OdoApplication), OdoDatabaseHolder's database and the DataStore delegate of data/Settings.kt. This
 * rule puts WorkManager in test mode for the test and resets those singletons (and WorkManager's) after it, so no test sees
 * another's data. Use it as the outer rule (order = 0).
 */
class OdoTestRule : TestWatcher() {
    override fun starting(description: Description) {
        WorkManagerTestInitHelper.initializeTestWorkManager(
            ApplicationProvider.getApplicationContext(),
            Configuration.Builder().setExecutor(SynchronousExecutor()).build(),
        )
    }

    override fun finished(description: Description) {
        stopKoin()
        // OdoApplication.onCreate would otherwise find the last test's WorkManager, with its context.
        WorkManagerImpl.setDelegate(null)
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        val database = OdoDatabaseHolder::class.java.getDeclaredField("value").apply { isAccessible = true }
        (database.get(OdoDatabaseHolder) as OdoDatabase?)?.close()
        database.set(OdoDatabaseHolder, null)
        val delegate = Class.forName("ru.brareren.odo.data.SettingsKt").getDeclaredField("store\$delegate")
            .apply { isAccessible = true }.get(null)
        delegate.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(delegate, null)
    }
}

typealias ComposeRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

val repository: OdoRepository get() = GlobalContext.get().get()

fun ComposeRule.s(id: Int, vararg args: Any): String = activity.getString(id, *args)

fun ComposeRule.shown(text: String) = onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

fun ComposeRule.waitForText(text: String) = waitUntil(5_000) { shown(text) }

// waitForIdle lets the main looper run the view model's coroutines between the checks.
fun ComposeRule.waitFor(condition: suspend () -> Boolean) = waitUntil(10_000) { waitForIdle(); runBlocking { condition() } }

/** Stores a vehicle through the app's repository and returns its id. */
fun addVehicle(make: String = "Lada", model: String = "Vesta", odometerKm: Long = 1000, nickname: String? = null): Long = runBlocking {
    repository.saveVehicle(Vehicle(make = make, model = model, odometerKm = odometerKm, fuels = emptySet(), nickname = nickname))
    repository.vehicles().first().maxOf { it.id }
}
