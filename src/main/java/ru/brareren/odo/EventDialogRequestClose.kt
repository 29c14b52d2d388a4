/*
 * No-argument callback that forwards the unsaved-changes flag captured at construction, the close
 * action and the discard-confirmation state to requestClose.
 */
package ru.brareren.odo

import androidx.compose.runtime.MutableState

internal class EventDialogRequestClose(
    private val hasUnsavedChanges: Boolean,
    private val close: () -> Unit,
    private val confirmDiscard: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        requestClose(
            hasUnsavedChanges,
            close,
            confirmDiscard,
        )
    }
}
