/*
 * Packs the whole database snapshot from OdoDao into one binary entry inside a zip archive and
 * reads such archives back. export writes a header of signature, format version and creation time,
 * then five count-prefixed sections in a fixed order: vehicles, events, reminders, fuel types and
 * fuel stations. inspect and importReplacing both go through read, which finds the entry, decodes
 * the sections in that same order, checks ids and cross-references, and only then returns.
 * importReplacing gives the snapshot to the DAO only after all of these checks pass, and every
 * public method reports counts through BackupPreview.
 */
package ru.brareren.odo.data

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.time.Instant
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

class OdoBackupService(private val dao: OdoDao) {
    suspend fun export(output: OutputStream): BackupPreview {
        // The timestamp is taken once and used both for the header and for the returned preview,
        // so the two always agree.
        val snapshot = dao.createSnapshot(); val createdAt = Instant.now()
        // Closing the zip through use finishes the archive and also closes the caller's stream;
        // the preview is built only after that succeeds, so a write error propagates instead of
        // returning a result.
        ZipOutputStream(output.buffered()).use { zip ->
            zip.putNextEntry(ZipEntry(ENTRY)); writeBackup(DataOutputStream(zip), createdAt, snapshot); zip.closeEntry()
        }
        return preview(snapshot, createdAt)
    }

    /**
     * Decodes and validates without touching the database, so a caller can show the date and
     * counts before choosing to import.
     */
    fun inspect(input: InputStream): BackupPreview {
        val backup = read(input); return preview(backup.snapshot, backup.createdAt)
    }

    suspend fun importReplacing(input: InputStream): BackupPreview {
        // read throws on any format or reference error, so the DAO replacement is reached only
        // with a snapshot that passed validation.
        val backup = read(input); dao.replaceWithSnapshot(backup.snapshot)
        return preview(backup.snapshot, backup.createdAt)
    }

    /**
     * Other entries in the archive are skipped; if none has the expected name, the loop ends and
     * the not-a-backup error is thrown.
     */
    private fun read(input: InputStream): DecodedBackup {
        ZipInputStream(input.buffered()).use { zip ->
            while (true) {
                val entry = zip.nextEntry ?: break
                if (!entry.isDirectory && entry.name == ENTRY) {
                    val backup = readBackup(DataInputStream(zip))
                    // After decoding consumed everything the format describes, even one further
                    // byte in the entry makes the whole file rejected rather than partly trusted.
                    if (zip.read() != -1) throw BackupException("В резервной копии обнаружены лишние данные")
                    return backup
                }
                zip.closeEntry()
            }
        }
        throw BackupException("Файл не является резервной копией Odo")
    }

    private fun writeBackup(out: DataOutputStream, createdAt: Instant, snapshot: DatabaseSnapshot) {
        // The write order here defines the format: readBackup must read the same primitives in the
        // same sequence, so adding or reordering a field needs a matching change there and a new
        // FORMAT_VERSION.
        out.writeInt(MAGIC); out.writeInt(FORMAT_VERSION); out.writeLong(createdAt.toEpochMilli())
        writeList(out, snapshot.vehicles) { v ->
            out.writeLong(v.id); writeText(out, v.make); writeText(out, v.model); writeNullableInt(out, v.year)
            writeText(out, v.plate); writeText(out, v.vin); out.writeLong(v.odometerKm); writeText(out, v.fuels)
            writeNullableText(out, v.nickname); out.writeBoolean(v.archived)
        }
        writeList(out, snapshot.events) { e ->
            out.writeLong(e.id); out.writeLong(e.vehicleId); writeText(out, e.type); out.writeLong(e.epochDay)
            // Each nullable value is a boolean presence flag followed by the value only when
            // present, so a null takes one byte and a present Long takes nine.
            writeNullableLong(out, e.odometerKm); out.writeLong(e.amountMinor); writeNullableLong(out, e.fuelMilliLitres)
            writeNullableLong(out, e.fuelTypeId)
            writeText(out, e.title); writeText(out, e.note); writeNullableLong(out, e.fuelStationId); out.writeBoolean(e.fullTank); out.writeBoolean(e.missedFillUp)
        }
        writeList(
            out,
            snapshot.reminders,
        ) { r ->
            out.writeLong(r.id); out.writeLong(r.vehicleId); writeText(out, r.title); writeNullableLong(
                out,
                r.dueEpochDay,
            )
            writeNullableLong(out, r.dueOdometerKm); out.writeBoolean(r.completed); writeNullableLong(out, r.intervalKm)
            writeNullableInt(out, r.intervalMonths); out.writeLong(r.warningKm); out.writeBoolean(r.notificationSent)
        }
        writeList(out, snapshot.fuelTypes) { t ->
            out.writeLong(t.id)
            writeText(out, t.name)
            out.writeBoolean(t.enabled)
        }
        writeList(out, snapshot.fuelStations) { s ->
            out.writeLong(s.id)
            writeText(out, s.name)
            out.writeBoolean(s.enabled)
        }
    }

    /**
     * The signature is checked before the version, so a file from elsewhere gets the generic
     * not-a-backup error instead of a version message.
     */
    private fun readBackup(input: DataInputStream): DecodedBackup {
        if (input.readInt() != MAGIC) throw BackupException("Файл не является резервной копией Odo")
        val version = input.readInt()
        if (version != FORMAT_VERSION) {
            throw BackupException(
                "Версия резервной копии $version не поддерживается",
            )
        }
        val createdAt = Instant.ofEpochMilli(input.readLong())
        // Kotlin evaluates constructor arguments left to right, which is what keeps these inline
        // reads in step with the write order in writeBackup.
        val vehicles = readList(input) { VehicleEntity(input.readLong(), readText(input), readText(input), readNullableInt(input), readText(input), readText(input), input.readLong(), readText(input), readNullableText(input), input.readBoolean()) }
        val events = readList(input) {
            EventEntity(
                input.readLong(),
                input.readLong(),
                readText(input),
                input.readLong(),
                readNullableLong(input),
                input.readLong(),
                readNullableLong(input),
                readNullableLong(input),
                readText(input),
                readText(input),
                readNullableLong(input),
                input.readBoolean(),
                input.readBoolean(),
            )
        }
        val reminders = readList(input) { ReminderEntity(input.readLong(), input.readLong(), readText(input), readNullableLong(input), readNullableLong(input), input.readBoolean(), readNullableLong(input), readNullableInt(input), input.readLong(), input.readBoolean()) }
        val fuelTypes = readList(input) { FuelTypeEntity(input.readLong(), readText(input), input.readBoolean()) }
        val fuelStations = readList(input) {
            FuelStationEntity(
                input.readLong(),
                readText(input),
                input.readBoolean(),
            )
        }
        val snapshot = DatabaseSnapshot(vehicles, events, reminders, fuelTypes, fuelStations)
        // Runs only after all sections are decoded, because events and reminders point at
        // vehicles, fuel types and stations from other sections.
        validate(snapshot)
        return DecodedBackup(createdAt, snapshot)
    }

    private fun validate(snapshot: DatabaseSnapshot) {
        fun uniqueIds(
            name: String,
            ids: List<Long>,
        ) {
            // Rejects any id of zero or below and any duplicate; for ids [1, 2, 2] the set has
            // size 2 against a list size of 3, so it throws.
            if (ids.any { it <= 0L } || ids.size != ids.toSet().size) {
                throw BackupException(
                    "Некорректные идентификаторы: $name",
                )
            }
        }
        uniqueIds("автомобили", snapshot.vehicles.map { it.id })
        uniqueIds("события", snapshot.events.map { it.id })
        uniqueIds("напоминания", snapshot.reminders.map { it.id })
        uniqueIds("виды топлива", snapshot.fuelTypes.map { it.id })
        uniqueIds("АЗС", snapshot.fuelStations.map { it.id })
        val vehicleIds = snapshot.vehicles.map { it.id }.toHashSet()
        val fuelTypeIds = snapshot.fuelTypes.map { it.id }.toHashSet()
        val fuelStationIds = snapshot.fuelStations.map { it.id }.toHashSet()
        // Events need an existing vehicle and, when set, an existing fuel type and station;
        // reminders need only an existing vehicle.
        if (!snapshot.events.all {
                it.vehicleId in vehicleIds &&
                    (it.fuelTypeId == null || it.fuelTypeId in fuelTypeIds) &&
                    (it.fuelStationId == null || it.fuelStationId in fuelStationIds)
            } ||
            !snapshot.reminders.all { it.vehicleId in vehicleIds }
        ) {
            throw BackupException(
                "В резервной копии нарушены связи между записями",
            )
        }
    }

    private fun <T> writeList(
        out: DataOutputStream,
        values: List<T>,
        writeItem: (T) -> Unit,
    ) {
        out.writeInt(values.size); values.forEach(writeItem)
    }

    private fun <T> readList(
        input: DataInputStream,
        readItem: () -> T,
    ): List<T> {
        val size = input.readInt()
        // The count is bounded before List(size) allocates, so a corrupt negative or huge count
        // fails with BackupException rather than an allocation attempt.
        if (size !in 0..MAX_ITEMS) {
            throw BackupException(
                "Некорректный размер раздела",
            )
        }
        return List(size) { readItem() }
    }

    private fun writeText(
        out: DataOutputStream,
        value: String,
    ) {
        // The limit is in encoded UTF-8 bytes, not characters; five Cyrillic letters take two
        // bytes each, so they are written with length 10.
        val bytes = value.toByteArray()
        if (bytes.size > MAX_TEXT_BYTES) {
            throw BackupException(
                "Слишком длинное текстовое поле",
            )
        }
        // DataOutputStream writes the length as a big-endian 4-byte int, followed by the raw
        // bytes.
        out.writeInt(bytes.size)
        out.write(bytes)
    }

    private fun readText(input: DataInputStream): String {
        val length = input.readInt()
        if (length !in 0..MAX_TEXT_BYTES) {
            throw BackupException(
                "Некорректная длина текста",
            )
        }
        // readFully throws EOFException if the stream ends before length bytes arrive, so a
        // truncated file fails here instead of yielding a short string.
        return ByteArray(length).also(input::readFully).toString(Charsets.UTF_8)
    }

    private fun writeNullableText(
        out: DataOutputStream,
        value: String?,
    ) {
        out.writeBoolean(value != null)
        value?.let { writeText(out, it) }
    }

    private fun readNullableText(input: DataInputStream): String? = if (input.readBoolean()) readText(input) else null

    private fun writeNullableLong(
        out: DataOutputStream,
        value: Long?,
    ) {
        out.writeBoolean(value != null)
        value?.let(out::writeLong)
    }

    private fun readNullableLong(input: DataInputStream): Long? = if (input.readBoolean()) input.readLong() else null

    private fun writeNullableInt(
        out: DataOutputStream,
        value: Int?,
    ) {
        out.writeBoolean(value != null)
        value?.let(out::writeInt)
    }

    private fun readNullableInt(input: DataInputStream): Int? = if (input.readBoolean()) input.readInt() else null

    /**
     * Only vehicles, events and reminders are counted; fuel types and stations are restored but
     * not reported.
     */
    private fun preview(
        snapshot: DatabaseSnapshot,
        createdAt: Instant,
    ) = BackupPreview(createdAt, snapshot.vehicles.size, snapshot.events.size, snapshot.reminders.size)

    private data class DecodedBackup(
        val createdAt: Instant,
        val snapshot: DatabaseSnapshot,
    )

    companion object {
        private const val ENTRY = "backup.bin"
        private const val FORMAT_VERSION = 1
        // Upper bound on the item count of each section, enforced only when reading in readList.
        private const val MAX_ITEMS = 1_000_000
        // 10 MiB, that is 10,485,760 bytes per text field, checked both in writeText and readText.
        private const val MAX_TEXT_BYTES = 10 * 1024 * 1024

        // "ODOB" file signature
        private const val MAGIC = 0x4F444F42
    }
}
