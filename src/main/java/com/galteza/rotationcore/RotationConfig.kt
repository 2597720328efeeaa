package com.galteza.rotationcore

/** Configuración de tiempos/estrategia. */
data class RotationConfig(
    val airplaneHoldMs: Long = 8_000,
    val revertSafetyMs: Long = 2_000,
    val networkWaitMs: Long = 15_000,
    val maxAttempts: Int = 3
)
