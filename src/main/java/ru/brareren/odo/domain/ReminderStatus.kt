/*
 * Status values for a reminder, with UPCOMING first in declaration order.
 */
package ru.brareren.odo.domain

enum class ReminderStatus { UPCOMING, SOON, DUE }
