/*
 * Serializable optional settings, where each field left null means no value was supplied.
 */
package com.galteza.rotationcore

import kotlinx.serialization.Serializable

@Serializable
data class WelcomeConfig(
    val ipCheckUrl: String? = null,
    val maxRotateAttempts: Int? = null,
    val airplaneHoldMs: Int? = null,
)
