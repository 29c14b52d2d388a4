/*
 * Callback that stores one event's type name and id in two shared mutable states, so any
 * composition reading them recomposes with those values.
 */
package ru.brareren.odo

import androidx.compose.runtime.MutableState
import ru.brareren.odo.domain.CarEvent

internal class EventFormOpen(
    private val event: CarEvent,
    private val formTypeName: MutableState<String?>,
    private val formEventId: MutableState<Long?>,
) : () -> Unit {
    override fun invoke() {
        formTypeName.value = event.type.name
        formEventId.value = event.id
    }
}
