package ru.brareren.odo.map

/**
 * Bound while no map search is available.
 */
class UnavailableMapProvider : FuelStationSearchProvider
