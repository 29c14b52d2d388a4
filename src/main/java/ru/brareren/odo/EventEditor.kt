/*
 * Holds an event type with an optional car event, which defaults to null.
 */
package ru.brareren.odo

import ru.brareren.odo.domain.CarEvent
import ru.brareren.odo.domain.EventType

internal data class EventEditor(
    val type: EventType,
    val event: CarEvent? = null,
)
