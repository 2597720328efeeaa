package app.frames

import n4.b_2
import q.p_2

/** A built frame: the packets [b] by pointer id, the flags [a] and the input [c] they came from. */
class h_2(val b: p_2<v_2>, val a: Int, val c: b_2)
