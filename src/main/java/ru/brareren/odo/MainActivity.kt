package ru.brareren.odo

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import org.koin.compose.viewmodel.koinViewModel
import ru.brareren.odo.data.ThemeMode
import ru.brareren.odo.presentation.MainViewModel
import ru.brareren.odo.ui.theme.OdoTheme

class MainActivity : ComponentActivity() {
    companion object {
        const val EXTRA_OPEN_MAINTENANCE = "ru.brareren.odo.OPEN_MAINTENANCE"
    }

    /**
     * Compose state, so a new intent arriving while the activity is shown recomposes the app and
     * reopens the dialog.
     */
    private var openMaintenance by mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The dialog request comes only from the launching intent; a missing extra means no
        // dialog.
        openMaintenance = intent.getBooleanExtra(EXTRA_OPEN_MAINTENANCE, false)
        enableEdgeToEdge()
        setContent {
            val vm = koinViewModel<MainViewModel>()
            val state by vm.state.collectAsStateWithLifecycle()
            val dark = when (state.settings.theme) {
                ThemeMode.DARK -> true
                ThemeMode.LIGHT -> false
                ThemeMode.SYSTEM -> isSystemInDarkTheme()
            }
            OdoTheme(dark) {
                OdoApp(
                    state = state,
                    vm = vm,
                    openMaintenanceDialog = openMaintenance,
                    onOpenMaintenanceDialogConsumed = { openMaintenance = false },
                )
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent calls see this one, not the original
        // launch intent.
        setIntent(intent)
        // An intent without the extra resets the flag to false.
        openMaintenance = intent.getBooleanExtra(EXTRA_OPEN_MAINTENANCE, false)
    }
}
