package app.frames

/** Questions asked of a packet. */
object n_2 {
    /** True when the pointer has just become active. */
    fun a(packet: v_2): Boolean = packet.d && !packet.h

    /** Timestamp change since the previous build; 0 for a consumed packet unless [ignoreConsumed]. */
    fun f(packet: v_2, ignoreConsumed: Boolean): Long =
        if (!ignoreConsumed && packet.b()) 0L else packet.c - packet.g
}
