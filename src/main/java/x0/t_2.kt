package x0

import app.frames.k_2

/** Result of a hit test: the nodes hit, outermost first. */
class t_2 : ArrayList<k_2>()
