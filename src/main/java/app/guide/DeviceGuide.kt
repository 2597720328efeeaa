package app.guide

import android.os.Build

/**
 * lowercase() uses the invariant locale, so brand matching ignores the device language.
 */
internal fun getManufacturerLowercase(): String = Build.MANUFACTURER.lowercase()
