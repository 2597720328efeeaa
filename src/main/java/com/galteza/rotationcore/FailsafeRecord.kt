package com.galteza.rotationcore

/** Record watchdog yang aktif. */
data class FailsafeRecord(
    val rotateId: String,
    /** Epoch ms saat revert dijadwalkan. */
    val revertAtEpochMs: Long,
    /** Target metode fallback. */
    val method: RotationMethod,
)
