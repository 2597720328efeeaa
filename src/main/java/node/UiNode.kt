package node

/** A node of the UI tree; app.keys.KeyListener and KeyGate are such nodes. */
interface UiNode
