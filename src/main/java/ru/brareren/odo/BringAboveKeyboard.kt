package ru.brareren.odo

import androidx.compose.foundation.relocation.BringIntoViewRequester
import kotlinx.coroutines.delay

/**
 * Takes at least 250 ms; cancellation during the delay skips the scroll.
 */
internal suspend fun bringAboveKeyboard(requester: BringIntoViewRequester) {
    // Небольшая пауза перед прокруткой, пока появляется клавиатура.
    delay(250)
    requester.bringIntoView()
}
