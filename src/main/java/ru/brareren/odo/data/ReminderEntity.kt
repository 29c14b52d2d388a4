/*
 * Defines the Room row for a reminder that belongs to a vehicle. Deleting the vehicle also deletes
 * its reminders through the cascading foreign key, and the index on vehicleId speeds up
 * per-vehicle lookups.
 */
package ru.brareren.odo.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "reminders",
    foreignKeys = [ForeignKey(entity = VehicleEntity::class, parentColumns = ["id"], childColumns = ["vehicleId"], onDelete = ForeignKey.CASCADE)],
    indices = [Index("vehicleId")],
)
data class ReminderEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val vehicleId: Long,
    val title: String,
    @ColumnInfo(name = "dueDate") val dueEpochDay: Long?,
    val dueOdometerKm: Long?,
    val completed: Boolean = false,
    val intervalKm: Long?,
    val intervalMonths: Int?,
    val warningKm: Long = 500,
    val notificationSent: Boolean = false,
)
