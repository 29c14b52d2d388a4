package ru.brareren.odo

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import ru.brareren.odo.data.OdoBackupService
import ru.brareren.odo.data.OdoDao
import ru.brareren.odo.data.OdoDatabase
import ru.brareren.odo.data.OdoDatabaseHolder
import ru.brareren.odo.data.OdoRepository
import ru.brareren.odo.data.RoomOdoRepository
import ru.brareren.odo.data.SettingsRepository
import ru.brareren.odo.map.FuelStationSearchProvider
import ru.brareren.odo.map.UnavailableMapProvider
import ru.brareren.odo.presentation.MainViewModel

internal val appModule = module {
    // Every single is built once, on first request. The DAO and the repository then share this one
    // database.
    single<OdoDatabase> { OdoDatabaseHolder.get(get()) }
    single<OdoDao> { get<OdoDatabase>().dao() }
    single<OdoRepository> { RoomOdoRepository(get(), get()) }
    single { OdoBackupService(get()) }
    single { SettingsRepository(get()) }
    // All map searches go through this binding, so a different provider is swapped in here.
    single<FuelStationSearchProvider> { UnavailableMapProvider() }
    viewModel { MainViewModel(get(), get()) }
}
