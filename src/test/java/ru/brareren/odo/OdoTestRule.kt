package ru.brareren.odo

import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.koin.core.context.stopKoin
import ru.brareren.odo.data.OdoDatabase
import ru.brareren.odo.data.OdoDatabaseHolder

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
