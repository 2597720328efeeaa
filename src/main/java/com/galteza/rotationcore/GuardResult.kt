package com.galteza.rotationcore

/** Resultado de validación de guards. */
sealed class GuardResult {
    object Allow : GuardResult()
    /**
     * Reason is a short code such as network_offline, not prose.
     */
    data class Deny(val reason: String) : GuardResult()
}
