package ru.brareren.odo.map

/**
 * Where a map search for fuel stations would plug in; appModule binds it.
 */
interface FuelStationSearchProvider
