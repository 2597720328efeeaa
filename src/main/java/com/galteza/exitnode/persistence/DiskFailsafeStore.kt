/*
 * Persists the one pending revert record of a rotation so that it survives a process restart:
 * persistRevertTarget writes it, read loads it back and clear removes it. The record is stored as
 * a private Entry that keeps the method enum as its name. read turns a missing file, bad JSON or
 * an unknown method name into null.
 */
package com.galteza.exitnode.persistence

import android.content.Context
import com.galteza.rotationcore.FailsafeRecord
import com.galteza.rotationcore.FailsafeStore
import com.galteza.rotationcore.RotationMethod
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption

/**
 * [FailsafeStore] di disk: JSON di filesDir/failsafe/revert.json, ditulis lewat
 * revert.json.tmp lalu di-rename supaya crash saat menulis tidak meninggalkan file rusak.
 */
class DiskFailsafeStore(context: Context) : FailsafeStore {
    private val json = Json { ignoreUnknownKeys = true }
    private val dir = File(context.filesDir, "failsafe")
    private val file = File(dir, "revert.json")
    private val tmp = File(dir, "revert.json.tmp")

    @Serializable
    private data class Entry(val rotateId: String, val revertAtEpochMs: Long, val method: String)

    override fun persistRevertTarget(record: FailsafeRecord) {
        dir.mkdirs()
        // The method is stored by enum name, so renaming a RotationMethod constant makes an older
        // file unreadable, and read then returns null.
        tmp.writeText(json.encodeToString(Entry(record.rotateId, record.revertAtEpochMs, record.method.name)))
        // ATOMIC_MOVE with REPLACE_EXISTING swaps in the new record in one step. If the file
        // system cannot move atomically, Files.move throws instead of falling back to a copy.
        Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
    }

    override fun read(): FailsafeRecord? = runCatching {
        val e = json.decodeFromString<Entry>(file.readText())
        FailsafeRecord(e.rotateId, e.revertAtEpochMs, RotationMethod.valueOf(e.method))
    }.getOrNull()

    override fun clear() {
        // Deleting tmp as well removes a half-written file left by a write that failed before the
        // move.
        file.delete()
        tmp.delete()
    }
}
