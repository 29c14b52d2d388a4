package ru.brareren.odo

import android.app.Application
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import ru.brareren.odo.data.ReminderWorker

class OdoApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Koin must be running before any activity resolves koinViewModel.
        startKoin {
            androidContext(this@OdoApplication)
            modules(appModule)
        }
        // Scheduled on every process start, after Koin is set up.
        ReminderWorker.schedule(this)
    }
}
