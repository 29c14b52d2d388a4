/*
 * Composes one event row for an index: it takes the event from the list, flags it if its id is in
 * the suspicious-mileage set, and hands EventCard the settings currency with open and delete
 * callbacks.
 */
package ru.brareren.odo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import ru.brareren.odo.domain.CarEvent
import ru.brareren.odo.presentation.MainUiState
import ru.brareren.odo.presentation.MainViewModel

internal class EventItemContent(
    private val items: List<CarEvent>,
    private val state: MainUiState,
    private val suspiciousMileageIds: Set<Long>,
    private val formTypeName: MutableState<String?>,
    private val formEventId: MutableState<Long?>,
    private val vm: MainViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val event = items[index]
        // The callbacks are remembered with their captures as keys, so recomposition reuses them
        // and only a changed event, state or view model yields new ones.
        EventCard(
            event,
            state.settings.currency,
            suspiciousMileageIds.contains(event.id),
            remember(formTypeName, event, formEventId) { EventFormOpen(event, formTypeName, formEventId) },
            remember(vm, event) { EventDelete(vm, event) },
        )
    }
}
