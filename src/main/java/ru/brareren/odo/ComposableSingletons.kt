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

// Shared composable lambdas used by the history screen.
internal object `ComposableSingletons$HistoryScreenKt` {
    /**
     * Each val holds one lambda created once with the object, so every access returns the same
     * instance. Text is still looked up through stringResource each time the lambda composes, so
     * it follows the current configuration.
     */
    internal val `lambda$-707950392`: @Composable () -> Unit = {
        Icon(
            Icons.Default.Add,
            stringResource(R.string.action_add)
        )
    }

    internal val `lambda$1280554973`: @Composable () -> Unit = {
        Text(stringResource(R.string.vehicle))
    }

    /**
     * The LazyItemScope receiver means this can only serve as item content inside a lazy list, not
     * as a plain slot.
     */
    internal val `lambda$-996705811`: @Composable LazyItemScope.() -> Unit = {
        EmptyCard(stringResource(R.string.history_add_first_vehicle))
    }

    /**
     * This header and the one for nav_history share weight and style. Keep them in step so the two
     * sections read alike.
     */
    internal val `lambda$44885649`: @Composable LazyItemScope.() -> Unit = {
        Text(
            stringResource(R.string.history_service_soon),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleLarge
        )
    }

    internal val `lambda$-960807480`: @Composable LazyItemScope.() -> Unit = {
        HorizontalDivider(Modifier.padding(vertical = 4.dp))
    }

    internal val `lambda$525085640`: @Composable LazyItemScope.() -> Unit = {
        Text(
            stringResource(R.string.nav_history),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleLarge
        )
    }

    internal val `lambda$-1623315191`: @Composable LazyItemScope.() -> Unit = {
        EmptyCard(stringResource(R.string.history_empty))
    }

    internal val `lambda$415159601`: @Composable () -> Unit = {
        Text(stringResource(R.string.maintenance_work))
    }

    /**
     * A null contentDescription makes accessibility services skip this icon. Icons that carry
     * their own meaning pass a string resource instead.
     */
    internal val `lambda$-364553419`: @Composable () -> Unit = {
        Icon(Icons.Default.Build, null)
    }

    /**
     * The RowScope receiver limits this to slots that lay out their content in a Row.
     */
    internal val `lambda$877038484`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.maintenance_complete))
    }

    internal val `lambda$1384845951`: @Composable () -> Unit = {
        Text(stringResource(R.string.action_edit))
    }

    internal val `lambda$-289106238`: @Composable () -> Unit = {
        Icon(Icons.Default.Edit, null)
    }

    internal val `lambda$-924969866`: @Composable () -> Unit = {
        Text(stringResource(R.string.action_delete))
    }

    internal val `lambda$1019712505`: @Composable () -> Unit = {
        Icon(Icons.Default.Delete, null)
    }

    internal val `lambda$-1426019748`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.action_save))
    }

    internal val `lambda$468314138`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.action_cancel))
    }

    internal val `lambda$20962372`: @Composable () -> Unit = {
        Text(stringResource(R.string.field_date))
    }

    /**
     * This icon is announced through change_date, unlike the decorative null-described icons.
     */
    internal val `lambda$-1725398747`: @Composable () -> Unit = {
        Icon(
            Icons.Default.CalendarMonth,
            stringResource(R.string.change_date)
        )
    }

    internal val `lambda$-1878709815`: @Composable () -> Unit = {
        Text(stringResource(R.string.field_title))
    }

    internal val `lambda$355822445`: @Composable () -> Unit = {
        Text(stringResource(R.string.field_mileage_km))
    }

    internal val `lambda$131951538`: @Composable () -> Unit = {
        Text(stringResource(R.string.field_cost))
    }

    internal val `lambda$-1054249596`: @Composable () -> Unit = {
        Text(stringResource(R.string.suffix_rubles))
    }

    internal val `lambda$938509659`: @Composable () -> Unit = {
        Text(stringResource(R.string.field_volume))
    }

    internal val `lambda$-834446675`: @Composable () -> Unit = {
        Text(stringResource(R.string.suffix_liters))
    }

    internal val `lambda$767670202`: @Composable () -> Unit = {
        Text(stringResource(R.string.field_price_per_liter))
    }

    internal val `lambda$-1005286132`: @Composable () -> Unit = {
        Text(stringResource(R.string.suffix_rubles_per_liter))
    }

    internal val `lambda$1921007196`: @Composable () -> Unit = {
        Text(stringResource(R.string.field_station))
    }

    internal val `lambda$1522294429`: @Composable () -> Unit = {
        Text(stringResource(R.string.field_station_example))
    }

    internal val `lambda$-1336381124`: @Composable () -> Unit = {
        Icon(
            Icons.Default.StarBorder,
            stringResource(R.string.station_add_popular)
        )
    }

    internal val `lambda$-2060888699`: @Composable () -> Unit = {
        Text(stringResource(R.string.field_fuel))
    }

    internal val `lambda$330547817`: @Composable () -> Unit = {
        Text(stringResource(R.string.field_amount))
    }

    /**
     * Decorative only. The warning meaning has to come from the text shown with it.
     */
    internal val `lambda$-1874293967`: @Composable () -> Unit = {
        Icon(Icons.Default.Warning, null)
    }

    internal val `lambda$-1589158064`: @Composable () -> Unit = {
        Text(stringResource(R.string.mileage_lower_title))
    }

    internal val `lambda$534736631`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.mileage_save_anyway))
    }

    /**
     * The values at 98, 180 and 188 all read action_cancel. Editing that resource changes all
     * three, while replacing just one lambda changes only its own slot.
     */
    internal val `lambda$1105008437`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.action_cancel))
    }

    internal val `lambda$-456180574`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.action_done))
    }

    internal val `lambda$-366120284`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.action_cancel))
    }
}
