package ru.brareren.odo.data

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * Entity changes need a higher version; the holder registers no migrations and recreates an older file.
 */
@Database(
    entities = [VehicleEntity::class, EventEntity::class, ReminderEntity::class, FuelTypeEntity::class, FuelStationEntity::class],
    version = 3,
    exportSchema = false,
)
abstract class OdoDatabase : RoomDatabase() {
    abstract fun dao(): OdoDao
}
