/*
 * Runs as a background WorkManager job that posts one notification per due reminder and then flags
 * that reminder as notified. doWork reads the settings first and stops early if notifications are
 * off or the runtime permission is missing. Otherwise it ensures the channel exists, loads pending
 * reminders from the dao and asks shouldNotify about each one. It stores notificationSent = true
 * for every reminder it posts. schedule registers a twelve-hour repeating check, and checkNow
 * queues an immediate single run for when data changes.
 */
package ru.brareren.odo.data

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import java.time.LocalDate
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import ru.brareren.odo.MainActivity
import ru.brareren.odo.R

class ReminderWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        val settings = SettingsRepository(applicationContext).settings.first()
        // Ending with success rather than retry means WorkManager does not re-run this attempt,
        // and the periodic job simply checks again next period.
        if (!settings.notifications) return Result.success()
        // The POST_NOTIFICATIONS runtime permission exists only from API 33, so older versions
        // skip this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) return Result.success()
        val db = OdoDatabaseHolder.get(applicationContext)
        val nm = applicationContext.getSystemService(NotificationManager::class.java)
        // Creating a channel whose id already exists leaves it in place and only refreshes its
        // label, so repeating this on every run is harmless.
        nm.createNotificationChannel(
            NotificationChannel(CHANNEL, applicationContext.getString(R.string.notification_channel_reminders), NotificationManager.IMPORTANCE_DEFAULT)
        )
        val dao = db.dao()
        val today = LocalDate.now()
        // Reminders already notified are skipped, so each one fires once until notificationSent is
        // cleared; completed ones are skipped too.
        val reminders = dao.pendingReminders().filter { !it.notificationSent && !it.completed }
        for (r in reminders) {
            if (shouldNotify(r, today)) {
                val openIntent = Intent(applicationContext, MainActivity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .putExtra(MainActivity.EXTRA_OPEN_MAINTENANCE, true)
                // The reminder id is used as the request code, giving each reminder its own
                // PendingIntent. With a shared code, FLAG_UPDATE_CURRENT would rewrite the intent
                // already handed to an earlier notification.
                val pendingIntent = PendingIntent.getActivity(
                    applicationContext,
                    r.id.toInt(),
                    openIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                )
                // The notification id is the reminder id, so posting again for the same reminder
                // replaces its notification instead of stacking a new one.
                NotificationManagerCompat.from(applicationContext).notify(
                    r.id.toInt(),
                    NotificationCompat.Builder(applicationContext, CHANNEL)
                        .setSmallIcon(R.drawable.ic_launcher_monochrome)
                        .setContentTitle(r.title)
                        .setContentText(applicationContext.getString(R.string.notification_due_date))
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .setCategory(NotificationCompat.CATEGORY_REMINDER)
                        .build(),
                )
                // The flag is saved only after posting. If the job stops between the two steps,
                // the next run posts the reminder again instead of losing it.
                dao.updateReminder(r.copy(notificationSent = true))
            }
        }
        return Result.success()
    }

    companion object {
        const val CHANNEL = "odo_reminders"
        fun schedule(context: Context) {
            // KEEP leaves an already queued periodic job and its timing untouched, so calling
            // schedule repeatedly does not restart the twelve-hour cycle.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork("reminder-check", ExistingPeriodicWorkPolicy.KEEP, PeriodicWorkRequestBuilder<ReminderWorker>(12, TimeUnit.HOURS).build())
        }
        fun checkNow(context: Context) {
            // REPLACE cancels a still-pending immediate check before queuing a new one, so rapid
            // repeated calls end up as a single run.
            WorkManager.getInstance(context).enqueueUniqueWork(
                "reminder-check-now",
                ExistingWorkPolicy.REPLACE,
                OneTimeWorkRequestBuilder<ReminderWorker>().build(),
            )
        }
    }
}
