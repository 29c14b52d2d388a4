/*
 * Summarises a backup as its creation instant plus vehicle, event and reminder counts.
 */
package ru.brareren.odo.data

import java.time.Instant

data class BackupPreview(
    val createdAt: Instant,
    val vehicleCount: Int,
    val eventCount: Int,
    val reminderCount: Int,
)
