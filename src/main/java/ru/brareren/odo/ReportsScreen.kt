/*
 * Renders a reports screen with two tabs: one summarises every event in MainUiState, the other
 * only fuel events. Each tab recomputes its figures from state.events on every composition,
 * grouping and summing amountMinor values. It then passes label/value pairs to chart composables
 * that draw on a Canvas, using native Paint for text. Each chart shows an EmptyCard instead of
 * drawing when it has too little input. Amounts stay in minor units until money or compactMoney
 * formats them, and averageFuelConsumption turns pairs of full-tank fills into litres per 100 km.
 */
package ru.brareren.odo

import android.graphics.Paint
import android.graphics.Typeface
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Currency
import java.util.Locale
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import ru.brareren.odo.domain.CarEvent
import ru.brareren.odo.domain.EventType
import ru.brareren.odo.presentation.MainUiState

/**
 * Entry point for the reports tab. The selected index is kept in rememberSaveable, so it survives
 * configuration changes; index 0 shows the main tab and any other index shows the fuel tab.
 */
@Composable
fun ReportsScreen(state: MainUiState) {
    var selectedTab by rememberSaveable { mutableIntStateOf(0) }
    Column(Modifier.fillMaxSize()) {
        Text(stringResource(R.string.nav_reports), Modifier.padding(16.dp), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineMedium)
        TabRow(selectedTab) {
            // The order of this list must match the index check below, because the tab at index 0
            // maps to MainReportsTab.
            listOf(R.string.reports_main, R.string.reports_fuel).forEachIndexed { i, resId ->
                Tab(selectedTab == i, { selectedTab = i }, text = { Text(stringResource(resId)) })
            }
        }
        if (selectedTab == 0) MainReportsTab(state) else FuelReportsTab(state)
    }
}

@Composable
private fun MainReportsTab(state: MainUiState) {
    val events = state.events
    // Groups every event by calendar month and sums its minor amounts. The sorted map keeps months
    // in chronological order, so firstKey and lastKey are the earliest and latest months, and the
    // bar chart's takeLast takes the most recent ones.
    val monthly = events.groupBy { YearMonth.from(it.date) }.mapValues { it.value.sumOf { e -> e.amountMinor } }.toSortedMap()
    val monthsCount = if (monthly.isEmpty()) {
        0L
    } else {
        // Counts calendar months inclusively, including months with no events. For example, events
        // only in January and March give 2 + 1 = 3 months, so the average divides by 3, not 2.
        ChronoUnit.MONTHS.between(monthly.firstKey(), monthly.lastKey()) + 1L
    }
    val total = events.sumOf { it.amountMinor }
    // This is integer division of minor units and truncates; for example, 1000 / 3 gives 333. The
    // value is null when there are no events, and the card then shows a dash.
    val monthlyAverage = if (monthsCount > 0L) total / monthsCount else null
    val consumption = averageFuelConsumption(events)

    // Only events that have an odometer reading are charted. The id breaks ties between readings
    // taken on the same date, so their order is stable.
    val mileage = events.filter { it.odometerKm != null }.sortedWith(compareBy({ it.date }, { it.id }))
    // The non-null assertion cannot fail here, because the filter above kept only events with a
    // reading.
    val mileageChart = mileage.map { it.date.format(DateTimeFormatter.ofPattern("dd.MM")) to it.odometerKm!! }

    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // With no events at all, the list shows a single no-data line and none of the cards or
        // charts.
        if (events.isEmpty()) {
            item { Text(stringResource(R.string.no_data)) }
        } else {
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    SummaryCard(
                        stringResource(R.string.reports_total_expenses),
                        money(total, state.settings.currency),
                        Modifier.weight(1f)
                    )
                    SummaryCard(
                        stringResource(R.string.reports_monthly_average),
                        monthlyAverage?.let { money(it, state.settings.currency) } ?: "—",
                        Modifier.weight(1f)
                    )
                }
            }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    SummaryCard(
                        stringResource(R.string.reports_average_consumption),
                        consumption?.toPlainString() ?: "—",
                        Modifier.weight(1f)
                    )
                    // The weighted spacer keeps the lone card at half width, so it lines up with
                    // the two-card row above.
                    Spacer(Modifier.weight(1f))
                }
            }

            item { ReportSectionTitle(stringResource(R.string.reports_expenses_by_month)) }
            item { MonthlyBarChart(monthly.map { monthShort(it.key) to it.value }, state.settings.currency) }

            item { ReportSectionTitle(stringResource(R.string.reports_mileage)) }
            item { MileageLineChart(mileageChart) }
        }
    }
}

@Composable
private fun FuelReportsTab(state: MainUiState) {
    // Stations and fuel types each get their own not-specified label, and both are read here
    // because stringResource must be called in composable scope.
    val notSpecifiedStation = stringResource(R.string.reports_not_specified_feminine)
    val notSpecified = stringResource(R.string.reports_not_specified)
    val fuel = state.events.filter { it.type == EventType.FUEL }
    val total = fuel.sumOf { it.amountMinor }
    // Counts days inclusively from the earliest to the latest fill. Fills 9 days apart give 10
    // days, and a single fill gives 1.
    val days = if (fuel.isEmpty()) {
        0L
    } else {
        ChronoUnit.DAYS.between(
            fuel.minOf { it.date },
            fuel.maxOf { it.date }
        ) + 1L
    }
    val odometers = fuel.mapNotNull { it.odometerKm }
    // Distance is the spread of all odometer readings on fuel events and needs at least two
    // readings. For example, readings of 10000 and 10500 give 500 km.
    val distance = if (odometers.size < 2) {
        0L
    } else {
        ((odometers.maxOrNull() ?: 0L) - (odometers.minOrNull() ?: 0L)).coerceAtLeast(0L)
    }

    val monthly = fuel.groupBy { YearMonth.from(it.date) }
        .mapValues { it.value.sumOf { e -> e.amountMinor } }
        .toSortedMap()

    // Null and blank station names fall into one shared group. Groups are ordered by spend,
    // highest first, and this order sets the pie slice order and colours.
    val byStation = fuel
        .groupBy { it.fuelStation?.takeIf(String::isNotBlank) ?: notSpecifiedStation }
        .mapValues { it.value.sumOf(CarEvent::amountMinor) }
        .entries
        .sortedByDescending { it.value }

    // Each fuel type maps to a pair of total amount and summed volume, with missing volumes
    // skipped. The list is ordered by amount, highest first.
    val byFuelType = fuel
        .groupBy { it.fuelType ?: notSpecified }
        .mapValues { (_, events) -> events.sumOf(CarEvent::amountMinor) to events.mapNotNull(CarEvent::fuelMilliLitres).sum() }
        .entries
        .sortedByDescending { it.value.first }

    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        if (fuel.isEmpty()) {
            item { Text(stringResource(R.string.no_data)) }
        } else {
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    SummaryCard(
                        stringResource(R.string.reports_fuel_total),
                        money(total, state.settings.currency),
                        Modifier.weight(1f)
                    )
                    SummaryCard(
                        stringResource(R.string.reports_daily_average),
                        if (days > 0L) {
                            // Integer division of minor units per day; for example, 10000 over 10
                            // days gives 1000.
                            money(total / days, state.settings.currency)
                        } else {
                            "—"
                        },
                        Modifier.weight(1f)
                    )
                }
            }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    SummaryCard(
                        stringResource(R.string.reports_per_km),
                        if (distance > 0L) {
                            // Minor units per kilometre, truncated. For example, 150000 over 500
                            // km gives 300.
                            money(total / distance, state.settings.currency)
                        } else {
                            stringResource(R.string.reports_need_more_data)
                        },
                        Modifier.weight(1f)
                    )
                    Spacer(Modifier.weight(1f))
                }
            }

            item { ReportSectionTitle(stringResource(R.string.reports_fuel_by_month)) }
            item { MonthlyBarChart(monthly.map { monthShort(it.key) to it.value }, state.settings.currency) }

            item { ReportSectionTitle(stringResource(R.string.reports_by_station)) }
            item { StationPieChart(byStation.map { it.key to it.value }) }

            item { ReportSectionTitle(stringResource(R.string.reports_by_fuel_type)) }
            // Group keys are unique after groupBy, so they can serve as stable LazyColumn item
            // keys.
            items(byFuelType, key = { it.key }) { (fuelType, totals) ->
                SummaryCard(
                    fuelType,
                    money(totals.first, state.settings.currency),
                    Modifier.fillMaxWidth()
                )
            }
        }
    }
}

@Composable
private fun ReportSectionTitle(text: String) {
    Text(
        text,
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.titleMedium
    )
}

@Composable
private fun MonthlyBarChart(values: List<Pair<String, Long>>, currency: String) {
    // Returns early with a placeholder card, so the drawing code below always has at least one
    // bar.
    if (values.isEmpty()) {
        EmptyCard(stringResource(R.string.no_data))
        return
    }

    // Keeps at most the six latest entries, because the callers pass months in ascending order.
    val data = values.takeLast(6)
    // Clamping to 1 prevents a division by zero when every value is zero or negative; bar heights
    // then come out as zero or below.
    val maxValue = data.maxOf(Pair<String, Long>::second).coerceAtLeast(1L)
    val gridColor = MaterialTheme.colorScheme.outlineVariant
    val barColor = MaterialTheme.colorScheme.primary
    val axisColor = MaterialTheme.colorScheme.onSurfaceVariant
    val millionsText = stringResource(R.string.compact_millions)
    val thousandsText = stringResource(R.string.compact_thousands)

    Card {
        Column(
            Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Canvas(
                Modifier
                    .fillMaxWidth()
                    .height(180.dp)
            ) {
                // A fixed 64 dp margin on the left holds the right-aligned axis labels, which end
                // 8 dp before it.
                val left = 64.dp.toPx()
                val legendHeight = 18.dp.toPx()
                val bottom = size.height - 8.dp.toPx()
                val usableWidth = size.width - left
                val usableHeight = bottom - legendHeight
                // Each bar gets an equal slot and fills 58% of it, centred by the half-gap offset
                // computed below.
                val slotWidth = usableWidth / data.size
                val barWidth = slotWidth * 0.58f

                val axisText = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    color = axisColor.toArgb()
                    textSize = 11.sp.toPx()
                    textAlign = Paint.Align.RIGHT
                }

                // Draws grid lines at zero, half and the maximum, each labelled with the maximum
                // scaled by the same fraction.
                listOf(0f, 0.5f, 1f).forEach { fraction ->
                    val y = bottom - usableHeight * fraction
                    drawLine(
                        color = gridColor,
                        start = Offset(left, y),
                        end = Offset(size.width, y),
                        strokeWidth = 1.dp.toPx()
                    )

                    drawIntoCanvas { canvas ->
                        canvas.nativeCanvas.drawText(
                            compactMoney((maxValue * fraction).toLong(), currency, millionsText, thousandsText),
                            left - 8.dp.toPx(),
                            y + 4.dp.toPx(),
                            axisText
                        )
                    }
                }

                data.forEachIndexed { index, (_, value) ->
                    val height = value * usableHeight / maxValue
                    val x = left + slotWidth * index + (slotWidth - barWidth) / 2f
                    val y = bottom - height

                    drawRoundRect(
                        color = barColor,
                        topLeft = Offset(x, y),
                        size = Size(barWidth, height),
                        cornerRadius = CornerRadius(5.dp.toPx(), 5.dp.toPx())
                    )

                    // The same Paint drew the right-aligned grid labels above. It is switched to
                    // centred only after they are done, and because a new Paint is built on each
                    // draw, the next frame starts right-aligned again.
                    axisText.textAlign = Paint.Align.CENTER
                    drawIntoCanvas { canvas ->
                        canvas.nativeCanvas.drawText(
                            compactMoney(value, currency, millionsText, thousandsText),
                            x + barWidth / 2f,
                            (y - 5.dp.toPx()).coerceAtLeast(11.sp.toPx()),
                            axisText
                        )
                    }
                }
            }

            // The 56 dp spacer offsets the label row roughly toward the chart's left margin. Each
            // label takes an equal weight, so there is one label per bar slot.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Spacer(Modifier.width(56.dp))
                data.forEach { (label, _) ->
                    Text(
                        label,
                        modifier = Modifier.weight(1f),
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        }
    }
}

@Composable
private fun MileageLineChart(values: List<Pair<String, Long>>) {
    // At least two readings are required, because the horizontal step below divides by size minus
    // 1.
    if (values.size < 2) {
        EmptyCard(stringResource(R.string.reports_need_two_mileage))
        return
    }

    val data = values.takeLast(6)
    val minimum = data.minOf(Pair<String, Long>::second)
    val maximum = data.maxOf(Pair<String, Long>::second)
    // Clamping the range to 1 avoids dividing by zero when all readings are equal; every point
    // then lies on the bottom line.
    val range = (maximum - minimum).coerceAtLeast(1L)
    val gridColor = MaterialTheme.colorScheme.outlineVariant
    val lineColor = MaterialTheme.colorScheme.primary
    val axisColor = MaterialTheme.colorScheme.onSurfaceVariant
    val kmText = stringResource(R.string.suffix_km)

    Card {
        Column(
            Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Canvas(
                Modifier
                    .fillMaxWidth()
                    .height(180.dp)
            ) {
                val left = 58.dp.toPx()
                val legendHeight = 12.dp.toPx()
                val bottom = size.height - 8.dp.toPx()
                val usableHeight = bottom - legendHeight
                // The first point sits at the left margin and the last at the right edge of the
                // canvas.
                val stepX = (size.width - left) / (data.size - 1)

                val axisText = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    color = axisColor.toArgb()
                    textSize = 11.sp.toPx()
                    textAlign = Paint.Align.RIGHT
                }

                listOf(0f, 0.5f, 1f).forEach { fraction ->
                    val y = bottom - usableHeight * fraction
                    drawLine(
                        color = gridColor,
                        start = Offset(left, y),
                        end = Offset(size.width, y),
                        strokeWidth = 1.dp.toPx()
                    )

                    drawIntoCanvas { canvas ->
                        canvas.nativeCanvas.drawText(
                            "${minimum + (range * fraction).toLong()} $kmText",
                            left - 7.dp.toPx(),
                            y + 4.dp.toPx(),
                            axisText
                        )
                    }
                }

                val points = data.mapIndexed { index, (_, value) ->
                    Offset(
                        left + stepX * index,
                        bottom - ((value - minimum).toFloat() / range * usableHeight)
                    )
                }

                // Draws one segment between each pair of consecutive points.
                points.zipWithNext().forEach { (start, end) ->
                    drawLine(
                        color = lineColor,
                        start = start,
                        end = end,
                        strokeWidth = 6.dp.toPx()
                    )
                }

                // Dots are drawn after the segments, so they sit on top of the line joints.
                points.forEach { point ->
                    drawCircle(
                        color = lineColor,
                        radius = 5.dp.toPx(),
                        center = point
                    )
                }
            }

            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start) {
                Spacer(Modifier.width(50.dp))
                data.forEach { (label, _) ->
                    Text(
                        label,
                        modifier = Modifier.weight(1f),
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        }
    }
}

@Composable
private fun StationPieChart(values: List<Pair<String, Long>>) {
    // Guarding against a non-positive total keeps the sweep and percent divisions meaningful.
    val total = values.sumOf(Pair<String, Long>::second)
    if (values.isEmpty() || total <= 0L) {
        EmptyCard(stringResource(R.string.no_data))
        return
    }

    // Colours cycle by index modulo six, so a seventh station reuses the first colour. The legend
    // below uses the same index rule, so each legend dot matches its slice.
    val colors = listOf(
        MaterialTheme.colorScheme.primary,
        MaterialTheme.colorScheme.tertiary,
        MaterialTheme.colorScheme.secondary,
        MaterialTheme.colorScheme.error,
        MaterialTheme.colorScheme.inversePrimary,
        MaterialTheme.colorScheme.outline
    )

    Card {
        Column(
            Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Canvas(Modifier.size(220.dp).align(Alignment.CenterHorizontally)) {
                val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    color = android.graphics.Color.WHITE
                    textSize = 14.sp.toPx()
                    textAlign = Paint.Align.CENTER
                    typeface = Typeface.DEFAULT_BOLD
                    setShadowLayer(3f, 0f, 1f, android.graphics.Color.BLACK)
                }

                // An angle of -90 degrees starts the first slice at the top, and slices then run
                // clockwise.
                var start = -90f
                values.forEachIndexed { index, (_, value) ->
                    val sweep = value.toFloat() / total.toFloat() * 360f
                    drawArc(
                        color = colors[index % colors.size],
                        startAngle = start,
                        sweepAngle = sweep,
                        useCenter = true
                    )

                    // Percent labels are drawn only on slices large enough to hold them.
                    val percent = value.toFloat() * 100f / total.toFloat()
                    if (percent >= 7f) {
                        // The label is placed at the slice's middle angle, at 0.31 of the canvas's
                        // smaller side from the centre. The arc fills the canvas, so its radius is
                        // 0.5 of that side.
                        val angle = Math.toRadians((start + sweep / 2f).toDouble())
                        val x = center.x + cos(angle).toFloat() * (size.minDimension * 0.31f)
                        val y = center.y + sin(angle).toFloat() * (size.minDimension * 0.31f)

                        drawIntoCanvas { canvas ->
                            canvas.nativeCanvas.drawText(
                                "${Math.rint(percent.toDouble()).toInt()}%",
                                x,
                                y + labelPaint.textSize / 3f,
                                labelPaint
                            )
                        }
                    }

                    // Each slice starts where the previous one ended.
                    start += sweep
                }
            }

            values.forEachIndexed { index, (name, value) ->
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Canvas(Modifier.size(10.dp)) { drawCircle(colors[index % colors.size]) }
                    Text(name, modifier = Modifier.weight(1f))
                    // Legend percentages are computed in Double and rounded the same way as the
                    // slice labels.
                    Text("${Math.rint(value * 100.0 / total).toInt()}%", fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}

/**
 * Formats a month as a two-digit month and a two-digit year; for example, month 3 of a year ending
 * in 07 gives "03.07".
 */
private fun monthShort(month: YearMonth): String =
    "%02d.%02d".format(month.monthValue, month.year % 100)

// Amounts are stored in minor currency units.
private fun compactMoney(minor: Long, currency: String, millionsText: String, thousandsText: String): String =
    "${compactNumber(minor / 100L, millionsText, thousandsText)} ${Currency.getInstance(currency).getSymbol(Locale.forLanguageTag("ru-RU"))}"

/**
 * Integer division truncates, so 1999999 shows as 1 plus millionsText. Taking abs lets negative
 * values use the same thresholds.
 */
private fun compactNumber(value: Long, millionsText: String, thousandsText: String): String =
    when {
        abs(value) >= 1_000_000L -> "${value / 1_000_000L}$millionsText"
        abs(value) >= 1_000L -> "${value / 1_000L}$thousandsText"
        else -> value.toString()
    }

// Litres per 100 km, measured between consecutive full-tank fills of the same fuel type.
private fun averageFuelConsumption(events: List<CarEvent>): BigDecimal? {
    // Sorting by odometer rather than date pairs each full-tank fill with the next reading along
    // the road. What refilled the tank over that stretch is b's volume plus that of the partial
    // fills after a up to b. Pairs with different fuel types or no volume on b are skipped.
    val all = events.filter { it.type == EventType.FUEL && it.odometerKm != null }
    // Only full-tank fills with a reading mark the ends of measured stretches, ordered along the
    // odometer.
    val fuel = all.filter { it.fullTank }.sortedBy { it.odometerKm }
    // Distance and volume are summed across all valid pairs, so the result is a distance-weighted
    // average rather than a mean of per-stretch figures.
    var distance = 0L; var milliLitres = 0L
    fuel.zipWithNext().forEach { (a, b) ->
        if (a.fuelType == b.fuelType && b.fuelMilliLitres != null) {
            val d = b.odometerKm!! - a.odometerKm!!
            // Skips pairs at the same odometer reading, which would add volume with no distance.
            if (d > 0) {
                // Partial fills count only when strictly after a and up to and including b, and a
                // missing volume counts as zero.
                distance += d; milliLitres += b.fuelMilliLitres + all.filter { !it.fullTank && it.odometerKm!! > a.odometerKm!! && it.odometerKm!! <= b.odometerKm!! }.sumOf { it.fuelMilliLitres ?: 0L }
            }
        }
    }
    // Returns null when no valid pair was found or no volume was recorded, and the summary card
    // then shows a dash.
    return if (distance == 0L || milliLitres == 0L) {
        null
    } else {
        // Converts millilitres per kilometre to litres per 100 km, rounded half-up to two
        // decimals. For example, 40000 mL over 500 km gives 4000000 / 500000 = 8.00.
        BigDecimal(milliLitres)
            .multiply(BigDecimal(100))
            .divide(BigDecimal(distance * 1_000L), 2, RoundingMode.HALF_UP)
    }
}
