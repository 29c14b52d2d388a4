package ru.brareren.odo.data

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import ru.brareren.odo.domain.FuelType

object OdoDatabaseHolder {
    @Volatile private var value: OdoDatabase? = null
    /**
     * The volatile read skips the lock once built; the second check stops two threads opening
     * separate databases.
     */
    fun get(context: Context): OdoDatabase = value ?: synchronized(this) {
        value ?: Room.databaseBuilder(context, OdoDatabase::class.java, "odo.db")
            .addCallback(object : RoomDatabase.Callback() {
                // Seeds the fuel type table with the built-in types on first creation
                override fun onCreate(db: SupportSQLiteDatabase) {
                    // Runs only on file creation, so names keep the locale active then.
                    FuelType.entries.forEach { type ->
                        db.execSQL("INSERT INTO fuel_types(name, enabled) VALUES(?, 1)", arrayOf(context.getString(type.titleRes)))
                    }
                }
            })
            // No earlier schema is kept to migrate from: an older file is recreated empty.
            .fallbackToDestructiveMigration()
            .build()
            .also { value = it }
    }
}
