/*
 * Supplies fixed Compose slot content (labels, icons, section headers and empty-state cards) as
 * lambdas that screens pass into Material 3 components and lazy lists. Each lambda is created
 * once, when the object is first used, so every call site gets the same instance instead of a new
 * lambda on each recomposition. Text is read through stringResource at composition time, so it
 * follows the current locale and configuration. The receiver type decides where each lambda fits:
 * plain ones go into label, icon and suffix parameters, RowScope ones into button content, and
 * LazyItemScope ones into list items.
 */
package ru.brareren.odo

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Shared composable lambdas used by the history screen (and the maintenance list's menu).
internal object HistorySlots {
    /**
     * The content description gives this icon a spoken label for accessibility services, unlike
     * the icons below that pass null.
     */
    internal val addEventIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Add,
            stringResource(R.string.action_add)
        )
    }

    internal val vehicleLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.vehicle))
    }

    /**
     * The LazyItemScope receiver lets this be passed straight to a lazy list item; the wording
     * comes from history_add_first_vehicle and is handed to EmptyCard.
     */
    internal val addFirstVehicleCard: @Composable LazyItemScope.() -> Unit = {
        EmptyCard(stringResource(R.string.history_add_first_vehicle))
    }

    /**
     * Styled the same way as historyHeader, so change both if the two section headings should keep
     * matching.
     */
    internal val serviceSoonHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            stringResource(R.string.history_service_soon),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleLarge
        )
    }

    /**
     * The 4.dp vertical padding adds space above and below the divider, separating the
     * service-soon block from what follows.
     */
    internal val serviceSoonDivider: @Composable LazyItemScope.() -> Unit = {
        HorizontalDivider(Modifier.padding(vertical = 4.dp))
    }

    internal val historyHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            stringResource(R.string.nav_history),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleLarge
        )
    }

    /**
     * Same EmptyCard call as addFirstVehicleCard, but with history_empty text.
     */
    internal val emptyHistoryCard: @Composable LazyItemScope.() -> Unit = {
        EmptyCard(stringResource(R.string.history_empty))
    }

    internal val maintenanceWorkLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.maintenance_work))
    }

    /**
     * A null content description marks the icon as decorative, so accessibility services skip it
     * and the neighbouring text must carry the meaning.
     */
    internal val maintenanceIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Build, null)
    }

    /**
     * The RowScope receiver matches the content slot of Material 3 buttons, so this can be passed
     * directly as a button's content.
     */
    internal val completeLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.maintenance_complete))
    }

    internal val editLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.action_edit))
    }

    internal val editIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Edit, null)
    }

    internal val deleteLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.action_delete))
    }

    internal val deleteIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Delete, null)
    }

    internal val saveLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.action_save))
    }

    internal val eventCancelLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.action_cancel))
    }

    internal val dateLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.field_date))
    }

    /**
     * This icon carries a content description from change_date, so the calendar icon has a spoken
     * label.
     */
    internal val changeDateIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.CalendarMonth,
            stringResource(R.string.change_date)
        )
    }

    internal val titleLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.field_title))
    }

    internal val mileageLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.field_mileage_km))
    }

    internal val costLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.field_cost))
    }

    /**
     * Matches the shape of a text field's suffix parameter; the unit wording lives only in
     * suffix_rubles, so changing it needs no code change.
     */
    internal val rublesSuffix: @Composable () -> Unit = {
        Text(stringResource(R.string.suffix_rubles))
    }

    internal val volumeLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.field_volume))
    }

    internal val litresSuffix: @Composable () -> Unit = {
        Text(stringResource(R.string.suffix_liters))
    }

    internal val pricePerLitreLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.field_price_per_liter))
    }

    internal val rublesPerLitreSuffix: @Composable () -> Unit = {
        Text(stringResource(R.string.suffix_rubles_per_liter))
    }

    internal val stationLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.field_station))
    }

    /**
     * This is kept apart from stationLabel and reads field_station_example, so the two texts can
     * fill different slots and be edited independently.
     */
    internal val stationExample: @Composable () -> Unit = {
        Text(stringResource(R.string.field_station_example))
    }

    /**
     * Unlike most icons here, this one has a content description, read from station_add_popular.
     */
    internal val addPopularStationIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.StarBorder,
            stringResource(R.string.station_add_popular)
        )
    }

    internal val fuelLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.field_fuel))
    }

    internal val amountLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.field_amount))
    }

    /**
     * This is decorative like maintenanceIcon, because of the null description.
     */
    internal val warningIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Warning, null)
    }

    internal val lowerMileageTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.mileage_lower_title))
    }

    /**
     * The RowScope receiver lets it serve as button content, the same as the other action labels
     * here.
     */
    internal val saveAnywayLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.mileage_save_anyway))
    }

    /**
     * eventCancelLabel, this and datePickerCancelLabel all read action_cancel. Editing that resource
     * changes all three, while replacing just one lambda changes only its own slot.
     */
    internal val lowerMileageCancelLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.action_cancel))
    }

    internal val doneLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.action_done))
    }

    /**
     * This shares action_cancel with the other cancel labels; the note on lowerMileageCancelLabel
     * covers how edits spread.
     */
    internal val datePickerCancelLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.action_cancel))
    }
}
