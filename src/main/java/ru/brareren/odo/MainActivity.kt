/*
 * Hosts the Compose UI. It takes MainViewModel from Koin, collects its state, picks the dark or
 * light theme from the settings, and renders a bottom-navigation Scaffold around a NavHost holding
 * the tab screens and the settings sub-screens. State flows down from vm.state into the screens,
 * and the screens call back into vm. A boolean intent extra, from the launching intent or a later
 * one, sets openMaintenance. OdoApp then navigates to the maintenance tab once the graph has a
 * current route, and clears the flag through maintenanceOpened.
 */
package ru.brareren.odo

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import org.koin.compose.viewmodel.koinViewModel
import ru.brareren.odo.data.ThemeMode
import ru.brareren.odo.presentation.MainUiState
import ru.brareren.odo.presentation.MainViewModel
import ru.brareren.odo.ui.theme.OdoTheme

class MainActivity : ComponentActivity() {
    companion object {
        /**
         * Intent extra key; a true value asks for the Maintenance tab, and an absent extra reads
         * as false.
         */
        const val EXTRA_OPEN_MAINTENANCE = "ru.brareren.odo.OPEN_MAINTENANCE"
    }

    /**
     * Compose state, so a new intent arriving while the activity is shown recomposes the app and
     * opens the Maintenance tab again.
     */
    private var openMaintenance by mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The Maintenance request comes only from the launching intent; a missing extra means
        // none.
        openMaintenance = intent.getBooleanExtra(EXTRA_OPEN_MAINTENANCE, false)
        enableEdgeToEdge()
        setContent {
            // koinViewModel scopes the instance to the activity's ViewModelStore, so the same
            // MainViewModel survives configuration changes.
            val vm = koinViewModel<MainViewModel>()
            // Collection pauses while the lifecycle is below STARTED, so the UI does not consume
            // state while hidden.
            val state by vm.state.collectAsStateWithLifecycle()
            val dark = when (state.settings.theme) {
                ThemeMode.DARK -> true
                ThemeMode.LIGHT -> false
                // SYSTEM follows the device night mode and is re-read on recomposition, so a
                // system switch repaints the app.
                ThemeMode.SYSTEM -> isSystemInDarkTheme()
            }
            OdoTheme(dark) {
                OdoApp(
                    state = state,
                    vm = vm,
                    openMaintenance = openMaintenance,
                    maintenanceOpened = { openMaintenance = false },
                )
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of intent, including onCreate after
        // recreation, see this delivery.
        setIntent(intent)
        // An intent without the extra sets false, which drops a request that was not yet handled.
        openMaintenance = intent.getBooleanExtra(EXTRA_OPEN_MAINTENANCE, false)
    }
}

@Composable
private fun OdoApp(
    state: MainUiState,
    vm: MainViewModel,
    openMaintenance: Boolean,
    maintenanceOpened: () -> Unit
) {
    val navController = rememberNavController()
    val backStackEntry by navController.currentBackStackEntryAsState()
    // Null until NavHost has set its graph and pushed the start destination.
    val currentRoute = backStackEntry?.destination?.route
    // Jump to the maintenance tab once when requested, then report it as handled
    // (once NavHost has set the graph: on a launch from a notification the effect starts before).
    LaunchedEffect(openMaintenance, currentRoute != null) {
        if (openMaintenance && currentRoute != null) {
            // launchSingleTop avoids stacking a second maintenance entry when that tab is already
            // on top.
            navController.navigate(Tab.MAINTENANCE.route) { launchSingleTop = true }
            maintenanceOpened()
        }
    }

    Scaffold(
        bottomBar = {
            if (currentRoute in Tab.entries.map(Tab::route)) {
                NavigationBar {
                    Tab.entries.forEach { tab ->
                        NavigationBarItem(
                            selected = currentRoute == tab.route,
                            onClick = {
                                navController.navigate(tab.route) {
                                    // Popping up to HISTORY, the start destination, keeps the
                                    // stack at HISTORY plus one tab: going HISTORY, REPORTS,
                                    // SETTINGS leaves HISTORY, SETTINGS. saveState keeps the
                                    // popped tab's state so restoreState can bring it back on
                                    // return.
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
                // Reports takes only state and no view model, so it has no way to change data.
                ReportsScreen(state)
            }
            composable(Tab.SETTINGS.route) {
                SettingsScreen(
                    state = state,
                    onOpenTheme = { navController.navigate(SettingsRoute.THEME) },
                    onOpenVehicles = { navController.navigate(SettingsRoute.VEHICLES) },
                    onOpenFuelTypes = { navController.navigate(SettingsRoute.FUEL_TYPES) },
                    onOpenFuelStations = { navController.navigate(SettingsRoute.FUEL_STATIONS) },
                    onNotificationsChange = vm::setNotifications,
                    onSeedDemoData = vm::seedDemoData
                )
            }
            // Settings sub-screens are pushed on top of SETTINGS; their back callback pops the
            // stack to return there.
            composable(SettingsRoute.THEME) {
                ThemeSettingsScreen(state, vm) { navController.popBackStack() }
            }
            composable(SettingsRoute.VEHICLES) {
                VehicleSettingsScreen(state, vm) { navController.popBackStack() }
            }
            composable(SettingsRoute.FUEL_TYPES) {
                FuelTypesSettingsScreen(state, vm) { navController.popBackStack() }
            }
            composable(SettingsRoute.FUEL_STATIONS) {
                FuelStationsSettingsScreen(state, vm) { navController.popBackStack() }
            }
        }
    }
}
