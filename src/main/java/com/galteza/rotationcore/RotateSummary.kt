/*
 * Records one rotation's outcome: old and new IP, attempt count, elapsed milliseconds, method and
 * an optional reason.
 */
package com.galteza.rotationcore

data class RotateSummary(
    val rotateId: String,
    val success: Boolean,
    val oldIp: String,
    val newIp: String,
    val attempts: Int,
    val elapsedMs: Long,
    val method: RotationMethod,
    val reason: String? = null
)
