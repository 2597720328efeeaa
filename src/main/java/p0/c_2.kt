package p0

/** Pointer types (1 is touch). */
object c_2 {
    /** True when both are the same pointer type. */
    fun o(type: Int, other: Int): Boolean = type == other
}
