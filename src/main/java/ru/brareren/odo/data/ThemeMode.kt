/*
 * Theme choices are persisted by name, so renaming a constant makes saved values fall back to
 * SYSTEM.
 */
package ru.brareren.odo.data

enum class ThemeMode { SYSTEM, LIGHT, DARK }
