/*
 * Room maps this entity to the vehicle_events table, one row per vehicle event. The foreign key
 * cascades deletes, so removing a vehicle removes its events, and vehicleId is indexed for that
 * lookup.
 */
package ru.brareren.odo.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "vehicle_events",
    foreignKeys = [ForeignKey(entity = VehicleEntity::class, parentColumns = ["id"], childColumns = ["vehicleId"], onDelete = ForeignKey.CASCADE)],
    indices = [Index("vehicleId")],
)
/**
 * id defaults to 0 so Room generates the key on insert. epochDay is stored in the date column.
 * fuelStationId alone defaults to null, so callers must pass every other field.
 */
data class EventEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val vehicleId: Long,
    val type: String,
    @ColumnInfo(name = "date") val epochDay: Long,
    val odometerKm: Long?,
    val amountMinor: Long,
    val fuelMilliLitres: Long?,
    val fuelTypeId: Long?,
    val title: String,
    val note: String,
    val fuelStationId: Long? = null,
    val fullTank: Boolean,
    val missedFillUp: Boolean,
)
