package cellular

/** Jaringan yang dipakai relay: objek yang sama dengan [store.StateStore]. */
typealias RelayConfig = store.StateStore
