package app.frames

/** Questions asked of a packet. */
object PacketChanges {
    /** True when the pointer has just become active. */
    fun justActivated(packet: Packet): Boolean = packet.active && !packet.previousSent

    /** Timestamp change since the previous build; 0 for a consumed packet unless [ignoreConsumed]. */
    fun timestampChange(packet: Packet, ignoreConsumed: Boolean): Long =
        if (!ignoreConsumed && packet.consumed) 0L else packet.timestamp - packet.previousTimestamp
}
