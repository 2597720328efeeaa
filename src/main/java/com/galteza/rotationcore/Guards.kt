package com.galteza.rotationcore

/** Helper para encadenar guards. */
fun chainedGuards(vararg gs: RotateGuards) = ChainedGuards(gs.toList())
