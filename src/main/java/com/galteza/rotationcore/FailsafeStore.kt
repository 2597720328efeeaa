package com.galteza.rotationcore

import java.io.FileNotFoundException

/**
 * Abstraksi penyimpanan persisten untuk [FailsafeRecord].
 */
interface FailsafeStore {
    /** Tulis atau update record. */
    @Throws(FileNotFoundException::class)
    fun persistRevertTarget(record: FailsafeRecord)

    /** Baca record atau null bila kosong. */
    fun read(): FailsafeRecord?

    /** Hapus record. */
    fun clear()
}
