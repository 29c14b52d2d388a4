/*
 * Defines three fixed constants, AMOUNT, VOLUME and PRICE, carrying no extra data.
 */
package ru.brareren.odo

enum class FuelInput {
    AMOUNT,
    VOLUME,
    PRICE
}
