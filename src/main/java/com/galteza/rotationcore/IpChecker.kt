/*
 * Declares a suspending lookup of the current IP, which may be null.
 */
package com.galteza.rotationcore

interface IpChecker { suspend fun current(): String? }
