package text

/** A range of a block's text, from [start] (inclusive) to [end] (exclusive). */
data class Span(val start: Int, val end: Int)
