/*
 * Imports a backup in place of the existing data. It reopens the chosen Uri on the IO dispatcher,
 * passes the stream to importReplacing, then clears the in-progress flag and the pending import on
 * success, and finally reports the Result.
 */
package ru.brareren.odo

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import ru.brareren.odo.data.BackupPreview
import ru.brareren.odo.data.OdoBackupService

internal suspend fun importBackup(
    context: Context,
    uri: Uri,
    backupService: OdoBackupService,
    importInProgress: MutableState<Boolean>,
    pendingImport: MutableState<Pair<Uri, BackupPreview>?>,
    importSuccess: String,
    showResult: (Result<BackupPreview>, String) -> Unit,
) {
    val result = runCatching {
        withContext(Dispatchers.IO) {
            // If the resolver returns null, error throws and runCatching turns that into a failed
            // Result.
            context.contentResolver.openInputStream(uri)?.use { inputStream ->
                backupService.importReplacing(inputStream)
            } ?: error("Не удалось повторно открыть выбранный файл")
        }
    }
    // Cleared on both success and failure; on failure the pending Uri and preview stay in place.
    importInProgress.value = false
    if (result.isSuccess) {
        pendingImport.value = null
    }
    showResult(result, importSuccess)
}
