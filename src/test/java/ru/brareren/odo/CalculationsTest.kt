/*
 * Unit tests for the pure functions in Calculations, built from hand-made fuel events and run on
 * plain JUnit. They cover consumption between two fill-ups, cost per kilometre over a set of
 * events, odometer readings that go backwards, and reminder status by date and by mileage.
 */
package ru.brareren.odo

import java.math.BigDecimal
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import ru.brareren.odo.domain.Calculations
import ru.brareren.odo.domain.CarEvent
import ru.brareren.odo.domain.EventType
import ru.brareren.odo.domain.Reminder
import ru.brareren.odo.domain.ReminderStatus

class CalculationsTest {
    /**
     * A fixed reference date makes date comparisons give the same result whatever day the tests
     * run.
     */
    private val day = LocalDate.of(2026, 3, 1)

    /**
     * Builds a fuel event for vehicle 1 with an amount of 100_000 minor units, that is 1000 ₽; ml
     * is in millilitres, so the default 45_000 means 45 litres.
     */
    private fun fuel(id: Long, km: Long?, ml: Long = 45_000, full: Boolean = true, missed: Boolean = false, type: String = "АИ-95", date: LocalDate = day) =
        CarEvent(id, 1, EventType.FUEL, date, km, 100_000, ml, type, "", fullTank = full, missedFillUp = missed)

    @Test
    fun consumptionOnlyBetweenFullTanksOfOneFuelWithoutMissedFillUps() {
        // 45 litres over 600 km: 45 / 600 × 100 = 7.5; BigDecimal equality also compares scale, so
        // the result must carry exactly two decimals.
        assertEquals(BigDecimal("7.50"), Calculations.consumptionLitresPer100Km(fuel(1, 1000), fuel(2, 1600)))
        assertNull(Calculations.consumptionLitresPer100Km(fuel(1, 1000), fuel(2, 1600, full = false)))
        assertNull(Calculations.consumptionLitresPer100Km(fuel(1, 1000), fuel(2, 1600, missed = true)))
        assertNull(Calculations.consumptionLitresPer100Km(fuel(1, 1000), fuel(2, 1600, type = "ДТ")))
        // A second reading lower than the first also gives null.
        assertNull(Calculations.consumptionLitresPer100Km(fuel(1, 1600), fuel(2, 1000)))
    }

    @Test
    fun costPerKmSpreadsEveryAmountOverTheOdometerSpan() {
        // 3 × 1000 ₽ over 1000 → 2000 km: 300 kopecks per km; the event without odometer still counts.
        assertEquals(300L, Calculations.costPerKm(listOf(fuel(1, 1000), fuel(2, 2000), fuel(3, null))))
        // With only one odometer reading there is no span to spread the cost over, so the result
        // is null.
        assertNull(Calculations.costPerKm(listOf(fuel(1, 1000), fuel(2, null))))
    }

    @Test
    fun suspiciousMileageComparesWithOtherDaysOnly() {
        val events = listOf(
            fuel(1, 100, date = day), fuel(2, 90, date = day.plusDays(1)), fuel(3, 120, date = day.plusDays(2)),
            fuel(4, 130, date = day.plusDays(3)), fuel(5, 125, date = day.plusDays(3)),
        )
        // 100 is above the later 90, 90 is below the earlier 100; same-day 130 and 125 are not compared.
        assertEquals(setOf(1L, 2L), Calculations.suspiciousMileageEventIds(events, initialOdometerKm = 0))
        // Starting at 125 km, event 3 is flagged too, because 120 is below the initial odometer.
        assertEquals(setOf(1L, 2L, 3L), Calculations.suspiciousMileageEventIds(events.take(3), initialOdometerKm = 125))
    }

    @Test
    fun reminderStatusDueBeforeSoonBeforeUpcoming() {
        // Today is day and the current odometer is 10_000 km; warningKm of 500 sets how close in
        // distance counts as SOON.
        fun status(dueDate: LocalDate? = null, dueKm: Long? = null) =
            Calculations.reminderStatus(Reminder(vehicleId = 1, title = "", dueDate = dueDate, dueOdometerKm = dueKm, warningKm = 500), day, 10_000)
        assertEquals(ReminderStatus.DUE, status(dueDate = day))
        // A mileage already reached makes it DUE even though the due date is six months away.
        assertEquals(ReminderStatus.DUE, status(dueDate = day.plusMonths(6), dueKm = 10_000))
        // Seven days ahead is SOON, while eight days below is UPCOMING, so the date window is
        // seven days.
        assertEquals(ReminderStatus.SOON, status(dueDate = day.plusDays(7)))
        assertEquals(ReminderStatus.SOON, status(dueKm = 10_500))
        assertEquals(ReminderStatus.UPCOMING, status(dueDate = day.plusDays(8), dueKm = 10_501))
        // With neither a due date nor a due mileage the status is UPCOMING.
        assertEquals(ReminderStatus.UPCOMING, status())
    }
}
