package app.frames

import android.util.LongSparseArray

/** A built frame: the packets by pointer id, the flags and the input they came from. */
class BuiltFrame(val packets: LongSparseArray<Packet>, val flags: Int, val input: FrameInput)
