/*
 * Disposal result that puts the window's previous soft-input mode back; with a null previous mode
 * it does nothing.
 */
package ru.brareren.odo

import android.view.Window
import androidx.compose.runtime.DisposableEffectResult

internal class SoftInputModeRestore(
    private val previousMode: Int?,
    private val window: Window,
) : DisposableEffectResult {
    override fun dispose() {
        previousMode?.let { previous -> window.setSoftInputMode(previous) }
    }
}
