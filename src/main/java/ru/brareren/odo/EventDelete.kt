/*
 * No-argument callback that hands its one captured event to the view model's deleteEvent.
 */
package ru.brareren.odo

import ru.brareren.odo.domain.CarEvent
import ru.brareren.odo.presentation.MainViewModel

internal class EventDelete(
    private val vm: MainViewModel,
    private val event: CarEvent,
) : () -> Unit {
    override fun invoke() {
        vm.deleteEvent(event)
    }
}
