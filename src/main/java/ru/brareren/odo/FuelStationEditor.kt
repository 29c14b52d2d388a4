package ru.brareren.odo

/**
 * Defaults give null original and empty value; equality compares both fields.
 */
private data class FuelStationEditor(
    val original: String? = null,
    val value: String = ""
)
