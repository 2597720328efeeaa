/*
 * Lists the four methods, one of which each RotationExecutor reports through its method property.
 */
package com.galteza.rotationcore

enum class RotationMethod { 
    ASSISTANT, 
    ACCESSIBILITY, 
    SHIZUKU, 
    ROOT 
}
