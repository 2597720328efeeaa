package f0

/** Packed offset values. */
object c_2 {
    /** True when both are the same packed value. */
    fun b(value: Long, other: Long): Boolean = value == other
}
