package ru.brareren.odo

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import ru.brareren.odo.presentation.MainUiState
import ru.brareren.odo.presentation.MainViewModel

/**
 * Root composable: one NavHost holds the four tabs and the settings sub-screens, and all of them
 * share the same state and view model.
 */
@Composable
private fun OdoApp(
    state: MainUiState,
    vm: MainViewModel,
    openMaintenance: Boolean,
    maintenanceOpened: () -> Unit
) {
    val navController = rememberNavController()
    // Jump to the maintenance tab once when requested, then report it as handled
    LaunchedEffect(openMaintenance) {
        if (openMaintenance) {
            // launchSingleTop stops a second Maintenance entry from being stacked when that tab is
            // already on top.
            navController.navigate(Tab.MAINTENANCE.route) { launchSingleTop = true }
            // Clearing the flag restarts the effect with false, which does nothing, so a later
            // request can navigate again.
            maintenanceOpened()
        }
    }
    val backStackEntry by navController.currentBackStackEntryAsState()
    // This is null until the graph has a destination, so the bar stays hidden until then.
    val currentRoute = backStackEntry?.destination?.route

    Scaffold(
        bottomBar = {
            if (currentRoute in Tab.entries.map(Tab::route)) {
                NavigationBar {
                    Tab.entries.forEach { tab ->
                        NavigationBarItem(
                            selected = currentRoute == tab.route,
                            onClick = {
                                navController.navigate(tab.route) {
                                    // Popping to History keeps only one tab above the start
                                    // screen. saveState and restoreState bring back a tab's own
                                    // sub-screens when it is picked again.
                                    popUpTo(Tab.HISTORY.route) { saveState = true }
                                    launchSingleTop = true
                                    restoreState = true
                                }
                            },
                            icon = { Icon(tab.icon, stringResource(tab.titleRes)) }
                        )
                    }
                }
            }
        }
    ) { padding ->
        NavHost(
            navController = navController,
            startDestination = Tab.HISTORY.route,
            modifier = Modifier.padding(padding)
        ) {
            composable(Tab.HISTORY.route) {
                HistoryScreen(state, vm)
            }
            composable(Tab.MAINTENANCE.route) {
                MaintenanceScreen(state, vm)
            }
            composable(Tab.REPORTS.route) {
                ReportsScreen(state)
            }
            composable(Tab.SETTINGS.route) {
                SettingsScreen(
                    state = state,
                    onOpenTheme = { navController.navigate("settings/theme") },
                    onOpenVehicles = { navController.navigate("settings/vehicles") },
                    onOpenFuelTypes = { navController.navigate("settings/fuel-types") },
                    onOpenFuelStations = { navController.navigate("settings/fuel-stations") },
                    onNotificationsChange = vm::setNotifications,
                    onSeedDemoData = vm::seedDemoData
                )
            }
            composable("settings/theme") {
                ThemeSettingsScreen(state, vm) { navController.popBackStack() }
            }
            composable("settings/vehicles") {
                VehicleSettingsScreen(state, vm) { navController.popBackStack() }
            }
            composable("settings/fuel-types") {
                FuelTypesSettingsScreen(state, vm) { navController.popBackStack() }
            }
            composable("settings/fuel-stations") {
                FuelStationsSettingsScreen(state, vm) { navController.popBackStack() }
            }
        }
    }
}
