package text

/** A block of text to lay out; [StyledBlock] is one. */
abstract class TextBlock
