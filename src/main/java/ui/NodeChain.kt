package ui

/** A chain of UI node entries. */
class NodeChain {
    /** One entry of the chain, e.g. app.keys.KeyHandler. */
    abstract class Entry
}
