/*
 * Fuel, cost, odometer and reminder arithmetic over vehicle events, kept in a stateless object
 * whose functions share no state. Money is in minor units, fuel in millilitres and prices in minor
 * units per litre. BigDecimal with explicit half-up rounding keeps results as exact whole numbers
 * or two-decimal figures. Missing or unusable inputs give null or unchanged values rather than
 * errors.
 */
package ru.brareren.odo.domain

import java.math.BigDecimal
import java.math.RoundingMode
import java.time.LocalDate

object Calculations {
    fun thirdFuelField(
        amountMinor: Long?,
        milliLitres: Long?,
        priceMinorPerLitre: Long?,
    ): Triple<Long?, Long?, Long?> {
        val present = listOf(amountMinor, milliLitres, priceMinorPerLitre).count { it != null }
        // The third value is derived only when exactly two are given. With zero, one or all three
        // present, the inputs come back unchanged.
        if (present != 2) return Triple(amountMinor, milliLitres, priceMinorPerLitre)
        return when {
            amountMinor == null -> {
                // Amount is millilitres × price / 1000, rounded to a whole minor unit. For
                // example, 40 000 ml at 5 500 per litre gives 220 000.
                val computed = BigDecimal(milliLitres!!)
                    .multiply(BigDecimal(priceMinorPerLitre!!))
                    .divide(BigDecimal(1000), 0, RoundingMode.HALF_UP)
                    .longValueExact()
                Triple(computed, milliLitres, priceMinorPerLitre)
            }
            // A zero price is excluded to avoid dividing by zero, so that case falls through to
            // the unchanged result.
            milliLitres == null && priceMinorPerLitre != null && priceMinorPerLitre != 0L -> {
                // Litres are rounded to two decimals and then shifted to millilitres, so volumes
                // come in steps of 10 ml. For example, 100 000 / 3 000 = 33.33 L, which becomes 33
                // 330 ml.
                val computed = BigDecimal(amountMinor)
                    .divide(BigDecimal(priceMinorPerLitre), 2, RoundingMode.HALF_UP)
                    .movePointRight(3)
                    .longValueExact()
                Triple(amountMinor, computed, priceMinorPerLitre)
            }
            priceMinorPerLitre == null && milliLitres != null && milliLitres != 0L -> {
                // Price is amount × 1000 / millilitres. For example, 220 000 over 40 000 ml gives
                // 5 500.
                val computed = BigDecimal(amountMinor)
                    .multiply(BigDecimal(1000))
                    .divide(BigDecimal(milliLitres), 0, RoundingMode.HALF_UP)
                    .longValueExact()
                Triple(amountMinor, milliLitres, computed)
            }
            else -> Triple(amountMinor, milliLitres, priceMinorPerLitre)
        }
    }

    // Only pairs of full-tank fill-ups of the same fuel, with no missed fill-up, are calculated.
    fun consumptionLitresPer100Km(previous: CarEvent, current: CarEvent): BigDecimal? {
        if (
            previous.type != EventType.FUEL ||
                current.type != EventType.FUEL ||
                !previous.fullTank ||
                !current.fullTank ||
                previous.missedFillUp ||
                current.missedFillUp ||
                previous.fuelType != current.fuelType
        ) {
            return null
        }
        val prevOdometer = previous.odometerKm ?: return null
        val currentOdometer = current.odometerKm ?: return null
        val distance = currentOdometer - prevOdometer
        // A zero or negative distance, or a missing volume on the current fill-up, yields null.
        if (distance <= 0 || current.fuelMilliLitres == null) return null
        // Only the current fill-up's volume is used. For example, 45 000 ml over 600 km gives 4
        // 500 000 / 600 000 = 7.50.
        return BigDecimal(current.fuelMilliLitres)
            .multiply(BigDecimal(100))
            .divide(BigDecimal(distance).multiply(BigDecimal(1000)), 2, RoundingMode.HALF_UP)
    }

    fun costPerKm(events: List<CarEvent>): Long? {
        val odometerEvents = events.filter { it.odometerKm != null }.sortedBy { it.odometerKm }
        val first = odometerEvents.firstOrNull()?.odometerKm ?: return null
        val last = odometerEvents.lastOrNull()?.odometerKm ?: return null
        val distance = last - first
        if (distance <= 0) return null
        // All amounts are summed, including events without odometer, and divided by the span
        // between the lowest and highest readings. For example, 300 000 over 1 500 km gives 200
        // per km.
        return BigDecimal(events.sumOf { it.amountMinor })
            .divide(BigDecimal(distance), 0, RoundingMode.HALF_UP)
            .longValueExact()
    }

    /**
     * The vehicle's stored odometer acts as a floor. With no event readings, that value is
     * returned.
     */
    fun currentOdometer(vehicle: Vehicle, events: List<CarEvent>): Long =
        maxOf(vehicle.odometerKm, events.mapNotNull { it.odometerKm }.maxOrNull() ?: vehicle.odometerKm)

    // Marks events whose odometer is below the maximum of earlier days
    // or above the minimum of later days.
    fun suspiciousMileageEventIds(events: List<CarEvent>, initialOdometerKm: Long): Set<Long> {
        val odometerEvents = events.filter { it.odometerKm != null }
        val eventsByDate = odometerEvents.groupBy { it.date }.toSortedMap()
        var minimumAfterCurrentDay: Long? = null
        // Days are walked latest first, recording for each the minimum of strictly later days
        // (null for the last day). The list is then reversed and zipped with the ascending dates.
        val minimumAfterDayByDate = eventsByDate.keys.reversed().map { date ->
            val nextMinimum = minimumAfterCurrentDay
            minimumAfterCurrentDay = eventsByDate.getValue(date).minOf { it.odometerKm!! }
                .let { currentDayMinimum -> if (nextMinimum == null) currentDayMinimum else minOf(nextMinimum, currentDayMinimum) }
            nextMinimum
        }.reversed().zip(eventsByDate.keys).associate { (minimum, date) -> date to minimum }
        var previousMaximum = initialOdometerKm
        val result = mutableSetOf<Long>()
        eventsByDate.forEach { (date, dayEvents) ->
            val nextMinimum = minimumAfterDayByDate[date]
            dayEvents.forEach { event ->
                val odometer = event.odometerKm ?: return@forEach
                // Example with an initial reading of 500 and days reading 1000, 900, 1100: 1000
                // exceeds the later minimum of 900, and 900 is below the earlier maximum of 1000,
                // so both are flagged.
                if (odometer < previousMaximum || (nextMinimum != null && odometer > nextMinimum)) result += event.id
            }
            // The maximum is raised only after the whole day, so readings on the same day are
            // never compared with each other.
            previousMaximum = maxOf(previousMaximum, dayEvents.maxOf { it.odometerKm!! })
        }
        return result
    }

    fun reminderStatus(reminder: Reminder, today: LocalDate, odometerKm: Long): ReminderStatus = when {
        // DUE is checked before SOON: a date of today or earlier, or a reached odometer, wins. For
        // example, due at 10 000 km with warningKm 500 gives SOON at 9 600 and DUE at 10 000.
        reminder.dueDate?.isAfter(today) == false -> ReminderStatus.DUE
        reminder.dueOdometerKm?.let { it <= odometerKm } == true -> ReminderStatus.DUE
        reminder.dueDate?.isAfter(today.plusDays(7)) == false -> ReminderStatus.SOON
        reminder.dueOdometerKm?.let { it <= odometerKm + reminder.warningKm } == true -> ReminderStatus.SOON
        else -> ReminderStatus.UPCOMING
    }
}
