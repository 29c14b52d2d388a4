package ru.brareren.odo

/**
 * File-private, so visible only here; copy() can change value alone.
 */
private data class FuelTypeEditor(
    val original: String? = null,
    val value: String = ""
)
