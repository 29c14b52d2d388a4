/*
 * Checks the reports screen. Fuel and service events are stored for one vehicle, and then the
 * totals, the consumption and the station shares are read from the main tab and the fuel tab. With
 * no events at all, both tabs show the no-data text.
 */
package ru.brareren.odo

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import ru.brareren.odo.domain.CarEvent
import ru.brareren.odo.domain.EventType

@RunWith(AndroidJUnit4::class)
class ReportsTest {
    @get:Rule(order = 0)
    val reset = OdoTestRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private fun openReports() = compose.onNodeWithContentDescription(compose.s(R.string.nav_reports)).performClick()

    @Test
    fun mainAndFuelTabsSumTheActiveVehicle() {
        val id = addVehicle(odometerKm = 9_000)
        runBlocking {
            val day = LocalDate.of(2026, 5, 1)
            // Builds a FUEL event a given number of days after 1 May 2026. Rubles become minor
            // units (×100) and litres become millilitres (×1000).
            fun fuel(days: Long, km: Long, litres: Long, rubles: Long, station: String, full: Boolean = true) = CarEvent(
                vehicleId = id, type = EventType.FUEL, date = day.plusDays(days), odometerKm = km, amountMinor = rubles * 100,
                fuelMilliLitres = litres * 1000, fuelType = "АИ-95", title = "", fuelStation = station, fullTank = full,
            )
            repository.saveEvent(fuel(0, 10_000, 40, 2_000, "A"))
            repository.saveEvent(fuel(5, 10_200, 10, 500, "A", full = false))
            repository.saveEvent(fuel(10, 10_500, 35, 1_750, "A"))
            repository.saveEvent(fuel(20, 11_000, 40, 2_400, "B"))
            repository.saveEvent(CarEvent(vehicleId = id, type = EventType.SERVICE, date = day.plusDays(25), odometerKm = 11_100, amountMinor = 500_000, title = "ТО"))
        }
        openReports()
        // 2000 + 500 + 1750 + 2400 + 5000 ₽; 85 l, the partial fill's too, over the 1000 km between the first and the last full tank.
        compose.waitForText(money(1_165_000, "RUB"))
        // 85 l over 1000 km gives 85 / 1000 × 100 = 8.50 l per 100 km. The first fill's own 40 l
        // is not counted.
        compose.onNodeWithText("8.50").assertExists()

        compose.onNodeWithText(compose.s(R.string.reports_fuel)).performClick()
        // The fuel tab counts only the four fills: 2000 + 500 + 1750 + 2400 = 6650 ₽, so the 5000
        // ₽ service is excluded.
        compose.waitForText(money(665_000, "RUB"))
        // Station shares: 4250 of 6650 ₽ is 64 %, 2400 is 36 %.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("64%"))
        compose.onNodeWithText("36%").assertExists()
    }

    @Test
    fun withoutEventsBothTabsSayNoData() {
        openReports()
        compose.waitForText(compose.s(R.string.no_data))
        compose.onNodeWithText(compose.s(R.string.reports_fuel)).performClick()
        compose.waitForText(compose.s(R.string.no_data))
    }
}
