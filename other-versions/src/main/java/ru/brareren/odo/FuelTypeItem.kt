/*
 * Builds the fuel-type list rows. Each row shows the fuel type's name, or a shared label when the
 * name is empty, followed by an edit button and a move button. Clicking the row or the edit button
 * stores a rename editor in editorDelegate, the one piece of state every row writes to. The move
 * button hands the view model another fuel type from the same list. Each click handler is a small
 * remembered class, so recomposition reuses it instead of creating a new lambda.
 */
package ru.brareren.odo

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow

import ru.brareren.odo.presentation.MainViewModel

// One list row per fuel type, with edit and move buttons at the end.
internal fun LazyListScope.fuelTypeItems(
    fuelTypes: List<String>,
    vm: MainViewModel,
    editorDelegate: MutableState<FuelTypeEditor?>,
) {
    // Rows carry no explicit key, so every remember below is keyed on fuelType; a slot reused for
    // a different fuel type then rebuilds its actions.
    items(fuelTypes) { fuelType ->
        val selectAction = remember(fuelType) { FuelTypeSelectAction(fuelType, editorDelegate) }
        ListItem(
            headlineContent = { FuelTypeHeadline(fuelType) },
            modifier = Modifier.clickable(onClick = selectAction),
            trailingContent = {
                Row {
                    val editAction = remember(fuelType) { FuelTypeEditAction(fuelType, editorDelegate) }
                    IconButton(onClick = editAction) {
                        Icon(
                            imageVector = Icons.Filled.Edit,
                            contentDescription = strings().edit,
                        )
                    }
                    // Keyed on the list as well as the entry, because the action keeps the whole
                    // list to pick a different fuel type, and that pick must come from the current
                    // list.
                    val moveAction = remember(vm, fuelTypes, fuelType) {
                        FuelTypeMoveAction(vm, fuelTypes, fuelType)
                    }
                    // Only enabled while there is another fuel type to use instead.
                    IconButton(onClick = moveAction, enabled = fuelTypes.size > 1) {
                        Icon(
                            imageVector = MoveDown,
                            contentDescription = strings().groupMove,
                        )
                    }
                }
            },
        )
    }
}

@Composable
private fun FuelTypeHeadline(fuelType: String) {
    // An empty name has no text to show, so "" displays otherFuelTypeLabel, while "AI-95" is shown
    // unchanged.
    val text = if (fuelType.isEmpty()) strings().otherFuelTypeLabel else fuelType
    // Long names are cut to one line with an ellipsis, so the row stays one line high next to its
    // trailing buttons.
    Text(
        text = text,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

/**
 * Whatever editor delegate already holds is replaced; the row click and the edit button share this
 * behaviour.
 */
@Stable
private class FuelTypeSelectAction(
    private val fuelType: String,
    private val editorDelegate: MutableState<FuelTypeEditor?>,
) : () -> Unit {
    override fun invoke() {
        editorDelegate.value = FuelTypeEditor.rename(fuelType)
    }
}

@Stable
private class FuelTypeEditAction(
    private val fuelType: String,
    private val editorDelegate: MutableState<FuelTypeEditor?>,
) : () -> Unit {
    override fun invoke() {
        editorDelegate.value = FuelTypeEditor.rename(fuelType)
    }
}

@Stable
private class FuelTypeMoveAction(
    private val vm: MainViewModel,
    private val fuelTypes: List<String>,
    private val fuelType: String,
) : () -> Unit {
    override fun invoke() {
        // Given fuelTypes ["A", "B"] and fuelType "A", the view model receives whatever
        // firstOtherFuelType returns for that list and entry.
        vm.selectFuelTypeGroup(firstOtherFuelType(fuelTypes, fuelType))
    }
}
