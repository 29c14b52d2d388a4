/*
 * Adapts a per-event content-type function to an index-based one by looking up the event in items.
 */
package ru.brareren.odo

import ru.brareren.odo.domain.CarEvent

internal class EventItemsContentType(
    private val contentType: (CarEvent) -> Any?,
    private val items: List<CarEvent>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
