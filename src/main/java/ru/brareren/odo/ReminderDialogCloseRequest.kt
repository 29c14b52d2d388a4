package ru.brareren.odo

import androidx.compose.runtime.MutableState

/**
 * hasUnsavedChanges is fixed at construction, so a new instance is needed whenever the input
 * changes.
 */
internal class ReminderDialogCloseRequest(
    private val hasUnsavedChanges: Boolean,
    private val close: () -> Unit,
    private val confirmDiscard: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Ask before discarding unsaved input, otherwise close right away
        if (hasUnsavedChanges) {
            confirmDiscard.value = true
        } else {
            close()
        }
    }
}
