/*
 * Sets up dependency injection at process start and schedules the reminder worker. appModule
 * builds the database through OdoDatabaseHolder and the DAO from it, plus the repositories, the
 * backup service and a fuel station search provider. All of these are singletons shared by every
 * consumer, while MainViewModel gets one instance per owner. Koin has to be running before any
 * injection, so onCreate starts it before scheduling work.
 */
package ru.brareren.odo

import android.app.Application
import androidx.work.Configuration
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.dsl.module
import ru.brareren.odo.data.OdoBackupService
import ru.brareren.odo.data.OdoDao
import ru.brareren.odo.data.OdoDatabase
import ru.brareren.odo.data.OdoDatabaseHolder
import ru.brareren.odo.data.OdoRepository
import ru.brareren.odo.data.ReminderWorker
import ru.brareren.odo.data.RoomOdoRepository
import ru.brareren.odo.data.SettingsRepository
import ru.brareren.odo.map.FuelStationSearchProvider
import ru.brareren.odo.map.UnavailableMapProvider
import ru.brareren.odo.presentation.MainViewModel

internal val appModule = module {
    // Koin single definitions are created lazily on first resolve and reused afterwards.
    single<OdoDatabase> { OdoDatabaseHolder.get(get()) }
    single<OdoDao> { get<OdoDatabase>().dao() }
    single<OdoRepository> { RoomOdoRepository(get(), get()) }
    single { OdoBackupService(get()) }
    single { SettingsRepository(get()) }
    // The only binding of FuelStationSearchProvider; changing the implementation here changes it
    // for every consumer.
    single<FuelStationSearchProvider> { UnavailableMapProvider() }
    // A viewModel definition gives each ViewModelStoreOwner its own instance, retained across
    // configuration changes.
    viewModel { MainViewModel(get(), get()) }
}

/**
 * Configuration.Provider lets WorkManager start on demand where androidx.startup's provider does not
 * run first.
 */
class OdoApplication : Application(), Configuration.Provider {
    /**
     * A new default Configuration is built on every read; WorkManager reads it when it initializes
     * on demand.
     */
    override val workManagerConfiguration: Configuration get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        // Application.onCreate runs before any activity is created, so the modules are registered
        // before koinViewModel resolves MainViewModel.
        startKoin {
            androidContext(this@OdoApplication)
            modules(appModule)
        }
        // Runs on every process start, after Koin has started.
        ReminderWorker.schedule(this)
    }
}
