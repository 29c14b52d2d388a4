/*
 * Reads and writes app preferences in the settings DataStore and maps their raw values to typed
 * settings. Both flows emit again whenever the store changes, and missing values fall back to
 * defaults. Each setter edits one key. Enabling notifications also starts an immediate reminder
 * check.
 */
package ru.brareren.odo.data

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class SettingsRepository(private val context: Context) {
    private object Keys {
        val theme = stringPreferencesKey("theme")
        val currency = stringPreferencesKey("currency")
        val earlyKm = intPreferencesKey("early_km")
        val notifications = booleanPreferencesKey("notifications")
        val activeVehicle = longPreferencesKey("active_vehicle")
    }

    /**
     * A stored theme string that matches no ThemeMode name, or no stored theme, yields SYSTEM. The
     * other defaults are RUB, 500 and false.
     */
    val settings: Flow<AppSettings> = context.store.data.map { p ->
        AppSettings(
            theme = ThemeMode.entries.firstOrNull { it.name == p[Keys.theme] } ?: ThemeMode.SYSTEM,
            currency = p[Keys.currency] ?: "RUB",
            earlyKm = p[Keys.earlyKm] ?: 500,
            notifications = p[Keys.notifications] ?: false
        )
    }

    /**
     * Emits null until setActiveVehicle has stored an id.
     */
    val activeVehicleId: Flow<Long?> = context.store.data.map { it[Keys.activeVehicle] }

    suspend fun setTheme(value: ThemeMode) = context.store.edit { it[Keys.theme] = value.name }
    suspend fun setActiveVehicle(value: Long) = context.store.edit { it[Keys.activeVehicle] = value }
    suspend fun setNotifications(value: Boolean) {
        context.store.edit { it[Keys.notifications] = value }
        // Runs after edit returns, so the new value is already persisted. Disabling starts no
        // check.
        if (value) ReminderWorker.checkNow(context)
    }
}
