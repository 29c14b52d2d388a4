/*
 * Fuel kinds a vehicle can use, each mapped to a string resource for display.
 */
package ru.brareren.odo.domain

import androidx.annotation.StringRes
import ru.brareren.odo.R

enum class FuelType(@StringRes val titleRes: Int) {
    AI92(R.string.fuel_ai_92),
    AI95(R.string.fuel_ai_95),
    AI98(R.string.fuel_ai_98),
    AI100(R.string.fuel_ai_100),
    DIESEL(R.string.fuel_diesel),
    LPG(R.string.fuel_lpg),
    CNG(R.string.fuel_cng),
    ELECTRICITY(R.string.fuel_electricity),
    /**
     * Catch-all entry that reuses the generic other string.
     */
    OTHER(R.string.other),
}
