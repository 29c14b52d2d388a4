package ru.brareren.odo

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import ru.brareren.odo.domain.Vehicle
import ru.brareren.odo.presentation.MainViewModel

/**
 * Показывает snackbar с текстом [deleteSnackbarMessage] и кнопкой [undoLabel]
 * и ждёт 5 с. Если snackbar к этому времени ещё на экране, он скрывается.
 * Если пользователь не нажал «Отменить», машина удаляется через ViewModel.
 */
internal suspend fun CoroutineScope.deleteVehicleWithUndo(
    snackbarHostState: SnackbarHostState,
    vm: MainViewModel,
    vehicle: Vehicle,
    deleteSnackbarMessage: String,
    undoLabel: String
) {
    val result = async {
        snackbarHostState.showSnackbar(
            message = deleteSnackbarMessage,
            actionLabel = undoLabel,
            duration = SnackbarDuration.Long
        )
    }
    // Deletion always waits the full 5 s, even if the snackbar closes sooner. A Long snackbar
    // would otherwise stay up longer, so it is cut off here.
    delay(5000)
    if (!result.isCompleted) {
        snackbarHostState.currentSnackbarData?.dismiss()
    }
    // After dismiss() the result is Dismissed, so only an Undo tap within the 5 s keeps the
    // vehicle.
    if (result.await() != SnackbarResult.ActionPerformed) {
        vm.deleteVehicle(vehicle)
    }
}
