/*
 * Callback that opens the editor for its reminder by storing that reminder's id in the shared
 * editorId state.
 */
package ru.brareren.odo

import androidx.compose.runtime.MutableState
import ru.brareren.odo.domain.Reminder

internal class OpenReminderEditorAction(
    private val reminder: Reminder,
    private val editorId: MutableState<Long?>
) : () -> Unit {
    override fun invoke() {
        editorId.value = reminder.id
    }
}
