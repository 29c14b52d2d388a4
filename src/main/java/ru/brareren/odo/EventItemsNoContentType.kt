/*
 * Content-type function that yields null for every event.
 */
package ru.brareren.odo

import ru.brareren.odo.domain.CarEvent

internal object EventItemsNoContentType : (CarEvent) -> Any? {
    override fun invoke(item: CarEvent): Any? = null
}
