/*
 * Converts between Room entities and domain models field by field. Dates are stored as epoch days
 * and enums by their names.
 */
package ru.brareren.odo.data

import java.time.LocalDate
import ru.brareren.odo.domain.CarEvent
import ru.brareren.odo.domain.EventType
import ru.brareren.odo.domain.FuelType
import ru.brareren.odo.domain.Reminder
import ru.brareren.odo.domain.Vehicle

/**
 * A blank fuels string splits into a single "" entry, which the filter drops, giving an empty set.
 * A name that matches no FuelType makes valueOf throw.
 */
internal fun VehicleEntity.domain() = Vehicle(id, make, model, year, plate, vin, odometerKm, fuels.split(',').filter { it.isNotBlank() }.map { FuelType.valueOf(it) }.toSet(), nickname, archived)
internal fun Vehicle.entity() = VehicleEntity(id, make, model, year, plate, vin, odometerKm, fuels.joinToString(",") { it.name }, nickname, archived)
internal fun EventWithFuelNames.domain() = CarEvent(event.id, event.vehicleId, EventType.valueOf(event.type), LocalDate.ofEpochDay(event.epochDay), event.odometerKm, event.amountMinor, event.fuelMilliLitres, fuelTypeName, event.title, event.note, fuelStationName, event.fullTank, event.missedFillUp)
/**
 * The domain event carries fuel type and station names, so the caller must supply the matching row
 * ids.
 */
fun CarEvent.entity(fuelTypeId: Long?, fuelStationId: Long?) = EventEntity(id, vehicleId, type.name, date.toEpochDay(), odometerKm, amountMinor, fuelMilliLitres, fuelTypeId, title, note, fuelStationId, fullTank, missedFillUp)
internal fun Reminder.entity() = ReminderEntity(id, vehicleId, title, dueDate?.toEpochDay(), dueOdometerKm, completed, intervalKm, intervalMonths, warningKm, notificationSent)
/**
 * Arguments are positional, and completed sits in a different place than in the entity, so
 * reordering either constructor would silently swap values.
 */
internal fun ReminderEntity.domain() = Reminder(id, vehicleId, title, dueEpochDay?.let(LocalDate::ofEpochDay), dueOdometerKm, intervalKm, intervalMonths, warningKm, completed, notificationSent)
