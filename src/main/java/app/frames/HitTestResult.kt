package app.frames

/** Result of a hit test: the nodes hit, outermost first. */
class HitTestResult : ArrayList<PathNode>()
