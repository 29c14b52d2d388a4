/*
 * Defines the four top-level tabs, pairing each navigation route string with a string resource for
 * its title and a Material icon.
 */
package ru.brareren.odo

import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Settings
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * SETTINGS uses the route "settings", which the SettingsRoute constants extend with a sub-path for
 * each settings screen.
 */
internal enum class Tab(val route: String, @StringRes val titleRes: Int, val icon: ImageVector) {
    HISTORY("history", R.string.nav_history, Icons.Default.Home),
    MAINTENANCE("maintenance", R.string.nav_maintenance, Icons.Default.Build),
    REPORTS("reports", R.string.nav_reports, Icons.Default.Info),
    SETTINGS("settings", R.string.nav_settings, Icons.Default.Settings),
}
