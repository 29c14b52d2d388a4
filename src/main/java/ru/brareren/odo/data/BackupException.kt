/*
 * Carries a backup error message with an optional underlying cause passed to Exception.
 */
package ru.brareren.odo.data

class BackupException(message: String, cause: Throwable? = null) : Exception(message, cause)
