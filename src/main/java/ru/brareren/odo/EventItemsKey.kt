/*
 * Turns a per-event key function into an index-based one over the given list.
 */
package ru.brareren.odo

import ru.brareren.odo.domain.CarEvent

internal class EventItemsKey(
    private val key: (CarEvent) -> Any,
    private val items: List<CarEvent>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
