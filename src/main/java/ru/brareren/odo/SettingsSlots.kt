/*
 * Supplies reusable Compose slot contents for the settings screens as top-level lambda values.
 * Each lambda is created once, when the file's values are initialized, and is then passed by
 * reference into components that take a slot parameter. The receiver type decides where a lambda
 * may go: plain lambdas fill title, icon and label slots, LazyItemScope lambdas act as items of a
 * lazy list, and RowScope lambdas fill button content rows. Every text comes from a string
 * resource resolved during composition, so it follows the current configuration, except the about
 * item's fixed literal.
 */
package ru.brareren.odo

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Notifications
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

/**
 * Passing this shared instance instead of a new inline lambda gives the receiving component the
 * same object on every recomposition. The resource lookup happens only when the slot is actually
 * composed.
 */
internal val notificationsLabel: @Composable (() -> Unit) = @Composable { Text(text = stringResource(R.string.settings_notifications)) }

/**
 * A null content description marks the icon as decorative, so accessibility services skip it.
 */
internal val notificationsIcon: @Composable (() -> Unit) = @Composable { Icon(Icons.Default.Notifications, contentDescription = null) }

/**
 * The LazyItemScope receiver means this can only be used as the content of a lazy list item. The 8
 * dp vertical padding adds 8 dp above and 8 dp below the line, 16 dp of spacing in total.
 */
internal val firstDivider: @Composable (LazyItemScope.() -> Unit) = @Composable {
    HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
}

/**
 * Draws the same divider as firstDivider but is a separate value, so changing the spacing of one
 * leaves the other as it is.
 */
internal val secondDivider: @Composable (LazyItemScope.() -> Unit) = @Composable {
    HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
}

/**
 * SettingsItem receives its title from resources but its value as the fixed literal written here.
 * That text is never translated or updated automatically and has to be edited in place.
 */
internal val aboutItem: @Composable (LazyItemScope.() -> Unit) = @Composable {
    SettingsItem(stringResource(R.string.settings_about), "Odo 0.2", Icons.Default.Info)
}

internal val importConfirmTitle: @Composable (() -> Unit) = @Composable { Text(text = stringResource(R.string.backup_import_confirm_title)) }

/**
 * The RowScope receiver matches the content slot of Material 3 buttons, which lay their children
 * out in a row. Here a single Text child fills that row.
 */
internal val replaceDataLabel: @Composable (RowScope.() -> Unit) = @Composable { Text(text = stringResource(R.string.backup_replace_data)) }

internal val importCancelLabel: @Composable (RowScope.() -> Unit) = @Composable { Text(text = stringResource(R.string.action_cancel)) }

internal val themeLabel: @Composable (() -> Unit) = @Composable { Text(text = stringResource(R.string.settings_theme)) }

/**
 * The auto-mirrored arrow flips in right-to-left layouts. Unlike the decorative icons in this
 * file, it carries a spoken description for the back action.
 */
internal val themeBackIcon: @Composable (() -> Unit) = @Composable { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.action_back)) }

/**
 * Gives the add icon a content description, unlike notificationsIcon, so accessibility services
 * can announce it.
 */
internal val fuelTypeAddIcon: @Composable (() -> Unit) = @Composable { Icon(Icons.Default.Add, contentDescription = stringResource(R.string.action_add)) }

internal val fuelTypesLabel: @Composable (() -> Unit) = @Composable { Text(text = stringResource(R.string.settings_fuel_types)) }

internal val fuelTypesBackIcon: @Composable (() -> Unit) = @Composable { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.action_back)) }

internal val fuelTypeRenameIcon: @Composable (() -> Unit) = @Composable { Icon(Icons.Default.Edit, contentDescription = stringResource(R.string.action_rename)) }

internal val fuelTypeDeleteIcon: @Composable (() -> Unit) = @Composable { Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.action_delete)) }

internal val fuelTypeTitleLabel: @Composable (() -> Unit) = @Composable { Text(text = stringResource(R.string.field_title)) }

internal val fuelTypeSaveLabel: @Composable (RowScope.() -> Unit) = @Composable { Text(text = stringResource(R.string.action_save)) }

internal val fuelTypeCancelLabel: @Composable (RowScope.() -> Unit) = @Composable { Text(text = stringResource(R.string.action_cancel)) }

internal val stationAddIcon: @Composable (() -> Unit) = @Composable { Icon(Icons.Default.Add, contentDescription = stringResource(R.string.action_add)) }

internal val popularStationsLabel: @Composable (() -> Unit) = @Composable { Text(text = stringResource(R.string.settings_popular_stations)) }

internal val stationsBackIcon: @Composable (() -> Unit) = @Composable { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.action_back)) }

/**
 * EmptyCard receives the already resolved message string, so the card's text follows the current
 * locale.
 */
internal val stationEmptyCard: @Composable (LazyItemScope.() -> Unit) = @Composable { EmptyCard(stringResource(R.string.station_empty)) }

internal val stationRenameIcon: @Composable (() -> Unit) = @Composable { Icon(Icons.Default.Edit, contentDescription = stringResource(R.string.action_rename)) }

internal val stationDeleteIcon: @Composable (() -> Unit) = @Composable { Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.action_delete)) }

internal val stationTitleLabel: @Composable (() -> Unit) = @Composable { Text(text = stringResource(R.string.field_title)) }

internal val stationSaveLabel: @Composable (RowScope.() -> Unit) = @Composable { Text(text = stringResource(R.string.action_save)) }

internal val stationCancelLabel: @Composable (RowScope.() -> Unit) = @Composable { Text(text = stringResource(R.string.action_cancel)) }

internal val vehiclesLabel: @Composable (() -> Unit) = @Composable { Text(text = stringResource(R.string.settings_vehicles)) }

internal val vehiclesBackIcon: @Composable (() -> Unit) = @Composable { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.action_back)) }

internal val vehicleDeleteIcon: @Composable (() -> Unit) = @Composable { Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.action_delete)) }

/**
 * Children appear in declaration order within the button row: the icon, then an 8 dp spacer, then
 * the label. The icon has no description because the text next to it already names the action.
 */
internal val addVehicleOutlined: @Composable (RowScope.() -> Unit) = @Composable {
    Icon(Icons.Default.Add, contentDescription = null)
    Spacer(Modifier.width(8.dp))
    Text(stringResource(R.string.vehicle_add))
}

/**
 * The warning icon has no content description, so any meaning it carries must come from text shown
 * with it.
 */
internal val warningIcon: @Composable (() -> Unit) = @Composable { Icon(Icons.Default.Warning, contentDescription = null) }

internal val deleteTitleLabel: @Composable (() -> Unit) = @Composable { Text(text = stringResource(R.string.vehicle_delete_title)) }

internal val deleteLabel: @Composable (RowScope.() -> Unit) = @Composable { Text(text = stringResource(R.string.action_delete)) }

internal val vehicleDeleteCancelLabel: @Composable (RowScope.() -> Unit) = @Composable { Text(text = stringResource(R.string.action_cancel)) }

internal val vehicleSaveLabel: @Composable (RowScope.() -> Unit) = @Composable { Text(text = stringResource(R.string.action_save)) }

internal val vehicleAddCancelLabel: @Composable (RowScope.() -> Unit) = @Composable { Text(text = stringResource(R.string.action_cancel)) }

internal val vehicleLabel: @Composable (() -> Unit) = @Composable { Text(text = stringResource(R.string.vehicle)) }

/**
 * Uses the generic field_title string, the same one used by the fuel type and station title
 * labels, so editing that resource changes all three.
 */
internal val vehicleNameLabel: @Composable (() -> Unit) = @Composable { Text(text = stringResource(R.string.field_title)) }

internal val vehicleNameExample: @Composable (() -> Unit) = @Composable { Text(text = stringResource(R.string.vehicle_name_example)) }

internal val optionalLabel: @Composable (() -> Unit) = @Composable { Text(text = stringResource(R.string.optional)) }

internal val makeRequiredLabel: @Composable (() -> Unit) = @Composable { Text(text = stringResource(R.string.vehicle_make_required)) }

internal val modelRequiredLabel: @Composable (() -> Unit) = @Composable { Text(text = stringResource(R.string.vehicle_model_required)) }

internal val mileageRequiredLabel: @Composable (() -> Unit) = @Composable { Text(text = stringResource(R.string.vehicle_mileage_required)) }

/**
 * The title is padded 16 dp horizontally and 12 dp vertically inside its list item. The explicit
 * Bold weight overrides whatever weight headlineMedium has in the current theme.
 */
internal val navSettingsTitle: @Composable (LazyItemScope.() -> Unit) = @Composable {
    Text(
        text = stringResource(R.string.nav_settings),
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
        style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold
    )
}
