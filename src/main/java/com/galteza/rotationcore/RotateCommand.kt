package com.galteza.rotationcore

/** Comando para iniciar una rotación. */
data class RotateCommand(
    val rotateId: String,
    val reason: String = "user_request"
)
