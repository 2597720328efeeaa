/*
 * Logging sink whose methods default to no-ops, so implementers override only needed levels.
 */
package com.galteza.rotationcore

/** Sink de logging. */
interface LogSink { 
    fun debug(msg: String) {} 
    fun info(msg: String) {} 
    fun warn(msg: String) {} 
    fun error(msg: String, e: Throwable? = null) {}
    object NoOp : LogSink
}
