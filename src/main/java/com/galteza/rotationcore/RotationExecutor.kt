package com.galteza.rotationcore

/** Executor de rotación (por implementación: ASSISTANT, ACCESSIBILITY, SHIZUKU, ROOT). */
interface RotationExecutor {
    val method: RotationMethod

    suspend fun setAirplane(enabled: Boolean): Unit
    suspend fun waitCellularValidated(timeoutMs: Long): Boolean
    suspend fun scheduleRevertAlarm(label: String, delayMs: Long): Unit
    /**
     * Defaults to null, so implementations need not supply any diagnostic text.
     */
    fun lastDiagnostic(): String? = null
}
