package app.frames

/** Clock of a build: maps a timestamp kept from the previous build into this build's time. */
fun interface FrameClock {
    fun map(timestamp: Long): Long
}
