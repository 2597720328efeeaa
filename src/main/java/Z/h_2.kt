package Z

/** Stream sources. */
interface h_2 {
    /** A source of a stream's frames (app.frames.FrameSource). */
    interface b_2
}
