package app.frames

/** A source of a stream's frames ([FrameSource] is one). */
interface StreamSource
