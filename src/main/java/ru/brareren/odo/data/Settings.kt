/*
 * Exposes one preferences DataStore, named settings, through any Context.
 */
package ru.brareren.odo.data

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

internal val Context.store by preferencesDataStore(name = "settings")
