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
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import ru.brareren.odo.data.OdoRepository
import ru.brareren.odo.domain.CarEvent
import ru.brareren.odo.domain.EventType
import ru.brareren.odo.domain.Vehicle

@RunWith(AndroidJUnit4::class)
class ReportsTest {
    @get:Rule(order = 0)
    val reset = OdoTestRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private fun text(id: Int) = compose.activity.getString(id)

    private fun openReports() = compose.onNodeWithContentDescription(text(R.string.nav_reports)).performClick()

    private fun shows(value: String) = compose.waitUntil(5_000) {
        compose.onAllNodes(hasText(value)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun mainAndFuelTabsSumTheActiveVehicle() {
        runBlocking {
            val repository = GlobalContext.get().get<OdoRepository>()
            repository.saveVehicle(Vehicle(make = "Lada", model = "Vesta", odometerKm = 9_000, fuels = emptySet()))
            val id = repository.vehicles().first().single().id
            val day = LocalDate.of(2026, 5, 1)
            fun fuel(days: Long, km: Long, litres: Long, rubles: Long, station: String) = CarEvent(
                vehicleId = id, type = EventType.FUEL, date = day.plusDays(days), odometerKm = km, amountMinor = rubles * 100,
                fuelMilliLitres = litres * 1000, fuelType = "АИ-95", title = "", fuelStation = station, fullTank = true,
            )
            repository.saveEvent(fuel(0, 10_000, 40, 2_000, "A"))
            repository.saveEvent(fuel(10, 10_500, 35, 1_750, "A"))
            repository.saveEvent(fuel(20, 11_000, 40, 2_400, "B"))
            repository.saveEvent(CarEvent(vehicleId = id, type = EventType.SERVICE, date = day.plusDays(25), odometerKm = 11_100, amountMinor = 500_000, title = "ТО"))
        }
        openReports()
        // 2000 + 1750 + 2400 + 5000 ₽; 75 l over the 1000 km between the first and the last full tank.
        shows(money(1_115_000, "RUB"))
        compose.onNodeWithText("7.50").assertExists()

        compose.onNodeWithText(text(R.string.reports_fuel)).performClick()
        shows(money(615_000, "RUB"))
        // Station shares: 3750 of 6150 ₽ is 61 %, 2400 is 39 %.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("61%"))
        compose.onNodeWithText("39%").assertExists()
    }

    @Test
    fun withoutEventsBothTabsSayNoData() {
        openReports()
        shows(text(R.string.no_data))
        compose.onNodeWithText(text(R.string.reports_fuel)).performClick()
        shows(text(R.string.no_data))
    }
}
