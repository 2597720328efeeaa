package graphics

/** A colour as a packed ARGB value; equal values are equal colours. */
@JvmInline
value class Color(val argb: Int)
